/*
 * Drives the ApplicationPreferences screen in two modes. Opened with the compression action, it
 * shows a three-item resize list dialog. Opened plainly, it offers an oauth entry and no login or
 * password fields. That entry's dialog signs the user in through StandInServer, and the stored
 * user name is fetched on the next resume. The summary then shows the name until logging out
 * clears it.
 */
package com.anjlab.p2o.shared.activities;

import static com.anjlab.p2o.shared.UploadServiceTest.await;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferencesTest {

	/**
	 * Finds the oauth preference's position in the list adapter and clicks that row. If no row
	 * matches, the latest dialog from before is returned unchanged.
	 */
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
	public void settingsShowOAuthEntryResizeListAndOAuthDialog() throws Exception {
		Intent compression = new Intent(ApplicationPreferences.ACTION_SHOW_COMPRESSION_SETTINGS);
		ApplicationPreferences resize = Robolectric.buildActivity(ApplicationPreferences.class, compression).setup().get();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(resize.getString(R.string.pref_resize), shadowOf(list).getTitle().toString());
		assertEquals(3, list.getListView().getCount());

		ActivityController<ApplicationPreferences> c = Robolectric.buildActivity(ApplicationPreferences.class).setup();
		ApplicationPreferences prefs = c.get();
		assertNull(prefs.findPreference("login"));
		assertNull(prefs.findPreference("password"));
		Preference oauth = prefs.findPreference("oauth");
		assertEquals(prefs.getString(R.string.pref_login_not_authorized), oauth.getSummary());

		AlertDialog dialog = clickOAuth(prefs);
		assertEquals(prefs.getString(R.string.pref_login_not_authorized), shadowOf(dialog).getMessage().toString());
		assertEquals("Log in", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		// Log in through the stand-in server; on the next resume the user name is fetched and kept.
		StandInServer server = StandInServer.start(0);
		// The property must hold the server's address before the Log in button is clicked.
		System.setProperty("ok.api.url", server.url());
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The token is stored asynchronously, so the test waits for it before pausing and
			// resuming the screen.
			await(() -> Settings.getOAuthToken(prefs) != null);
			c.pause().resume();
			await(() -> "Ivan Petrov".equals(Settings.getOAuthUserName(prefs)));
		} finally {
			// The server is stopped even if either wait times out.
			server.stop();
		}
		assertEquals("Ivan Petrov", oauth.getSummary());
		dialog = clickOAuth(prefs);
		assertEquals("Logged in as Ivan Petrov", shadowOf(dialog).getMessage().toString());
		assertEquals("Log out", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Log out's effects are checked only after the main looper has run the work it posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TextUtils.isEmpty(Settings.getOAuthUserName(prefs)));
		assertEquals(prefs.getString(R.string.pref_login_not_authorized), oauth.getSummary());
	}
}
