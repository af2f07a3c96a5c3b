/*
 * The app-wide list of IUIEventListeners: screens fire their life-cycle events and clicks to all
 * of them, and offer each activity result to them in turn until one takes it.
 */
package com.anjlab.p2o.shared;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UIEvents {

	private static final List<IUIEventListener> listeners = new ArrayList<IUIEventListener>();

	public static void addListener(IUIEventListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(IUIEventListener listener) {
		listeners.remove(listener);
	}

	public static void fireActivityCreated(Activity activity) {
		for (IUIEventListener l : listeners) {
			l.onActivityCreated(activity);
		}
	}

	public static void fireActivityResumed(Activity activity) {
		for (IUIEventListener l : listeners) {
			l.onActivityResumed(activity);
		}
	}

	public static void fireActivityPaused(Activity activity) {
		for (IUIEventListener l : listeners) {
			l.onActivityPaused(activity);
		}
	}

	public static void fireActivityDestroyed(Activity activity) {
		for (IUIEventListener l : listeners) {
			l.onActivityDestroyed(activity);
		}
	}

	public static void fireButtonClicked(Activity activity, View view) {
		for (IUIEventListener l : listeners) {
			l.onButtonClicked(activity, view);
		}
	}

	/** Listeners after the first one that takes the result are not asked. */
	public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		for (IUIEventListener l : listeners) {
			if (l.handleOnActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}
}
