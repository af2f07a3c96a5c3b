/*
 * Uses the Application that Robolectric builds from the manifest to check what it set up at start:
 * OkApi as the default ApiInterface and a non-null statistics object. It then resolves the
 * package's launcher intent, checks that it names HomeActivity, and builds that activity from the
 * same intent.
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.api.ok.OkApi;
import com.anjlab.p2o.shared.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2OApplicationTest {

	@Test
	public void launcherOpensHomeThroughTheApplication() {
		P2OApplication app = (P2OApplication) RuntimeEnvironment.getApplication();
		assertTrue(ApiInterface.getDefault() instanceof OkApi);
		assertNotNull(Utils.getStatistics());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue(launch.getComponent().getClassName().endsWith("HomeActivity"));

		// setup() runs create, start and resume, so an activity that finished itself during
		// start-up would fail the next assertion.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		assertFalse(home.isFinishing());
		assertNotNull(home.findViewById(R.id.view_pager));
	}
}
