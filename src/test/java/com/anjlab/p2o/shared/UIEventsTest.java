/*
 * Registers two IUIEventListener stubs in the static UIEvents registry. It checks that
 * handleOnActivityResult asks them in the order they were added and stops at the first one that
 * returns true.
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIEventsTest {

	/**
	 * The stub counts every handleOnActivityResult call in asked and answers with the fixed value
	 * takes. All other callbacks do nothing.
	 */
	static class Listener implements IUIEventListener {
		final boolean takes;
		int asked;
		Listener(boolean takes) { this.takes = takes; }
		public void onActivityCreated(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityDestroyed(Activity a) {}
		public void onButtonClicked(Activity a, View v) {}
		public boolean handleOnActivityResult(int request, int result, Intent data) {
			asked++;
			return takes;
		}
	}

	@Test
	public void aResultStopsAtTheFirstListenerThatTakesIt() {
		Listener taker = new Listener(true), next = new Listener(false);
		UIEvents.addListener(taker);
		UIEvents.addListener(next);
		try {
			// taker was added first and returns true, so next is never asked and the call returns
			// true.
			assertTrue(UIEvents.handleOnActivityResult(1, Activity.RESULT_OK, null));
			assertEquals(0, next.asked);

			UIEvents.removeListener(taker);
			// With taker removed, only next is asked. It returns false, so the whole call returns
			// false and each stub's count ends at 1.
			assertFalse(UIEvents.handleOnActivityResult(1, Activity.RESULT_OK, null));
			assertEquals(1, taker.asked);
			assertEquals(1, next.asked);
		} finally {
			// UIEvents keeps its listeners statically, so next must be removed here or it would
			// still answer in later tests.
			UIEvents.removeListener(next);
		}
	}
}
