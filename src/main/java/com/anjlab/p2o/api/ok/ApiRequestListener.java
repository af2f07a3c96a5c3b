/*
 * Callback base with empty defaults, so subclasses override only the outcome they need.
 */
package com.anjlab.p2o.api.ok;

public abstract class ApiRequestListener {
	public void onError(String message, Throwable e) {
	}

	public void onCompleted(Object result) {
	}
}
