/*
 * Base of the app's reminder dialogs. It keeps in the default SharedPreferences, under names
 * prefixed by its key, the time of its first use and whether the user has answered; the count
 * of events is one count for all reminders. rate() shows the dialog when this reminder is
 * unanswered, enough events are counted and enough days have passed since its first use.
 */
package com.anjlab.android.fx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class AppRateReminder {

	private static final String EVENTS = "reminder_events";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	protected Activity ctx;
	private final SharedPreferences prefs;
	private final String firstUseKey;
	private final String answeredKey;
	private final int days;
	private final int events;

	public AppRateReminder(Activity ctx, String key, int days, int events)
	{
		this.ctx = ctx;
		this.days = days;
		this.events = events;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		firstUseKey = key + "_first_use";
		answeredKey = key + "_answered";
		if (!prefs.contains(firstUseKey)) {
			prefs.edit().putLong(firstUseKey, System.currentTimeMillis()).commit();
		}
	}

	protected abstract AlertDialog buildRateDialog(boolean commitResults);

	public void showRateDialog(boolean commitResults)
	{
		buildRateDialog(commitResults).show();
	}

	public boolean incrementEventAndRate()
	{
		prefs.edit().putInt(EVENTS, prefs.getInt(EVENTS, 0) + 1).commit();
		return rate();
	}

	public boolean rate()
	{
		if (prefs.getBoolean(answeredKey, false)
				|| prefs.getInt(EVENTS, 0) < events
				|| System.currentTimeMillis() - prefs.getLong(firstUseKey, 0) < days * DAY_MILLIS) {
			return false;
		}
		showRateDialog(true);
		return true;
	}

	protected void commitPositiveResult()
	{
		prefs.edit().putBoolean(answeredKey, true).commit();
	}

	protected void commitNegativeResult()
	{
		prefs.edit().putLong(firstUseKey, System.currentTimeMillis()).commit();
	}

}
