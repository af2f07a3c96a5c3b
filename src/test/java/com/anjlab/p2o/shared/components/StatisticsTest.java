package com.anjlab.p2o.shared.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.anjlab.p2o.shared.Utils;
import com.anjlab.p2o.shared.activities.HomeActivity;
import com.anjlab.p2o.shared.activities.ShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void pageViewsAndEventsReachTheTrackerAsFreeInOneSession() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND)
				.putExtra(Utils.CAMERA_PICTURE, Uri.parse("file:///none.jpg"))).setup();

		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			calls.add(item.msg);
		}
		assertTrue(calls.contains("trackPageView /Free/activities.HomeActivity"));
		assertTrue(calls.contains("trackEvent Free/Uploads, From camera, , 1"));
		// ShareActivity's own session nests in the one the app opened.
		assertEquals(1, Collections.frequency(calls, "startNewSession YOUR_GA_TRACKER_CODE"));
	}
}
