package com.anjlab.android.fx.location;

import android.location.Location;

public interface LocationTrackerListener {

	/**
	 * Method is called each time when new location was detected.
	 * @param tracker - The {@link LocationTracker} that make recent
	 * 					location update request.
	 * @param location - Detected location that is the result of recent
	 * 					 location update request.
	 */
	void onLocationChanged(LocationTracker tracker, Location location);
	
	/**
	 * Indicates that the GPS failed to detect location in 
	 * specified by you timeout period.
	 * @param tracker - The {@link LocationTracker} that on which
	 * 					location update request failed.
	 */
	void onGpsTimeout(LocationTracker tracker);
	
	/**
	 * Indicates that the {@link LocationTracker} has started to listen 
	 * location updates.
	 * @param tracker - The {@link LocationTracker} that started location
	 * 					updating operation. 
	 */
	void onLocationListeningStarted(LocationTracker tracker);
	
	/**
	 * Indicates that the {@link LocationTracker} has stoped to listen 
	 * location updates.
	 * @param tracker - The {@link LocationTracker} that stoped location
	 * 					updating operation. 
	 */
	void onLocationListeningStoped(LocationTracker tracker);
}
