/*
 * The ad banner: in the limited version a banner is loaded into the screen's banner LinearLayout
 * through an ad provider; in the full version, or when loading fails, the banner is hidden.
 */
package com.anjlab.p2o.shared;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.anjlab.ads.integrator.AbstractAdProvider;
import com.anjlab.ads.integrator.AdClickProvider;
import com.anjlab.ads.integrator.IAdCallback;

public class Ads {

	private static AbstractAdProvider provider;
	private static View banner;

	private static final IAdCallback callback = new IAdCallback() {
		@Override
		public void onLoadFailed(AbstractAdProvider failed) {
			banner.setVisibility(View.GONE);
		}
	};

	public static void refreshBanner(Activity activity, int bannerId) {
		banner = activity.findViewById(bannerId);
		if (Utils.isLimitedVersion()) {
			provider = new AdClickProvider();
			provider.setCallbackListener(callback);
			provider.tryLoadAd(activity, (LinearLayout) banner);
		} else {
			banner.setVisibility(View.GONE);
		}
	}

	public static void clearBanner() {
		if (provider != null) {
			provider.stop();
			provider = null;
		}
	}
}
