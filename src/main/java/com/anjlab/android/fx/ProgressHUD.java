/*
 * One progress dialog at a time: show opens it (replacing one that is open), update changes
 * its text (or opens it), dismiss closes it.
 */
package com.anjlab.android.fx;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHUD extends BaseTools {

	private static ProgressDialog dialog;

	public static void show(Context ctx, int resId)
	{
		show(ctx, ctx.getString(resId));
	}

	public static void show(Context ctx, String message)
	{
		dismiss();
		dialog = ProgressDialog.show(ctx, "", message, true);
	}

	public static void update(Context ctx, String message)
	{
		if (dialog != null && dialog.isShowing()) {
			dialog.setMessage(message);
		} else {
			show(ctx, message);
		}
	}

	public static void dismiss()
	{
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

}
