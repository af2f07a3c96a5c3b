package com.anjlab.p2o.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferencesTest {

	private static AlertDialog clickOAuth(ApplicationPreferences prefs) {
		Preference oauth = prefs.findPreference("oauth");
		ListAdapter items = prefs.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == oauth) {
				prefs.getListView().performItemClick(null, i, i);
			}
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsShowOAuthEntryResizeListAndOAuthDialog() {
		Intent compression = new Intent(ApplicationPreferences.ACTION_SHOW_COMPRESSION_SETTINGS);
		ApplicationPreferences resize = Robolectric.buildActivity(ApplicationPreferences.class, compression).setup().get();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(resize.getString(R.string.pref_resize), shadowOf(list).getTitle().toString());
		assertEquals(3, list.getListView().getCount());

		ApplicationPreferences prefs = Robolectric.buildActivity(ApplicationPreferences.class).setup().get();
		assertNull(prefs.findPreference("login"));
		assertNull(prefs.findPreference("password"));
		Preference oauth = prefs.findPreference("oauth");
		assertEquals(prefs.getString(R.string.pref_login_not_authorized), oauth.getSummary());

		AlertDialog dialog = clickOAuth(prefs);
		assertEquals(prefs.getString(R.string.pref_login_not_authorized), shadowOf(dialog).getMessage().toString());
		assertEquals("Log in", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.dismiss();

		Settings.setOAuthUserName(prefs, "Ivan");
		dialog = clickOAuth(prefs);
		assertEquals("Logged in as Ivan", shadowOf(dialog).getMessage().toString());
		assertEquals("Log out", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TextUtils.isEmpty(Settings.getOAuthUserName(prefs)));
		assertEquals(prefs.getString(R.string.pref_login_not_authorized), oauth.getSummary());
	}
}
