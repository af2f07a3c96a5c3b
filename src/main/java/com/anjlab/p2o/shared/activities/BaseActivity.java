/*
 * Base activity that reports create, resume, pause and destroy to UIEvents. It also runs the
 * licence check on every resume before the resumed event fires.
 */
package com.anjlab.p2o.shared.activities;

import android.app.Activity;
import android.os.Bundle;

import com.anjlab.p2o.shared.UIEvents;
import com.anjlab.p2o.shared.Utils;

public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UIEvents.fireActivityCreated(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Utils.checkLicence(this);
		
		UIEvents.fireActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		UIEvents.fireActivityPaused(this);		
	}
	
	@Override
	protected void onDestroy() {
		UIEvents.fireActivityDestroyed(this);		
		super.onDestroy();
	}
}
