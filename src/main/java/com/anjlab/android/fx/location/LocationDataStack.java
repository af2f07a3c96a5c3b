package com.anjlab.android.fx.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationDataStack {

	float requiredAccuracy;
	int maxStackDepth;
	
	public LocationDataStack(float requiredAccuracy, int maxStackDepth) {
		this.requiredAccuracy = requiredAccuracy;
		this.maxStackDepth = maxStackDepth;
	}
	
	List<Location> locations = new ArrayList<Location>();
	
	/*
	 * This method returns true if either the location just pushed
	 * to stack is accurate enough or the stack is full now.
	 */
	public boolean push(Location location) {
		locations.add(location);
		
		return (location.getAccuracy() > 0 && location.getAccuracy() <= requiredAccuracy) || locations.size() >= maxStackDepth;
	}

	public Location getBest() {
		int size = locations.size();
		
		if (size == 0) {
			return null;
		}
		
		Location best = locations.get(0);
		for (Location l : locations) {
			// An accuracy of zero means none is known, as in push
			if (l.getAccuracy() > 0 && (best.getAccuracy() == 0 || l.getAccuracy() < best.getAccuracy())) {
				best = l;
			}
		}
		
		return best;
	}

	public void reset() {
		locations.clear();
	}

}
