/*
 * Runs a SafeAsyncTask whose background step throws. It checks that get() returns null instead of
 * rethrowing, that the post-execute callback still runs with null, and that the exception's
 * toString text is logged under the tag p2o.
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SafeAsyncTaskTest {

	@Test
	public void aFailingBackgroundStepIsLoggedAndYieldsNull() throws Exception {
		// A one-element array lets the anonymous task write a result back. It starts non-null, so
		// the later assertNull proves that post-execute ran and was given null.
		final String[] posted = { "not posted" };
		SafeAsyncTask<Void, Void, String> task = new SafeAsyncTask<Void, Void, String>() {
			protected String doSafeInBackground(Void... params) {
				throw new IllegalStateException("boom");
			}
			protected void onSafePreExecute() {}
			protected void onSafePostExecute(String result) {
				posted[0] = result;
			}
		};
		assertNull(task.execute().get());
		// onSafePostExecute is delivered through the main looper, so the looper is idled before
		// the result is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(posted[0]);
		assertTrue(ShadowLog.getLogsForTag("p2o").stream().anyMatch(
				item -> item.msg.equals("doSafeInBackground: java.lang.IllegalStateException: boom")));
	}
}
