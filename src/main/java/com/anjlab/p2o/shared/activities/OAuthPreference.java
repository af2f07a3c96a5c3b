/*
 * Builds a preference dialog that reports the stored OAuth user name and either logs in or logs
 * out. An empty or missing name counts as not authorized, and that state decides the message, the
 * positive button label and what the button does. Logging out clears the stored name and, when the
 * host is ApplicationPreferences, refreshes the name shown there. Logging in is handed to
 * ApiInterface.
 */
package com.anjlab.p2o.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;

/**
 * A {@link DialogPreference} that displays a dialog regarding the currently logged in
 * username of the user.
 * 
 */
public class OAuthPreference extends DialogPreference
{
    public OAuthPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OAuthPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        String uname = Settings.getOAuthUserName(getContext());
        // TextUtils.isEmpty treats both null and "" as not logged in.
        final boolean  isAuthorized = !TextUtils.isEmpty(uname);

        builder.setMessage(isAuthorized
                ? String.format(getContext().getString(R.string.pref_login_authorized_as), uname)
                : getContext().getString(R.string.pref_login_not_authorized));
        
        builder.setPositiveButton(isAuthorized ? R.string.pref_btn_logout : R.string.pref_btn_login, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // The branch follows the state captured when the dialog was built, not the state
                // at the moment of the click.
                if (isAuthorized)
                {
                    ApiInterface.getDefault().logoutOAuth();
                    Settings.setOAuthUserName(getContext(), null);
                    
                    // The displayed name is refreshed only when the dialog is hosted by
                    // ApplicationPreferences.
                    if (getContext() instanceof ApplicationPreferences)
                    {
                        ((ApplicationPreferences)getContext()).displayOAuthUserName(null);
                    }
                }
                else
                {
                    ApiInterface.getDefault().loginOAuth(getContext());                
                }
            }});
        
        // Cancel has no listener and only closes the dialog.
        builder.setNegativeButton(R.string.btn_cancel, null);
    }

}
