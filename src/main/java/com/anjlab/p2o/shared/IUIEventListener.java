/*
 * A listener that UIEvents tells about the screens' life cycle, their button clicks and their
 * activity results.
 */
package com.anjlab.p2o.shared;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public interface IUIEventListener {

	void onActivityCreated(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityDestroyed(Activity activity);

	void onButtonClicked(Activity activity, View view);

	/** Returns true when this listener takes the result, so nobody else handles it. */
	boolean handleOnActivityResult(int requestCode, int resultCode, Intent data);
}
