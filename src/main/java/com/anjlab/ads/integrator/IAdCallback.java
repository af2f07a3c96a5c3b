/*
 * Told by an ad provider when it could not load an ad.
 */
package com.anjlab.ads.integrator;

public interface IAdCallback {

	void onLoadFailed(AbstractAdProvider provider);
}
