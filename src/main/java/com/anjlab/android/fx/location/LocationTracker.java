/*
 * Listens to GPS fixes and feeds them to a LocationDataStack; when the stack says enough it
 * stops and reports the best fix, and when the timeout passes first it stops and reports the
 * timeout, both to its LocationTrackerListener.
 */
package com.anjlab.android.fx.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationTracker {

	private final LocationManager locationManager;
	private final LocationTrackerListener listener;
	private final LocationDataStack stack;
	private final long timeout;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (stack.push(location)) {
				Location best = stack.getBest();
				stop();
				listener.onLocationChanged(LocationTracker.this, best);
			}
		}
	};

	private final Runnable timeoutTask = new Runnable() {
		public void run() {
			stop();
			listener.onGpsTimeout(LocationTracker.this);
		}
	};

	/* The timeout is in milliseconds. */
	public LocationTracker(Context ctx, LocationTrackerListener listener,
			float requiredAccuracy, int maxStackDepth, long timeout)
	{
		this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
		this.stack = new LocationDataStack(requiredAccuracy, maxStackDepth);
		this.timeout = timeout;
	}

	public void start()
	{
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
		handler.postDelayed(timeoutTask, timeout);
		listener.onLocationListeningStarted(this);
	}

	public void stop()
	{
		handler.removeCallbacks(timeoutTask);
		locationManager.removeUpdates(gpsListener);
		stack.reset();
		listener.onLocationListeningStoped(this);
	}

}
