/*
 * Base class for ad providers. Subclasses load an ad into a placeholder, and report failure
 * through onLoadFailed, which forwards to the callback only if one was set.
 */
package com.anjlab.ads.integrator;

import android.app.Activity;
import android.widget.LinearLayout;

public abstract class AbstractAdProvider {
	
	protected IAdCallback callback;

	public abstract void tryLoadAd(Activity activity, LinearLayout placeholder);	

	public abstract void stop();	
	
	protected void onLoadFailed() {
		if (callback != null) {
			callback.onLoadFailed(this);
		}
	}

	public void setCallbackListener(IAdCallback callbackListener) {
		this.callback = callbackListener;
	}
}
