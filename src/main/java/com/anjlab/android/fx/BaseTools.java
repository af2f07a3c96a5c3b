/*
 * Static helpers that write error, debug and info messages to the Android log under one shared
 * tag, for subclasses.
 */
package com.anjlab.android.fx;

import android.util.Log;

public class BaseTools {

	protected static final String LOG_TAG = "anjlab.fx";
	
	protected static void LogError(String message)
	{
		Log.e(LOG_TAG, message);
	}
	
	protected static void LogDebug(String message)
	{
		Log.d(LOG_TAG, message);
	}
	
	protected static void LogInfo(String message)
	{
		Log.i(LOG_TAG, message);
	}

}
