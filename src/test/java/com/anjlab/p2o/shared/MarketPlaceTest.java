/*
 * Checks the limited build's purchase path: the home screen shows the buy button, and clicking it
 * starts a VIEW intent for the app's market details page.
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.anjlab.p2o.shared.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketPlaceTest {

	@Test
	public void refusedLicenceLeavesTheBuyButtonThatOpensTheStorePage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The rest of the test holds only for the limited version, so this precondition is
		// asserted first.
		assertTrue(Utils.isLimitedVersion());
		View buy = home.findViewById(R.id.buyButton);
		assertEquals(View.VISIBLE, buy.getVisibility());

		buy.performClick();
		// Robolectric records started activities instead of launching them, so the store intent
		// can be read back and inspected.
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.anjlab.p2o.shared", store.getDataString());
	}
}
