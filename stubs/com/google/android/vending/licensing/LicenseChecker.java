/*
 * Stand-in for the LicenseChecker of Google Play licensing (the License Verification Library),
 * which no registry serves. It always refuses: every check answers dontAllow, whatever the key.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {

	/** The reason given with every refusal: not licensed. */
	private static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		Log.i("LicenseChecker", "licence refused");
		callback.dontAllow(NOT_LICENSED);
	}
}
