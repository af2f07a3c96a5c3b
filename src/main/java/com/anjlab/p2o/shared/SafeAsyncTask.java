/*
 * An AsyncTask whose steps can't crash the app: an exception in any of the subclass's steps is
 * logged, and one in the background step makes the result null.
 */
package com.anjlab.p2o.shared;

import android.os.AsyncTask;
import android.util.Log;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected abstract Result doSafeInBackground(Params... params);

	protected abstract void onSafePreExecute();

	protected abstract void onSafePostExecute(Result result);

	@Override
	protected final void onPreExecute() {
		try {
			onSafePreExecute();
		} catch (Exception e) {
			Log.e("p2o", "onSafePreExecute: " + e, e);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		try {
			return doSafeInBackground(params);
		} catch (Exception e) {
			Log.e("p2o", "doSafeInBackground: " + e, e);
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Result result) {
		try {
			onSafePostExecute(result);
		} catch (Exception e) {
			Log.e("p2o", "onSafePostExecute: " + e, e);
		}
	}
}
