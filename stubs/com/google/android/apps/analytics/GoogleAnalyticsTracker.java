/*
 * Stand-in for the GoogleAnalyticsTracker of Google Analytics' old Android SDK, which no registry
 * serves: the calls Statistics makes, each written to the log (tag GoogleAnalyticsTracker) and
 * sent nowhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i(TAG, "startNewSession " + accountId);
	}

	/** Returns false: nothing is sent. */
	public boolean dispatch() {
		Log.i(TAG, "dispatch");
		return false;
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}

	public void trackPageView(String pageUrl) {
		Log.i(TAG, "trackPageView " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + ", " + action + ", " + label + ", " + value);
	}
}
