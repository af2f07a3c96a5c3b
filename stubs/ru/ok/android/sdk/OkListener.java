/*
 * Stand-in for the Odnoklassniki Android SDK's OkListener (the served SDK has another API): the
 * answer of a sign-in, given on the main thread.
 */
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {

	void onSuccess(JSONObject json);

	void onError(String error);
}
