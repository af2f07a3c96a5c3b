/*
 * Drives LocationTracker with simulated GPS fixes on Robolectric's main looper and records each
 * listener callback as text in events, so one string shows both the order and the content of what
 * the tracker reported. One tracker is started three times: ending on a full stack, on an accurate
 * fix, and on the timeout.
 */
package com.anjlab.android.fx.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest implements LocationTrackerListener {

	private final StringBuilder events = new StringBuilder();
	private Context app = RuntimeEnvironment.getApplication();
	private ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

	public void onLocationChanged(LocationTracker tracker, Location location) {
		events.append("fix " + (int) location.getAccuracy() + ";");
	}
	public void onGpsTimeout(LocationTracker tracker) { events.append("timeout;"); }
	public void onLocationListeningStarted(LocationTracker tracker) { events.append("start;"); }
	public void onLocationListeningStoped(LocationTracker tracker) { events.append("stop;"); }

	/**
	 * Idling the looper after each fix lets the tracker's listener run before the next assertion;
	 * the accuracy is cast to int, so 20 shows as "fix 20".
	 */
	private void fix(float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		gps.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void after(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void reportsBestFixWhenAccurateOrStackFullElseTimeout() {
		// Required accuracy 10, stack depth 3, timeout 5000 ms.
		LocationTracker tracker = new LocationTracker(app, this, 10, 3, 5000);
		tracker.start();
		fix(50);
		fix(20);
		assertEquals("start;", events.toString());
		fix(30);
		// The third fix fills the 3-deep stack; the best of 50, 20 and 30 is 20, and "stop;" comes
		// first because the tracker stops before telling its listener.
		assertEquals("start;stop;fix 20;", events.toString());
		// Stopped: neither later fixes nor the timeout are reported.
		fix(5);
		// 6000 ms runs past the 5000 ms timeout, so no "timeout;" shows that stop removed the
		// timeout task.
		after(6000);
		assertEquals("start;stop;fix 20;", events.toString());

		events.setLength(0);
		tracker.start();
		fix(50);
		fix(8);
		assertEquals("start;stop;fix 8;", events.toString());

		events.setLength(0);
		tracker.start();
		fix(50);
		// At 4999 ms the timeout has not fired; one more millisecond reaches 5000 and fires it,
		// with stop logged before the timeout.
		after(4999);
		assertEquals("start;", events.toString());
		after(1);
		assertEquals("start;stop;timeout;", events.toString());
	}
}
