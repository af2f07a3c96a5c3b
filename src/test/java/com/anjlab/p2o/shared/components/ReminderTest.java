package com.anjlab.p2o.shared.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private static final long DAYS_3 = 3L * 24 * 60 * 60 * 1000;
	private Activity activity;

	/* What ShareActivity does after an upload; the message of the dialog it opens, if any. */
	private String upload() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		boolean shown = new RateReminder(activity).pictureUploaded() || new WebGroupReminder(activity).rate();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shown, dialog != before && dialog.isShowing());
		return shown ? shadowOf(dialog).getMessage().toString() : null;
	}

	private void backdate(String key) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putLong(key + "_first_use", System.currentTimeMillis() - DAYS_3).commit();
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void remindersFollowSharedUploadCountDaysAndAnswers() {
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String rate = activity.getString(R.string.rate_message);
		String web = activity.getString(R.string.dlg_goto_web_group);

		// Enough uploads for the web group, but no days yet.
		for (int i = 0; i < 3; i++) {
			assertNull(upload());
		}
		backdate("");
		backdate("web_group");
		// 4 uploads: too few for the rate dialog, so the web group one comes.
		assertEquals(web, upload());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(rate, upload());

		// "Later" starts the days again; the web group reminder never records an answer.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(web, upload());
		backdate("");
		assertEquals(rate, upload());

		// "Rate now" is final.
		click(AlertDialog.BUTTON_POSITIVE);
		backdate("");
		assertEquals(web, upload());
	}
}
