/*
 * Ad provider over AdClick: asks AdClick's server for a banner with the publisher id of the
 * adclick_pub_id string and lets AdClick put it into the placeholder.
 */
package com.anjlab.ads.integrator;

import adclick.mod.AdClick;

import android.app.Activity;
import android.widget.LinearLayout;

import com.anjlab.p2o.shared.R;

public class AdClickProvider extends AbstractAdProvider {

	@Override
	public void tryLoadAd(Activity activity, LinearLayout placeholder) {
		try {
			AdClick.PUB_ID = activity.getString(R.string.adclick_pub_id);
			AdClick.CONTX = activity;
			AdClick.AdBox = placeholder;
			new AdClick().ShowAD();
		} catch (Exception e) {
			onLoadFailed();
		}
	}

	@Override
	public void stop() {
		if (AdClick.AdBox != null) {
			AdClick.AdBox.removeAllViews();
		}
	}
}
