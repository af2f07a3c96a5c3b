/*
 * Callbacks for device orientation angles and for which edge faces up.
 */
package com.anjlab.android.fx.sensor;

public interface OrientationListener {
	
	void onOrientationChanged(float pitch, float roll, float yaw);
	
	void onTopUp();

	void onLeftUp();
	
	void onBottomUp();
	
	void onRightUp();
}
