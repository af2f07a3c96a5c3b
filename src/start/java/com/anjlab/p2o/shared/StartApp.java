/*
 * The start command (see README): runs the app in its host, Robolectric. The manifest's
 * Application sets the app up and the launcher HomeActivity opens, with the stand-in server of
 * stubs/ running and the app's outside calls pointed at it; then it prints what the home screen
 * shows.
 */
package com.anjlab.p2o.shared;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.anjlab.p2o.shared.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import adclick.mod.AdClick;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(0);
		System.setProperty("ok.api.url", server.url());
		AdClick.SERVER_URL = server.url();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
			ViewGroup banner = home.findViewById(R.id.banner);
			for (int i = 0; i < 50 && banner.getChildCount() == 0; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== " + home.getTitle() + ": " + home.getLocalClassName()
					+ " (stand-in server " + server.url() + ")");
			print(home.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
				ShadowAlertDialog alert = shadowOf((android.app.AlertDialog) dialog);
				System.out.println("== dialog: " + alert.getTitle() + ": " + alert.getMessage());
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		try {
			id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			// a view id made in code has no resource name
		}
		if (v instanceof WebView) {
			System.out.println(indent + "WebView " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof TextView || !id.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
