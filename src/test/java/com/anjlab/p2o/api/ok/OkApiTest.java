/*
 * The API client OkApi against the stand-in API server: log in, user name, a new album, the
 * album list, upload and commit; and the errors it turns into text, and a refused login.
 */
package com.anjlab.p2o.api.ok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.anjlab.p2o.api.Album;
import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.api.ApiInterfaceHandler;
import com.anjlab.p2o.api.BinaryData;
import com.anjlab.p2o.api.IExternalApi;
import com.anjlab.p2o.shared.UIEvents;
import com.anjlab.p2o.shared.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OkApiTest {

	private StandInServer server;
	private IExternalApi api;
	private Application app;
	/**
	 * A Boolean rather than boolean, so null means that no login answer has arrived yet.
	 */
	private Boolean loggedIn;
	private final List<String> titles = new ArrayList<>();

	/**
	 * Collects the asynchronous answers; onListAlbums appends album names in the order the server
	 * returns them.
	 */
	private final ApiInterfaceHandler handler = new ApiInterfaceHandler() {
		@Override
		public void onLogin(boolean ok) {
			loggedIn = ok;
		}

		@Override
		public void onListAlbums(boolean ok, ArrayList<Album> albums) {
			for (Album a : albums) {
				titles.add(a.Name);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		// The same ok.api.url property StartApp sets to point the app's API calls at the local
		// server; tearDown clears it again.
		System.setProperty("ok.api.url", server.url());
		app = RuntimeEnvironment.getApplication();
		api = ApiInterface.getDefault();
		UIEvents.fireActivityResumed(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("ok.api.url");
	}

	/**
	 * Polls up to 500 times at 20 ms, about 10 s, idling the main looper each round so callbacks
	 * posted there run; on timeout it returns quietly and the following assertion fails.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private boolean logIn() throws InterruptedException {
		loggedIn = null;
		api.loginAsync(null, null, null, handler);
		await(() -> loggedIn != null);
		// Unboxing throws NullPointerException if await gave up before onLogin ran.
		return loggedIn;
	}

	@Test
	public void logsInAndUploadsIntoNewAlbum() throws Exception {
		assertTrue(logIn());
		assertTrue(api.isOAuthAuthorized());
		final Object[] name = new Object[1];
		assertTrue(api.getOAuthUserName(app, new ApiRequestListener() {
			@Override
			public void onCompleted(Object result) {
				name[0] = result;
			}
		}));
		// createAlbum answers synchronously with the new album id, unlike the Async calls that
		// answer through handler.
		String aid = api.createAlbum("Trip", "Summer", false);
		api.getAlbumsAsync(100, handler);
		await(() -> name[0] != null && !titles.isEmpty());
		assertEquals("Ivan Petrov", name[0]);
		// Family is already on the server; Trip is the album just created.
		assertEquals(Arrays.asList("Family", "Trip"), titles);

		// Upload URL, then the picture bytes, then commit with the description, the same order
		// UploadService uses; the server then records the photo under the album.
		assertTrue(api.getUploadUrl(aid, 1).startsWith(server.url()));
		assertTrue(api.uploadPic(Utils.bitmapToBinaryData(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
		assertTrue(api.commitUpload("At the sea"));
		// Each entry of server.photos(aid) is a pair of photo id and description.
		assertArrayEquals(new String[] { api.getLastUploadedPhotoId(), "At the sea" }, server.photos(aid).get(0));
	}

	@Test
	public void describesServerErrorsAndRefusesLoginWithoutServer() throws Exception {
		assertTrue(logIn());
		// The empty album name is refused with null, and the error text stays for
		// describeLastErrorMessage.
		assertNull(api.createAlbum("", "", true));
		assertEquals("Please enter the album name.", api.describeLastErrorMessage(app));
		assertNull(api.getUploadUrl("404", 1));
		assertEquals("The album was not found. It may have been deleted.", api.describeLastErrorMessage(app));

		// A null album id still yields an upload URL, so the empty upload below reaches the server
		// and fails there.
		assertNotNull(api.getUploadUrl(null, 1));
		BinaryData empty = new BinaryData();
		empty.rawBytes = new byte[0];
		assertFalse(api.uploadPic(empty));
		assertEquals("The photo could not be read. Please try again.", api.describeLastErrorMessage(app));

		// With the server stopped and the token cleared by logoutOAuth, the login fails and
		// onLogin reports false.
		server.stop();
		api.logoutOAuth();
		assertFalse(logIn());
		assertFalse(api.isOAuthAuthorized());
	}
}
