/*
 * The start: sets up the one MarketPlace behind Utils and the default API client before any
 * screen opens.
 */
package com.anjlab.p2o.shared;

import android.app.Application;

import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.api.ok.OkApi;

public class P2OApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Utils.init(new MarketPlace(this));

		ApiInterface.setDefault(new OkApi());
		OkApi.init(this);
	}
}
