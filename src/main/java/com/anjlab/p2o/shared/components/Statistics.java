/*
 * Wraps a shared Google Analytics tracker, keeps a count of open sessions, and prefixes every page
 * view and event category with Free/ or Paid/ according to the constructor flag. startNewSession
 * must run before any tracking, because until then tracker is null and the track calls return
 * silently. Nested start/stop pairs share one analytics session, which opens on the first start
 * and closes when the count falls back to zero.
 */
package com.anjlab.p2o.shared.components;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Statistics {
	
	private int sessionLiveCounter = 0;
	private GoogleAnalyticsTracker tracker;
	private boolean isFreeVersion = true; 
	private String trackerCode;
	
	public Statistics(boolean freeVersion, String trackerCode)
	{
		isFreeVersion = freeVersion;
		this.trackerCode = trackerCode;
	}
	
	public void startNewSession(Context ctx) {
		if (tracker == null) {
			tracker = GoogleAnalyticsTracker.getInstance();
		}
		// Only the first of nested starts opens and dispatches a session; later calls just raise
		// the count.
		if (sessionLiveCounter == 0) {
			tracker.startNewSession(trackerCode, ctx.getApplicationContext());
			tracker.dispatch();
		}
		sessionLiveCounter++;
	}
	
	public void stopSession() {
		// Clamping at zero keeps unmatched stops from driving the count negative, so a later start
		// still opens a session.
		if (sessionLiveCounter > 0) {
			sessionLiveCounter--;
		}
		if (sessionLiveCounter == 0) {
			if(tracker != null)
			{
				tracker.stopSession();
			}
		}
	}
	
	public void trackActivityView(Activity activity)
	{
		if(tracker == null)
			return;
		try
		{
			// For a free build whose activity has the local class name ui.Main, the tracked page
			// is /Free/ui.Main.
			tracker.trackPageView("/"+ (isFreeVersion ? "Free/" : "Paid/") + activity.getLocalClassName());
		}
		catch (Exception e)
		{
			Log.e("p2o", "trackActivityView: " + e.getLocalizedMessage());
		}
	}
	
	public void trackEvent(String category, String eventAction, String eventLabel, int eventValue) {
		if(tracker == null)
			return;
		try
		{
			tracker.trackEvent((isFreeVersion ? "Free/" : "Paid/") + category, eventAction, eventLabel, eventValue);
		}
		catch (Exception e)
		{
			Log.e("p2o", "trackEvent: " + e.getLocalizedMessage());
		}
	}
	
	public void trackButtonClick(Activity activity, String buttonName) {
		trackEvent("Clicks", "Button", activity.getLocalClassName() + "/" + buttonName, 1);
	}
	
	public void trackUploadAttempt(String source) {
		trackUploadAttempt(source, 1);
	}
	
	public void trackUploadAttempt(String source, int totalUploads) {
		trackUploadEvent(source, "", totalUploads);
	}
	
	public void trackUploadEvent(String eventAction, String eventLabel, int eventValue) {
		trackEvent("Uploads", eventAction, eventLabel, eventValue);
	}
	
	public void trackUploadResult(Context ctx, boolean isSuccess, String errorDesc)
	{
		if(isSuccess) {
			
			String android_id = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			trackUploadEvent("Succeded", android_id, 1);
			
		} else {
			trackUploadEvent("Failed", errorDesc, 1);
		}
	}
	/*
	 * @param tag - event tag name, like "ConfigDeviceIdTag"
	 * @param descr - event description, like "Configuration failed"
	 */
	public void trackCustomError(String tag, String descr)
	{
		trackEvent("Errors", tag, descr, 1);
	}
}
