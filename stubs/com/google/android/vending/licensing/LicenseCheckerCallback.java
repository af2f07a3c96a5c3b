/*
 * Stand-in for the callback of Google Play licensing (the License Verification Library), which
 * no registry serves: the three answers a licence check gives.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
