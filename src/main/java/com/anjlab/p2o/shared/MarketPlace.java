/*
 * The one object behind Utils' market calls. It keeps the app's Statistics, asks Google Play licensing
 * on each check and counts the app as the limited version until the licence is allowed, opens
 * the store app, and takes the buy button's clicks from UIEvents to open this app's store page.
 */
package com.anjlab.p2o.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.anjlab.p2o.shared.components.Statistics;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class MarketPlace implements IUIEventListener {

	private final Statistics statistics;
	private final LicenseChecker licenseChecker;
	private boolean licensed = false;

	private final LicenseCheckerCallback licenceCallback = new LicenseCheckerCallback() {
		@Override
		public void allow(int reason) {
			licensed = true;
		}

		@Override
		public void dontAllow(int reason) {
			licensed = false;
		}

		@Override
		public void applicationError(int errorCode) {
			Log.e("p2o", "licence check error " + errorCode);
		}
	};

	public MarketPlace(Context appContext) {
		statistics = new Statistics(true /* free until licensed */,
				appContext.getString(R.string.ga_tracker_code));
		licenseChecker = new LicenseChecker(appContext,
				appContext.getString(R.string.licence_public_key));
		UIEvents.addListener(this);
	}

	public boolean isLimitedVersion() {
		return !licensed;
	}

	public Statistics getStatistics() {
		return statistics;
	}

	public void checkLicence(Activity activity) {
		licenseChecker.checkAccess(licenceCallback);
	}

	public void openApplicationMarket(Context ctx, boolean showDeveloperAccount) {
		Uri uri = Uri.parse(showDeveloperAccount
				? "market://search?q=pub:" + Uri.encode(ctx.getString(R.string.market_developer_name))
				: "market://details?id=" + ctx.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	public void onButtonClicked(Activity activity, View view) {
		if (view.getId() == R.id.buyButton) {
			openApplicationMarket(activity, false);
		}
	}

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
