/*
 * Reminder that hands the base class thresholds of 3 days and 3 counted events under the key
 * web_group, and shows a dialog inviting the user to the external group page whose URL is read
 * from resources at construction.
 */
package com.anjlab.p2o.shared.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.anjlab.android.fx.AppRateReminder;
import com.anjlab.android.fx.AppTools;
import com.anjlab.p2o.shared.R;

public class WebGroupReminder extends AppRateReminder
{
	private final static int UPLOADS_UNTIL_PROMPT = 3;
	private final static int DAYS_UNTIL_PROMPT = 3;
	private String externalUrl;
	
	public WebGroupReminder(Activity context)
	{
		super(context, "web_group", DAYS_UNTIL_PROMPT, UPLOADS_UNTIL_PROMPT);
		externalUrl = context.getString(R.string.external_group_url);
	}
	
	@Override
	protected AlertDialog buildRateDialog(final boolean commitResults)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setIcon(R.drawable.icon_small);

		alertDialog.setMessage(R.string.dlg_goto_web_group);
		
		alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Unlike RateReminder, neither button records a result or finishes the activity,
				// and commitResults is ignored; OK only opens the stored URL.
				AppTools.openWeb(ctx, externalUrl);
			}
		});

		alertDialog.setNegativeButton(R.string.btn_not_now, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		return alertDialog.create();
	}
}
