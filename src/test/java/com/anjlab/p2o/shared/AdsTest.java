/*
 * The limited version's home screen loads an AdClick banner from the stand-in server into
 * R.id.banner, and pausing the screen clears it.
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adclick.mod.AdClick;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.anjlab.p2o.shared.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void limitedHomeShowsBannerUntilPause() throws Exception {
		// The server's address is read back through server.url() everywhere below, so the test
		// never depends on a fixed port.
		StandInServer server = StandInServer.start(0);
		// AdClick.SERVER_URL is a static field shared by every test in the JVM, so its value is
		// saved here and restored in the finally block.
		String defaultUrl = AdClick.SERVER_URL;
		AdClick.SERVER_URL = server.url();
		try {
			assertTrue(Utils.isLimitedVersion());
			ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
			LinearLayout banner = home.get().findViewById(R.id.banner);
			// The banner child only appears after work the main looper must run, so the loop idles
			// it every 20 ms and stops at the first child or after 500 tries (about 10 s).
			for (int i = 0; i < 500 && banner.getChildCount() == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			WebView ad = (WebView) banner.getChildAt(0);
			assertEquals(server.url() + "/show/banner.php?appid=" + home.get().getString(R.string.adclick_pub_id),
					shadowOf(ad).getLastLoadedUrl());
			// held upright, the banner takes 140 of every 854 px of the screen's height
			int height = home.get().getWindowManager().getDefaultDisplay().getHeight();
			// The cast truncates the result: a 480 px high display gives 140 × 480 / 854 = 78.69,
			// so the expected height is 78.
			assertEquals((int) (140 * (height / 854.0)), ad.getLayoutParams().height);

			home.pause();
			assertEquals(0, banner.getChildCount());
		} finally {
			// Restoring the URL before stopping the server keeps later tests on the default
			// address even if an assertion above failed.
			AdClick.SERVER_URL = defaultUrl;
			server.stop();
		}
	}
}
