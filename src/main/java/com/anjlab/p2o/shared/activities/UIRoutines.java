/*
 * Holds static helpers that decide whether to show startup dialogs. showChangeHistoryDialog shows
 * the change history only when the installed version equals SHOW_CHANGES_AT_VERSION and differs
 * from the stored value. checkValidSettings warns when neither a login and password pair nor an
 * OAuth token is stored. A static flag limits that warning to once per process.
 */
package com.anjlab.p2o.shared.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.anjlab.android.fx.AppTools;
import com.anjlab.android.fx.UITools;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;

public class UIRoutines {

	static final String CHANGE_HISTORY_PREFERENCE_NAME = "ChangeHistory";
    static final int SHOW_CHANGES_AT_VERSION = 51;

    public static void showChangeHistoryDialog(final Activity ctx) {

    	final int version = AppTools.getVersion(ctx);

    	int prefsVersion = AppTools.getSettingsValueAsInt(ctx, CHANGE_HISTORY_PREFERENCE_NAME,0);

    	// Once the stored value matches the current version, no dialog is shown.
    	if (prefsVersion != version) {

    		if (version == SHOW_CHANGES_AT_VERSION) {
    			UITools.showAlertDialog(ctx, R.string.app_name, R.string.change_history,
    					R.drawable.icon_small, R.string.btn_ok,
    					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The version is stored only when OK is pressed, so if the dialog
								// is dismissed another way it appears again on the next call.
								AppTools.setSettingsValue(ctx, CHANGE_HISTORY_PREFERENCE_NAME, version);
							}}, true);
    		}
    	}
    }

    /**
     * Static, so it lasts for the whole process and is shared by all callers.
     */
    private static boolean credentialsWarningShowed = false;

    public static boolean checkValidSettings(final Activity ctx) {
		if (!credentialsWarningShowed) {
			
			boolean hasBasicCredentials = false;

			String login = Settings.getLogin(ctx);
			String password = Settings.getPassword(ctx);

			// Basic credentials count only when both the login and the password are non-empty.
			if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
				hasBasicCredentials = true;
			}

			String oauthToken = Settings.getOAuthToken(ctx);
		
		// Either valid basic credentials or a non-empty OAuth token is enough to skip the warning.
		if (!hasBasicCredentials && TextUtils.isEmpty(oauthToken)) {
			UITools.showAlertDialog(ctx, 
					R.string.dlg_alert_title, 
					R.string.dlg_account_message, 
					R.drawable.icon_small,
					R.string.dlg_account_ok,
					R.string.dlg_account_cancel, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ctx.startActivity(new Intent(ctx, ApplicationPreferences.class));
						}
					}, 
					null,
					true);
			
			// After the first warning, every later call returns true without checking the
			// settings.
			credentialsWarningShowed = true;
			
			return false;
		  }
		}
		
		return true;
	}

}
