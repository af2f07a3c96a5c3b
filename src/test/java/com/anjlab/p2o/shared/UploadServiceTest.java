/*
 * UploadService against the stand-in API server: a new private album holding the described
 * photo, and the failures it reports (an unknown album, an album it can't create).
 */
package com.anjlab.p2o.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new server is started before each test and stopped after it, so album and photo data never
	 * carry over between tests.
	 */
	StandInServer server;
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The OkListener callback sets this flag, and await polls it to know when sign-in has
	 * finished.
	 */
	boolean signedIn;

	/** Uri of a new small JPEG. */
	public static Uri jpeg(TemporaryFolder tmp) throws IOException {
		// Each call creates a distinct temporary file holding a 40 × 30 JPEG at quality 90, so one
		// upload can be given several separate pictures.
		File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	/** Idles the main looper until done (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// The looper is idled before each check so that posted callbacks can set the condition.
		// 500 tries 20 ms apart give the 10 s limit, after which the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	@Before
	public void signIn() throws Exception {
		server = StandInServer.start(0);
		// The tests rely on the ok.api.url property holding the server's address before any SDK
		// request is made.
		System.setProperty("ok.api.url", server.url());
		Odnoklassniki.getInstance().requestAuthorization(new OkListener() {
			public void onSuccess(JSONObject json) {
				signedIn = true;
			}

			// Errors are ignored, so a failed sign-in shows up only as await timing out.
			public void onError(String error) {}
		}, "okauth://test", false);
		await(() -> signedIn);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Runs the service; gives its last broadcast, RESULT. */
	Intent upload(String key, String album, Uri... uris) {
		// key is either NewAlbumName or AlbumId, which decides whether the service creates an
		// album or uploads into an existing one.
		Intent i = new Intent(app, UploadService.class).putExtra("PictureUris", uris)
				.putExtra("PictureDescription", "Sea").putExtra(key, album);
		// onHandleIntent is called directly on the test thread, so the whole upload has finished
		// and every broadcast is recorded by the time the list is read.
		Robolectric.buildService(UploadService.class, i).create().get().onHandleIntent(i);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// This throws if the service sent no broadcast at all.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void uploadsIntoNewPrivateAlbum() throws Exception {
		// The leading dot in ".Trip" asks for a private album. The last assertion expects the
		// title "Trip" without the dot and the type "friends".
		Intent result = upload("NewAlbumName", ".Trip", jpeg(tmp));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The broadcasts come in a fixed order: ALBUM_CREATED, which carries the new album's Aid,
		// then a progress broadcast whose value is -1.
		assertTrue(sent.get(0).getAction().endsWith("ALBUM_CREATED"));
		assertEquals(-1, sent.get(1).getIntExtra("ProgressValue", 0));
		assertTrue(result.getBooleanExtra("Result", false));

		String aid = sent.get(0).getStringExtra("Aid");
		// The server's first photo in the album holds the result's Description extra and the
		// picture description "Sea", in that order.
		assertArrayEquals(new String[] { result.getStringExtra("Description"), "Sea" }, server.photos(aid).get(0));
		assertTrue(Odnoklassniki.getInstance().request("photos.getAlbums", null, "get")
				.contains("\"title\":\"Trip\",\"type\":\"friends\""));
	}

	@Test
	public void reportsUnknownAlbumAndFailedAlbumCreation() throws Exception {
		Intent result = upload("AlbumId", "999", jpeg(tmp));
		assertFalse(result.getBooleanExtra("Result", true));
		assertTrue(result.getBooleanExtra("ApiError", false));
		Resources res = app.getResources();
		// The codes and messages arrays are parallel, so the index of NOT_FOUND_ALBUM among the
		// codes selects the expected message.
		int code = Arrays.asList(res.getStringArray(R.array.ok_api_error_codes)).indexOf("NOT_FOUND_ALBUM");
		assertEquals(res.getStringArray(R.array.ok_api_error_messages)[code], result.getStringExtra("Description"));

		// Clearing the recorded broadcasts makes the size check below count only the second
		// upload.
		shadowOf(app).clearBroadcastIntents();
		// An album name of "." alone cannot be created. Both pictures then count as failures, and
		// only the final result broadcast is sent.
		result = upload("NewAlbumName", ".", jpeg(tmp), jpeg(tmp));
		assertEquals(2, result.getIntExtra("FailuresCount", 0));
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}
}
