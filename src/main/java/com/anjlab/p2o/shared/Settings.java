/*
 * The app's own settings in the default SharedPreferences: the settings screen's login and
 * password, and the OAuth token and user name that the API client and the screens keep.
 */
package com.anjlab.p2o.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	// A null value removes the key.
	private static void set(Context ctx, String key, String value) {
		SharedPreferences.Editor editor = prefs(ctx).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public static String getLogin(Context ctx) {
		return prefs(ctx).getString("login", null);
	}

	public static String getPassword(Context ctx) {
		return prefs(ctx).getString("password", null);
	}

	public static String getOAuthToken(Context ctx) {
		return prefs(ctx).getString("oauth_token", null);
	}

	public static void setOAuthToken(Context ctx, String token) {
		set(ctx, "oauth_token", token);
	}

	public static String getOAuthUserName(Context ctx) {
		return prefs(ctx).getString("oauth_user_name", null);
	}

	public static void setOAuthUserName(Context ctx, String userName) {
		set(ctx, "oauth_user_name", userName);
	}
}
