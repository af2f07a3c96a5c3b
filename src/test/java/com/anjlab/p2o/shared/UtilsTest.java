/*
 * Tests of Utils' network and device checks and image helpers.
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a connected NetworkInfo of the given type, with subtype 0 and available set to true.
	 */
	static NetworkInfo net(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name); // as Android names the type
		return info;
	}

	@Test
	public void offlineToastsAndOnlyMobileCountsAs3G() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null); // drops every network
		// With no network at all, the check returns false and shows a toast, whose view is
		// searched below for the connection_error text.
		assertFalse(Utils.checkInternetAvailability(app));
		ArrayList<View> shown = new ArrayList<>();
		ShadowToast.getLatestToast().getView().findViewsWithText(shown,
				app.getString(R.string.connection_error), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		assertFalse(Utils.isConnectedOver3G(app));

		// with no active network, any connected one counts
		NetworkInfo wifi = net(ConnectivityManager.TYPE_WIFI, "WIFI");
		// No network is active and only a connected Wi-Fi one is registered, yet the check still
		// passes.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(Utils.checkInternetAvailability(app));
		cm.setActiveNetworkInfo(net(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertTrue(Utils.checkInternetAvailability(app));
		// Only an active mobile network counts as 3G. Switching the active network to Wi-Fi on the
		// next lines turns the answer false.
		assertTrue(Utils.isConnectedOver3G(app));
		cm.setActiveNetworkInfo(wifi);
		assertFalse(Utils.isConnectedOver3G(app));
		// Only the first, failed check showed a toast. The successful checks show none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void tabletIsAnExtraLargeScreenAtAListedDensity() {
		// Robolectric's default qualifiers do not describe an extra-large screen.
		assertFalse(Utils.isTablet(app));
		RuntimeEnvironment.setQualifiers("xlarge-mdpi");
		assertTrue(Utils.isTablet(app));
		// xlarge with mdpi is a tablet but xlarge with xxhdpi is not, so the screen size alone
		// does not decide.
		RuntimeEnvironment.setQualifiers("xlarge-xxhdpi");
		assertFalse(Utils.isTablet(app));
	}

	Uri jpeg(int width, int height) throws IOException {
		// The file is named by width alone, so two pictures of the same width share one file and
		// the second overwrites the first.
		File file = new File(app.getCacheDir(), width + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	Bitmap decode(Uri photo, String size, Bitmap stamp, float angle) {
		return Utils.decodeStream(app.getContentResolver(), photo, size, stamp, angle);
	}

	@Test
	public void decodeHalvesToTheTargetTurnsAndStampsTheBottomLeft() throws IOException {
		Uri photo = jpeg(2000, 1500);
		// With no size, a 2000 × 1500 picture is halved once, to 1000 px wide.
		assertEquals(1000, decode(photo, null, null, 0).getWidth());
		// For "600x400" the width is halved while it still exceeds the target: 2000 → 1000 → 500,
		// which gives 500 × 375.
		assertEquals(500, decode(photo, "600x400", null, 0).getWidth());
		// A 90° turn swaps the sides, so the 500 px width becomes the height.
		assertEquals(500, decode(photo, "600x400", null, 90).getHeight());
		// A size whose height is not a number yields null rather than an exception.
		assertNull(decode(photo, "800xabc", null, 0));
		// the stamp is 750 / 11 = 68 px high, and 36 for 200 / 11 = 18;
		// the legacy graphics mode records where each bitmap was drawn
		Bitmap stamp = Bitmap.createBitmap(40, 20, Config.ARGB_8888);
		// The stamp is drawn at x = 0, and its y is the picture height minus the stamp height: 750
		// − 68 = 682, and 200 − 36 = 164 below.
		assertTrue(shadowOf(decode(photo, null, stamp, 0)).getDescription().endsWith(" at (0,682)"));
		assertTrue(shadowOf(decode(jpeg(300, 200), null, stamp, 0)).getDescription().endsWith(" at (0,164)"));
		// a stamp already 36 px high is drawn as it is, and the caller's stamp stays usable
		Bitmap sized = Bitmap.createBitmap(40, 36, Config.ARGB_8888).copy(Config.ARGB_8888, false);
		decode(jpeg(300, 200), null, sized, 0);
		assertFalse(sized.isRecycled());
	}

	@Test
	public void exifRotationsGiveDegreesAndAllElseZero() throws IOException {
		String path = jpeg(40, 30).getPath();
		// Each pair is an EXIF orientation value and the expected degrees. Value 2 is not a
		// rotation and gives 0.
		for (int[] c : new int[][] { { 6, 90 }, { 3, 180 }, { 8, 270 }, { 2, 0 } }) {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
			exif.saveAttributes();
			assertEquals(c[1], Utils.getCameraPhotoOrientation("file://" + path));
		}
		// A path to a file that does not exist gives 0 instead of throwing.
		assertEquals(0, Utils.getCameraPhotoOrientation("/no/such.jpg"));
	}

	@Test
	public void jpegBytesAndTimedOutputNames() {
		byte[] bytes = Utils.bitmapToBinaryData(Bitmap.createBitmap(8, 8, Config.ARGB_8888)).rawBytes;
		// Both bytes are masked to unsigned before they are joined, and the result must equal the
		// JPEG start-of-image marker 0xFFD8.
		assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
		String name = Utils.getNewOutputImageFileName("_x");
		String dir = Environment.getExternalStorageDirectory() + "/media/images/";
		// The name is passed as the assertion message, so a mismatch shows the actual name.
		// Getting a name also leaves the images directory in place, as the next line checks.
		assertTrue(name, name.matches(dir + "img_\\d+_x\\.jpg"));
		assertTrue(new File(dir).isDirectory());
	}
}
