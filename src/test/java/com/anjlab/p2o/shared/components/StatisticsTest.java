package com.anjlab.p2o.shared.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.anjlab.p2o.shared.Utils;
import com.anjlab.p2o.shared.activities.ApplicationPreferences;
import com.anjlab.p2o.shared.activities.ShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void pageViewsAndEventsReachTheTrackerAsFreeInOneSession() {
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(Intent.ACTION_SEND).putExtra(Utils.CAMERA_PICTURE, Uri.parse("file:///none.jpg"))).setup();
		// The settings screen's session nests in the share screen's: one start, one stop.
		Robolectric.buildActivity(ApplicationPreferences.class).setup().pause().stop().destroy();
		share.pause().stop().destroy();

		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			calls.add(item.msg);
		}
		assertTrue(calls.contains("trackPageView /Free/activities.ShareActivity"));
		assertTrue(calls.contains("trackEvent Free/Uploads, From camera, , 1"));
		assertEquals(1, Collections.frequency(calls, "startNewSession YOUR_GA_TRACKER_CODE"));
		assertEquals(1, Collections.frequency(calls, "stopSession"));
	}
}
