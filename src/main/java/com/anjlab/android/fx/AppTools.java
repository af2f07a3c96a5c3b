/*
 * Application-wide tools: values of the default SharedPreferences (the store the settings
 * screen writes), opening a web page, and the version code from the manifest.
 */
package com.anjlab.android.fx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

public class AppTools extends BaseTools {

	/**
	 * Every accessor here uses the default SharedPreferences, the same store Settings and
	 * AppRateReminder use, so keys share one namespace with theirs.
	 */
	private static SharedPreferences prefs(Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Returns defaultValue only when the key is absent; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String getSettingsValueAsSting(Context ctx, String key, String defaultValue)
	{
		return prefs(ctx).getString(key, defaultValue);
	}

	public static boolean getSettingsValueAsBool(Context ctx, String key, boolean defaultValue)
	{
		return prefs(ctx).getBoolean(key, defaultValue);
	}

	public static int getSettingsValueAsInt(Context ctx, String key, int defaultValue)
	{
		return prefs(ctx).getInt(key, defaultValue);
	}

	/**
	 * commit() writes before returning, so the next read sees the value, including a read from
	 * UploadService.
	 */
	public static void setSettingsValue(Context ctx, String key, String value)
	{
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void setSettingsValue(Context ctx, String key, boolean value)
	{
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static void setSettingsValue(Context ctx, String key, int value)
	{
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void openWeb(Context ctx, String url)
	{
		// When no installed app handles the parsed URL, startActivity throws
		// ActivityNotFoundException to the caller.
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static int getVersion(Context ctx)
	{
		try {
			// Flags 0 ask for no extra package details; on NameNotFoundException the error is
			// logged through LogError and 0 is returned.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogError("Package not found: " + e.getMessage());
			return 0;
		}
	}

}
