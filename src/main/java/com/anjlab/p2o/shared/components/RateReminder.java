/*
 * Rate-prompt reminder that hands the base class thresholds of 3 days and 5 counted events, and
 * counts one event each time pictureUploaded calls incrementEventAndRate, returning that call's
 * result. Its dialog's buttons record the user's answer only when commitResults is true, and then
 * close the hosting activity unless Utils reports the limited version.
 */
package com.anjlab.p2o.shared.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.anjlab.android.fx.AppRateReminder;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Utils;

public class RateReminder extends AppRateReminder {
	
	private final static int UPLOADS_UNTIL_PROMPT = 5;
	private final static int DAYS_UNTIL_PROMPT = 3;
	
	public RateReminder(Activity context) {
		super(context, "", DAYS_UNTIL_PROMPT, UPLOADS_UNTIL_PROMPT);
	}
	
	@Override
	protected AlertDialog buildRateDialog(final boolean commitResults) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(R.string.rate_message);
		
		alertDialog.setIcon(R.drawable.icon_small);
		
		alertDialog.setNegativeButton(R.string.rate_btn_later,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(commitResults)
				{
					commitNegativeResult();
					//close current activity unless we are in limited mode
					if (!Utils.isLimitedVersion()) {
						ctx.finish();
					}
				}
			}
		});
		
		alertDialog.setPositiveButton(R.string.rate_btn_now,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				// The market opens whether or not results are committed; only the recording and
				// the finishing of the activity depend on commitResults.
				Utils.openApplicationMarket(ctx, false);
				
				if(commitResults)
				{
					commitPositiveResult();
					//close current activity unless we are in limited mode
					if (!Utils.isLimitedVersion()) {
						ctx.finish();
					}
				}
			}
		});
		
		return alertDialog.create();
	}
	
	public boolean pictureUploaded() {
		return this.incrementEventAndRate();
	}

}
