/*
 * Pictures shared into ShareActivity go through log in, the album list, UploadService and
 * the stand-in server.
 */
package com.anjlab.p2o.shared.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.anjlab.p2o.shared.UploadServiceTest.await;
import static com.anjlab.p2o.shared.UploadServiceTest.jpeg;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.anjlab.p2o.api.Album;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;
import com.anjlab.p2o.shared.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.function.Predicate;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test gets its own server and a stored OAuth token before the share screen opens.
	 */
	@Before
	public void start() throws Exception {
		server = StandInServer.start(0);
		// The ok.api.url property is set to the server's url so that the API client's requests
		// reach it.
		System.setProperty("ok.api.url", server.url());
		Settings.setOAuthToken(app, "{}");
	}

	@After
	public void stop() {
		server.stop();
		com.anjlab.android.fx.ProgressHUD.dismiss(); // an open HUD would outlive its test
	}

	/**
	 * Polls with UploadServiceTest.await until the latest AlertDialog is showing and passes p. The
	 * one-element array carries the dialog out of the lambda, because a lambda can only capture
	 * effectively final locals.
	 */
	static AlertDialog dialog(Predicate<AlertDialog> p) throws InterruptedException {
		AlertDialog[] d = new AlertDialog[1];
		await(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing() && p.test(d[0]));
		return d[0];
	}

	static AlertDialog albums() throws InterruptedException {
		// The album chooser is the dialog that has a list view.
		return dialog(d -> d.getListView() != null);
	}

	static void newAlbum(String name) throws InterruptedException {
		// The new-album dialog is the one with a titleText field, and its positive button submits
		// the name.
		AlertDialog d = dialog(x -> x.findViewById(R.id.titleText) != null);
		((EditText) d.findViewById(R.id.titleText)).setText(name);
		d.getButton(BUTTON_POSITIVE).performClick();
	}

	/** Runs the started service, waits for the upload button's label (More, or Retry). */
	void upload(ShareActivity a, int label) throws InterruptedException {
		// Robolectric only records services that the activity starts. The test takes the recorded
		// intent, builds UploadService from it and runs one start command itself.
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent i = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
		await(() -> a.getString(label)
				.equals(((TextView) a.findViewById(R.id.uploadTextView)).getText().toString()));
	}

	static String toast() {
		// Takes the text of the child at index 1 of the latest toast's view group. This serves
		// toasts whose message sits inside a layout rather than plain text.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
	}

	ShareActivity share(Intent i) {
		// setClass points the given share intent at ShareActivity, and setup runs create, start
		// and resume.
		return Robolectric.buildActivity(ShareActivity.class, i.setClass(app, ShareActivity.class)).setup().get();
	}

	@Test
	public void sharesOnePictureIntoNewAlbum() throws Exception {
		ShareActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, jpeg(tmp)));
		// A single shared picture first opens a description dialog, and its positive button keeps
		// "Sea view" for the picture.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.descriptionText)).setText("Sea view");
		d.getButton(BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.uploadButton).performClick();

		// Row 0 is the new-album entry, row 1 an album with a null ID, and row 2 the server's
		// Family album.
		ListAdapter list = albums().getListView().getAdapter();
		assertTrue(((Album) list.getItem(0)).isNew());
		assertNull(((Album) list.getItem(1)).ID);
		assertEquals("Family", ((Album) list.getItem(2)).Name);
		shadowOf(albums()).clickOnItem(0);
		// An empty name is refused. The chooser comes back, and after row 0 is picked again the
		// latest toast is msg_new_album_error. After that the name Trip is accepted.
		newAlbum("");
		shadowOf(albums()).clickOnItem(0);
		assertEquals(a.getString(R.string.msg_new_album_error), ShadowToast.getTextOfLatestToast());
		newAlbum("Trip");

		upload(a, R.string.upload_more);
		assertEquals(a.getString(R.string.upload_succeded), toast());
		// photos(id) lists what the server received for the album, and element 1 of the first
		// entry is the description.
		assertEquals("Sea view", server.photos(a.selectedAlbum.ID).get(0)[1]);
	}

	@Test
	public void sharesSeveralPicturesCountingFailures() throws Exception {
		// gone.jpg is never written, so this URI names a missing file whose upload must fail.
		Uri gone = Uri.fromFile(new File(tmp.getRoot(), "gone.jpg"));
		ShareActivity a = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
				Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(jpeg(tmp), gone, jpeg(tmp)))));
		shadowOf(albums()).clickOnItem(2);
		upload(a, R.string.upload_more);

		// One PROGRESS broadcast is sent per picture, counting 1, 2 and 3, including the failed
		// picture.
		assertEquals(Arrays.asList(1, 2, 3), shadowOf(app).getBroadcastIntents().stream()
				.filter(b -> b.getAction().endsWith("PROGRESS")).map(b -> b.getIntExtra("ProgressValue", 0))
				.collect(Collectors.toList()));
		// The toast reports one failure, and the server holds only the two real pictures.
		assertTrue(toast().startsWith(String.format(a.getString(R.string.upload_multiple_failed), 1)));
		assertEquals(2, server.photos(a.selectedAlbum.ID).size());
	}

	@Test
	public void weakMobileSignalWarnsAndAFailedPictureOffersRetryWithResizeAdvice() throws Exception {
		// Makes the active network a connected mobile one. newInstance takes no type name, so
		// mTypeName is set to MOBILE by reflection.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		ShareActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(tmp.getRoot(), "gone.jpg"))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		// GSM rssi -99 reads as (-99 + 113) / 2 = 7, which CarrierStrengthListenerTest shows
		// counts as a low signal.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
						Collections.singletonList(new CellSignalStrengthGsm(-99, 0, 0))).build());
		a.findViewById(R.id.uploadButton).performClick();

		String weak = a.getString(R.string.msg_3g_low_carrier_message);
		// On a weak signal, the msg_3g_low_carrier_message warning comes before the album chooser,
		// and its positive button goes on.
		dialog(d -> weak.equals(shadowOf(d).getMessage().toString())).getButton(BUTTON_POSITIVE).performClick();
		shadowOf(albums()).clickOnItem(2);
		// The only picture is missing, so the upload fails and the button then offers Retry.
		upload(a, R.string.btn_retry);
		assertTrue(toast().startsWith(a.getString(R.string.upload_failed)));

		String advice = a.getString(R.string.msg_3g_error_msg_empty);
		dialog(d -> advice.equals(shadowOf(d).getMessage().toString())).getButton(BUTTON_POSITIVE).performClick();
		// Accepting the msg_3g_error_msg_empty advice and idling the main looper leaves the
		// resizeMode setting at 640x480.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("640x480", com.anjlab.android.fx.AppTools.getSettingsValueAsSting(a, "resizeMode", ""));
		a.findViewById(R.id.uploadButton).performClick();
		// This click starts UploadService again without the album chooser being clicked first, and
		// the test checks the AlbumId extra it carries.
		assertEquals("1000", shadowOf(app).getNextStartedService().getStringExtra("AlbumId"));
	}
}
