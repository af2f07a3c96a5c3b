/*
 * Holds one process-wide default IExternalApi, set and read through static methods; it is null
 * until set.
 */
package com.anjlab.p2o.api;

public abstract class ApiInterface {

	private static IExternalApi defaultApi;
	
	public static void setDefault(IExternalApi apiObj) {
		defaultApi = apiObj;
	}	
	
	public static IExternalApi getDefault() {
		return defaultApi;
	}
}
