/*
 * Exercises the home screen against FakeMediaProvider, which holds the camera pictures. It covers
 * the dialogs shown with and without pictures, the gallery's order and its position across pause
 * and resume, the upload paths to ShareActivity, and the slide menu with its key handling. It also
 * checks which stored name the menu label shows.
 */
package com.anjlab.p2o.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.fx.AppTools;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Each test starts with no pictures, because install clears the provider's static rows.
		FakeMediaProvider.install();
	}

	/**
	 * Writes a 64 × 48 JPEG with desktop ImageIO and registers it in the Camera bucket. Later
	 * calls get higher ids, so they count as newer.
	 */
	private String addPicture(String name) throws Exception {
		File f = tmp.newFile(name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		FakeMediaProvider.addCameraImage(f.getPath());
		return f.getPath();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void galleryShowsNewestCameraPicturesElseOffersCameraOrGallery() throws Exception {
		// With no pictures, the activity shows the empty text and a dialog that offers Camera or
		// Gallery.
		HomeActivity empty = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noPicturesTextView).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(empty.getString(R.string.home_msg_no_pictures), message());
		assertEquals("Camera", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Gallery", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		addPicture("old.jpg");
		String newest = addPicture("new.jpg");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		assertEquals(2, home.viewPager.getAdapter().getCount());
		// The provider returns the highest id first, so the picture added last is the one shown.
		assertEquals(newest, home.galleryAdapter.getImagePathAt(home.viewPager.getCurrentItem()));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.noPicturesTextView).getVisibility());
		assertEquals(home.getString(R.string.change_history), message());

		ImageView preview = null;
		// The page view and its image load later than setup, so the view is looked up again on
		// each of up to 200 tries 25 ms apart.
		for (int i = 0; i < 200 && (preview == null || preview.getDrawable() == null); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			preview = (ImageView) home.viewPager.getChildAt(0).findViewById(R.id.imageView);
		}
		assertNotNull(preview.getDrawable());

		home.viewPager.setCurrentItem(1);
		c.pause().resume();
		// The selected page survives a pause and resume instead of resetting to the newest
		// picture.
		assertEquals(1, home.viewPager.getCurrentItem());
	}

	@Test
	public void uploadButtonAndLongPressSendThePictureOnScreen() throws Exception {
		String path = addPicture("a.jpg");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.uploadButton).performClick();
		home.viewPager.getChildAt(0).performLongClick();
		// The button click and the long press each start one share intent, so exactly two are read
		// back.
		for (int i = 0; i < 2; i++) {
			Intent share = shadowOf(home).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(Uri.parse("file://" + path), share.getParcelableExtra("EXTRA_CAMERA_PICTURE"));
			assertTrue(share.getBooleanExtra("EXTRA_REFERRER_INTERNAL", false));
		}
	}

	@Test
	public void slideMenuTogglesAndOpensItsDialogsAndSettings() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		View overlay = home.findViewById(R.id.menuOverlayPanel);
		TextView label = (TextView) home.findViewById(R.id.menuLoginTextView);
		assertEquals(home.getString(R.string.app_name), label.getText().toString());

		home.findViewById(R.id.menuButton).performClick();
		assertTrue(home.fan.isOpen());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The MENU key closes the open fan. The next MENU press opens it again, and BACK then
		// closes it and reports the event as handled.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(home.fan.isOpen());
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.fan.isOpen());
		home.findViewById(R.id.menuButton).performClick();
		overlay.performClick();
		assertFalse(home.fan.isOpen());

		ListView menu = (ListView) home.findViewById(R.id.menuList);
		// Items 0, 1 and 2 open the rate dialog, the web group dialog and the about dialog, in
		// that order.
		menu.performItemClick(null, 0, 0);
		assertEquals(home.getString(R.string.rate_message), message());
		menu.performItemClick(null, 1, 1);
		assertEquals(home.getString(R.string.dlg_goto_web_group), message());
		menu.performItemClick(null, 2, 2);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.cancelButton).performClick();
		assertFalse(about.isShowing());

		home.findViewById(R.id.menuGearImageView).performClick();
		assertEquals(ApplicationPreferences.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The label shows the OAuth user name after a resume. Once a login setting also exists,
		// the label shows the login instead.
		Settings.setOAuthUserName(home, "Ivan");
		c.pause().resume();
		assertEquals("Ivan", label.getText().toString());
		AppTools.setSettingsValue(home, "login", "ivan@mail");
		c.pause().resume();
		assertEquals("ivan@mail", label.getText().toString());
	}
}
