/*
 * Shows the settings screen from the XML layout and keeps the account summaries current. Depending
 * on whether the API uses OAuth, it removes either the login and password entries or the OAuth
 * entry. In OAuth mode, each resume checks the authorization and loads the user name if needed,
 * caching it in Settings. Another screen can launch it with ACTION_SHOW_COMPRESSION_SETTINGS to
 * open the resize-mode list at once. A statistics session starts in onCreate and stops in
 * onDestroy.
 */
package com.anjlab.p2o.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.anjlab.android.fx.AppTools;
import com.anjlab.android.fx.ProgressHUD;
import com.anjlab.android.fx.UITools;
import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.api.ok.ApiRequestListener;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;
import com.anjlab.p2o.shared.UIEvents;
import com.anjlab.p2o.shared.Utils;
import com.anjlab.p2o.shared.components.ClickableListPreference;

public class ApplicationPreferences extends PreferenceActivity {
	
	public static final String ACTION_SHOW_COMPRESSION_SETTINGS = "ACTION_SHOW_COMPRESSION_SETTINGS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);

		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null && ACTION_SHOW_COMPRESSION_SETTINGS.equals(action)) {
			// The resizeMode entry is cast to ClickableListPreference, so the layout must declare
			// it as that type. doClick opens its list as soon as the screen is created.
			Preference resizePref = UITools.getPreference(ApplicationPreferences.this, "resizeMode"); 
			((ClickableListPreference)resizePref).doClick();
		}

		String login = AppTools.getSettingsValueAsSting(this, "login", "");
		displayLogin(login);

		findPreference("login").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Runs before the new value is saved, so the summary is taken from newValue rather
				// than stored settings. Returning true lets the change be saved.
				displayLogin(newValue.toString());
				return true;
			}
		});

		//oauth category
		PreferenceCategory loginCategory = (PreferenceCategory) findPreference("login_category");
		// The login listener is attached before this removal, so in OAuth mode it stays on a
		// preference no longer shown.
		if (ApiInterface.getDefault().isOAuthEnabled()) {
			loginCategory.removePreference(findPreference("login"));
			loginCategory.removePreference(findPreference("password"));
		} else {
			loginCategory.removePreference(findPreference("oauth"));
		}

		Utils.getStatistics().startNewSession(this);
	}
	
	private void displayLogin(String login) {
		Preference loginPref = findPreference("login");
		loginPref.setSummary((TextUtils.isEmpty(login) ? getString(R.string.pref_login_not_authorized) : login));
	}

	@Override
	protected void onDestroy() {
		UIEvents.fireActivityDestroyed(this);
		super.onDestroy();
		Utils.getStatistics().stopSession();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		UIEvents.fireActivityResumed(this);

		// If authorization is missing, the cached name is cleared so a later authorization fetches
		// it again.
		if (!ApiInterface.getDefault().isOAuthAuthorized()) {
			Settings.setOAuthUserName(this, null);
			displayOAuthUserName(null);
		} else { 
			String uname = Settings.getOAuthUserName(this);
			if (!TextUtils.isEmpty(uname)) {
				displayOAuthUserName(uname);
			} else {
				ProgressHUD.show(this, R.string.upload_authorization);
				// Only fetched when authorized and nothing is cached. The HUD is dismissed on both
				// success and error, and only success stores the name.
				ApiInterface.getDefault().getOAuthUserName(this, new ApiRequestListener() {
					@Override
					public void onCompleted(Object response) {
						Settings.setOAuthUserName(ApplicationPreferences.this, response.toString());
						displayOAuthUserName(response.toString());
						ProgressHUD.dismiss();
					}
					@Override
					public void onError(String errorMessage, Throwable error) {
						ProgressHUD.dismiss();
						UITools.showToastMessage(ApplicationPreferences.this, errorMessage);
					}
				});
			}
		}
		
		Utils.getStatistics().trackActivityView(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to UIEvents without calling super.
		UIEvents.handleOnActivityResult(requestCode, resultCode, data);
	}
	
	public void displayOAuthUserName(String value) {
		Preference loginPref = findPreference("oauth");
		// The oauth entry is removed in non-OAuth mode, so findPreference can return null here.
		if (loginPref != null) {
			loginPref.setSummary((TextUtils.isEmpty(value) ? getString(R.string.pref_login_not_authorized) : value));
		}
	}
}
