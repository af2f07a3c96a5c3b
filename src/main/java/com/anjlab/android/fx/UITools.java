/*
 * View, toast, dialog and keyboard tools for activities.
 */
package com.anjlab.android.fx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class UITools extends BaseTools {

	public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener)
	{
		// findViewById returns null for an id that is not in the current layout, so each activity
		// helper here throws NullPointerException on such an id and must run after setContentView.
		activity.findViewById(id).setOnClickListener(listener);
	}

	/* The activity itself is the listener. */
	public static void setOnClickListener(Activity activity, int id)
	{
		// The cast throws ClassCastException when the activity does not implement
		// View.OnClickListener.
		setOnClickListener(activity, id, (View.OnClickListener) activity);
	}

	public static void hide(Activity activity, int id)
	{
		activity.findViewById(id).setVisibility(View.GONE);
	}

	public static void show(Activity activity, int id)
	{
		activity.findViewById(id).setVisibility(View.VISIBLE);
	}

	public static Button getButton(Activity activity, int id)
	{
		// The typed getters cast directly, so an id bound to another widget class fails at the
		// cast with ClassCastException.
		return (Button) activity.findViewById(id);
	}

	public static ListView getListView(Activity activity, int id)
	{
		return (ListView) activity.findViewById(id);
	}

	public static LinearLayout getLinearLayout(Activity activity, int id)
	{
		return (LinearLayout) activity.findViewById(id);
	}

	public static EditText getEditText(View view, int id)
	{
		// Taking a View lets these search an inflated or dialog layout's own tree instead of the
		// activity content.
		return (EditText) view.findViewById(id);
	}

	public static CheckBox getCheckBox(View view, int id)
	{
		return (CheckBox) view.findViewById(id);
	}

	public static void setText(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * The int is read as a string resource id, not as a number to show; a number needs the String
	 * overload with String.valueOf.
	 */
	public static void setText(Activity activity, int id, int resId)
	{
		((TextView) activity.findViewById(id)).setText(resId);
	}

	public static Preference getPreference(PreferenceActivity activity, String key)
	{
		// Returns null when no preference in the screen has that key.
		return activity.findPreference(key);
	}

	public static void showToastMessage(Context ctx, String message)
	{
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

	public static void showToastMessage(Context ctx, int resId)
	{
		showToastMessage(ctx, ctx.getString(resId));
	}

	/* A toast showing the icon beside the text. */
	public static void showToastMessage(Context ctx, String message, int iconResId)
	{
		// makeText's layout has only text, so a horizontal LinearLayout with the platform's
		// toast_frame background holds the icon on the left and the text on the right, in the
		// order they are added.
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(android.R.drawable.toast_frame);

		ImageView icon = new ImageView(ctx);
		icon.setImageResource(iconResId);
		layout.addView(icon);

		TextView text = new TextView(ctx);
		text.setText(message);
		layout.addView(text);

		// A Toast made with its constructor has no view until setView, and show throws without
		// one.
		Toast toast = new Toast(ctx);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToastMessage(Context ctx, int resId, int iconResId)
	{
		showToastMessage(ctx, ctx.getString(resId), iconResId);
	}

	public static void showAlertDialog(Context ctx, int title, int message, int icon,
			int positiveText, DialogInterface.OnClickListener positiveListener, boolean cancelable)
	{
		dialogBuilder(ctx, title, message, icon, positiveText, positiveListener, cancelable).show();
	}

	/* A null listener just closes the dialog. */
	public static void showAlertDialog(Context ctx, int title, int message, int icon,
			int positiveText, int negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, boolean cancelable)
	{
		// Both overloads start from dialogBuilder, so they share title, message, icon, positive
		// button and the cancelable setting; this one only adds the negative button.
		dialogBuilder(ctx, title, message, icon, positiveText, positiveListener, cancelable)
			.setNegativeButton(negativeText, negativeListener)
			.show();
	}

	private static AlertDialog.Builder dialogBuilder(Context ctx, int title, int message, int icon,
			int positiveText, DialogInterface.OnClickListener positiveListener, boolean cancelable)
	{
		// With cancelable false the Back key does not close the dialog, so one of its buttons is
		// the only way out.
		return new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(message)
			.setIcon(icon)
			.setPositiveButton(positiveText, positiveListener)
			.setCancelable(cancelable);
	}

	public static void hideKeyboard(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's window token is used, so any view of the same window works.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus comes first because showSoftInput acts on the view that has input focus;
		// SHOW_IMPLICIT marks the request as not made by the user, so the system may decline it.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

}
