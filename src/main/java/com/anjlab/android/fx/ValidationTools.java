/*
 * Checks of user input used by the app.
 */
package com.anjlab.android.fx;

public class ValidationTools extends BaseTools {

	public static boolean isEmptyString(String value)
	{
		return value == null || value.length() == 0;
	}

}
