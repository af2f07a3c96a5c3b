/*
 * Implements the photo API on the Odnoklassniki Android SDK. init creates the SDK instance and
 * registers a UI listener that remembers the latest resumed Activity, which token storage through
 * Settings needs. Login, album listing and user-name lookup run in AsyncTasks and report on the UI
 * thread. Uploading takes three blocking calls that share static state and must run in order:
 * getUploadUrl stores the upload URL and photo id, uploadPic posts the bytes there and stores the
 * returned token, and commitUpload sends the id and token to finish the photo. Most calls clear
 * LastErrorMessage first and set it on failure.
 */
package com.anjlab.p2o.api.ok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.anjlab.p2o.api.Album;
import com.anjlab.p2o.api.ApiInterfaceHandler;
import com.anjlab.p2o.api.BinaryData;
import com.anjlab.p2o.api.ExternalApiBase;
import com.anjlab.p2o.shared.IUIEventListener;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;
import com.anjlab.p2o.shared.UIEvents;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;

public class OkApi extends ExternalApiBase{
	
	static final String API_KEY = "YOUR_OK_APP_KEY";
	
	/**
	 * Upload state shared by the three upload steps. The URL and photo id come from getUploadUrl
	 * and the token from uploadPic; each stays empty until its step succeeds.
	 */
	static String uploadUrlV2 = "";
	static String uploadPhotoIdV2 = "";
	static String uploadPhotoTokenV2 = "";
	
	/**
	 * Replaced on every resume by the listener registered in init; it is null until some Activity
	 * resumes, and Settings receives it for token reads and writes.
	 */
	static Activity currentActivity;
	
	static IUIEventListener listener;
	
	public static void init(Context appContext) {
		Odnoklassniki.createInstance(appContext, "YOUR_OK_APP_ID", API_KEY);
		
		listener = new IUIEventListener() {
			@Override
			public void onButtonClicked(Activity activity, View view) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			
			@Override
			public void onActivityCreated(Activity activity) {
			}
			
			@Override
			public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
				return false;
			}
		};
		
		// release removes this same listener object, so init must run before release.
		UIEvents.addListener(listener);
	}

	public static void release() {
		UIEvents.removeListener(listener);
	}
	
	@Override
	public boolean isOAuthEnabled() {
		return true;
	}
	
	@Override
	public boolean getOAuthUserName(Context ctx, final ApiRequestListener listener) {
		// With no stored token this returns false and starts nothing. Otherwise it returns true,
		// and the name arrives later through listener.onCompleted, or the stored message arrives
		// through onError.
		if (isOAuthAuthorized()) {
			LastErrorMessage = "";
			
			new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {
					JSONObject response = null;
					try {
						// This runs off the UI thread. On failure response stays null and the
						// exception message goes to LastErrorMessage, which onPostExecute passes
						// to onError.
						response = OkApi.get("users.getCurrentUser", null);
					} catch (Exception e) {
						LastErrorMessage = e.getMessage();
					}
					return response;
				}
				
				@Override
				protected void onPostExecute(JSONObject response) {
					try {
						if (response != null) {
							// A reply without a "name" field makes getString throw, and that
							// exception's message goes to onError.
							listener.onCompleted(response.getString("name"));	
						} else {
							listener.onError(LastErrorMessage, null);
						}
					} catch (Exception e) {
						listener.onError(e.getMessage(), e);
					}
				}
				
			}.execute();
			
			return true;
		}
		return false;
	}

	@Override
	public boolean isOAuthAuthorized() {
		// Authorized means a non-empty stored token for the last resumed Activity.
		return !TextUtils.isEmpty(Settings.getOAuthToken(currentActivity));
	}
	
	@Override
	public void loginOAuth(Context context) {
		// The context argument is not used, and no follow-up handler is passed, so on success only
		// the token gets stored.
		logIn(null);
	}
	
	public void logoutOAuth() {
		if (currentActivity != null) {
			// Tokens are cleared only when an Activity is known; with none resumed yet, nothing
			// happens.
			Settings.setOAuthToken(currentActivity, null);
			Odnoklassniki.getInstance().clearTokens();			
		}
	}
	
	private void logIn(final OkListener handler) {
		Odnoklassniki.getInstance().requestAuthorization(new OkListener() {
			@Override
			public void onSuccess(JSONObject json) {
				// The whole JSON reply is stored as the token string, and isOAuthAuthorized only
				// checks that it is non-empty.
				Settings.setOAuthToken(currentActivity, json.toString());
				if (handler != null) {
					handler.onSuccess(json);
				}
			}
			
			@Override
			public void onError(String error) {				
				if (handler != null) {
					handler.onError(error);
				}
			}
		}, "okauth://okYOUR_OK_APP_ID", false, "VALUABLE_ACCESS", "PHOTO_CONTENT");
	}
	
	@Override
	public void loginAsync(String login, String pass, String albumId, final ApiInterfaceHandler handler) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean loggedIn = false;
				
				try {
					JSONObject response = OkApi.get("users.getCurrentUser", null);
					
					// An "error_code" field means there is no valid session. An exception also
					// leaves loggedIn false, which falls back to interactive authorization in
					// onPostExecute.
					loggedIn = !response.has("error_code");
				} catch (Exception e) {
					
				}
				
				return loggedIn;
			}

			@Override
			protected void onPostExecute(Boolean loggedIn) {
				if (loggedIn) {
					handler.onLogin(true);
				} else {
					// This runs only when the session check failed; the handler learns the outcome
					// when authorization finishes.
					logIn(new OkListener() {
						@Override
						public void onError(String error) {
							handler.onLogin(false);
						}
						
						@Override
						public void onSuccess(JSONObject json) {
							handler.onLogin(true);
						}
					});
				}
			}

		}.execute();
	}

	@Override
	public void getAlbumsAsync(final int count, final ApiInterfaceHandler handler) {
		// The error is cleared on the caller's thread before the task starts, so a later error
		// comes only from this request.
		LastErrorMessage = "";
		
		new AsyncTask<Void, Void, ArrayList<Album>>() {

			@Override
			protected ArrayList<Album> doInBackground(Void... voids) {
				ArrayList<Album> result = new ArrayList<Album>();

				try {
					Map<String, String> params = new HashMap<String, String>();
					
					params.put("count", Integer.toString(count));

					JSONObject response = OkApi.get("photos.getAlbums", params);

					JSONArray jAlbums = response.getJSONArray("albums");

					// Each album maps "aid" to ID and "title" to Name. A missing array or field
					// throws, which turns the whole result into null.
					for (int i = 0; i < jAlbums.length(); ++i) {
						Album a = new Album();
						a.ID = jAlbums.getJSONObject(i).getString("aid");
						a.Name = jAlbums.getJSONObject(i).getString("title");

						result.add(a);
					}
				} catch (Exception e) {
					LastErrorMessage = e.getMessage();
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(final ArrayList<Album> result) {
				// null means failure, so the handler gets false and no list; an empty list still
				// counts as success.
				if (result == null) {
					handler.onListAlbums(false, null);
				} else {
					handler.onListAlbums(true, result);
				}
			}

		}.execute();
	}

	@Override
	public String createAlbum(String name, String desc, boolean privacy) {
		LastErrorMessage = "";
		
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("title", name);
			params.put("description", desc);
			// privacy true makes a "friends" album, and false makes a "public" one.
			params.put("type", privacy ? "friends" : "public");
			
			String resultStr = Odnoklassniki.getInstance().request("photos.createAlbum", params, "get");
			
			// Any reply containing "error_code" is parsed for its error_msg. Otherwise the reply
			// is returned with its quotes stripped, so a JSON string reply such as "123" becomes
			// 123.
			if (resultStr.contains("error_code")) {
				JSONObject errorResponse = new JSONObject(resultStr);

				LastErrorMessage = errorResponse.getString("error_msg");

			} else {

				return resultStr.replace("\"", "");
			}
		} catch (Exception e) {
			LastErrorMessage = e.getMessage();
		}
		// null signals failure, and LastErrorMessage holds the reason.
		return null;
	}
	
	private static JSONObject get(final String method, Map<String, String> params) throws IOException, JSONException {
		// Every call goes through the SDK as a GET request. The reply must parse as a JSON object,
		// or JSONException is thrown to the caller.
		String resultStr = Odnoklassniki.getInstance().request(method, params, "get");
		
		return new JSONObject(resultStr);
	}

	@Override
	public String getUploadUrl(String albumId, int albumsCount) {
		LastErrorMessage = "";
		
		try {
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("aid", albumId);
			params.put("count", Integer.toString(albumsCount));
			
			JSONObject result = get("photosV2.getUploadUrl", params);
			
			// Only the first returned photo id is kept, and uploadPic and commitUpload both work
			// with that one id.
			if (result.has("upload_url")) {

				uploadUrlV2 = result.getString("upload_url");
				uploadPhotoIdV2 = result.getJSONArray("photo_ids").getString(0);

				return uploadUrlV2;

			} else {
				extractErrorFromJson(result);
			}
		} catch (Exception e) {
			LastErrorMessage = e.getMessage();
		}

		return null;
	}

	@Override
	public boolean uploadPic(BinaryData rawData) {
		LastErrorMessage = "";
		
		HttpURLConnection conn = null;
		
		try {

			// getUploadUrl must have succeeded first; with the empty default the URL constructor
			// throws, and the call fails.
			URL url = new URL(uploadUrlV2);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			String boundary = "----------ae0Ij5ei4GI3KM7ae0cH2ae0Ef1GI3";

			// Set POST method and ContentType

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", boundary));

			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("User-Agent", "Shockwave Flash");
			conn.setRequestProperty("Connection", "Keep-Alive");

			// Write the multipart request body
			DataOutputStream printout = new DataOutputStream(conn.getOutputStream());

			// Writes a single multipart part named file_1: the opening boundary, part headers and
			// a blank line, then the raw bytes and the closing boundary ending in "--".
			printout.write(("--" + boundary
					+ "\r\n" +
					"Content-Disposition: form-data; name=\"" + "file_1" + "\"; filename=" + "\"" + "somephoto" + "\"\r\n" +

					"Content-Type: application/octet-stream" + "\r\n\r\n").getBytes());

			printout.write(rawData.rawBytes);

			printout.write(("\r\n--" + boundary + "--").getBytes());
			printout.close();

			JSONObject result = readJsonResponse(conn.getInputStream());
			
			if (result.has("photos")) {

				// The reply's "photos" object is keyed by photo id. The token is looked up under
				// the id saved by getUploadUrl, and a missing entry throws into the catch.
				uploadPhotoTokenV2 = result
						.getJSONObject("photos")
						.getJSONObject(uploadPhotoIdV2)
						.getString("token");

				return true;

			} else {
				extractErrorFromJson(result);
			}
		} catch (Exception e) {

			try {
				// When a connection exists, its HTTP status message is stored rather than the
				// exception text. Reading that message can fail too, which the inner catch
				// handles.
				LastErrorMessage = (conn != null) ? conn.getResponseMessage() : e.getMessage();
			} catch (IOException ioe) {
				LastErrorMessage = ioe.getMessage();
			}
		} finally {
			// Disconnecting in finally releases the connection on success, error reply and
			// exception alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	/**
	 * Builds the one-element JSON array sent as the "photos" parameter of photosV2.commit. For
	 * example, id p1, token t1 and comment Hi give
	 * [{"photo_id":"p1","token":"t1","comment":"Hi"}].
	 */
	private static String buildCommitPhotoDescription(
			final String photoId, final String token, final String desc)
	{
		JSONObject o = new JSONObject();
		JSONArray a = new JSONArray();
		String s;

		try {
			o.put("photo_id", photoId);
			o.put("token", token);
			o.put("comment", desc);
			a.put(o);
			
			s = a.toString();
		} catch (JSONException e) {
			// This fallback is used only if building the JSON throws, and it carries just the id
			// and token, without the comment.
			s = ""
					+"["
					+"{"
					+"\"photo_id\":"
					+"\""+photoId +"\","
					+"\"token\":"
					+"\""+token+"\""
					+"}"
					+"]";
		}
		
		return s;
	}

	@Override
	public boolean commitUpload(String desc) {
		LastErrorMessage = "";
		
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("photos", buildCommitPhotoDescription(uploadPhotoIdV2, uploadPhotoTokenV2, desc));

			JSONObject result = get("photosV2.commit", params);
			
			if (result.has("photos")) {

				// Only the first photo result is read. Its photo_id becomes LastUploadedPhotoID
				// even when the status is not SUCCESS.
				JSONObject photoResult = result.getJSONArray("photos").getJSONObject(0);

				LastUploadedPhotoID = photoResult.getString("photo_id");

				// The status is compared ignoring case, so "success" in any casing counts as done.
				return photoResult.getString("status").equalsIgnoreCase("SUCCESS");

			} else {
				extractErrorFromJson(result);
			}
		} catch (Exception e) {
			LastErrorMessage = e.getMessage();
		}
		
		return false;
	}

	@Override
	public String describeLastErrorMessage(Context ctx) {
		String msg = "";
		if (hasRecentApiError()) {
			// These are two parallel resource arrays. An error text found in ok_api_error_codes is
			// shown as the message at the same index in ok_api_error_messages, and an unknown text
			// is shown unchanged. With no recent error the result is empty.
			List<String> codes = Arrays.asList(ctx.getResources().getStringArray(R.array.ok_api_error_codes));
			
			int index = codes.indexOf(LastErrorMessage);

			if (index > -1) {
				msg = ctx.getResources().getStringArray(R.array.ok_api_error_messages)[index];
			} else {
				msg = LastErrorMessage;
			}
		}
		return msg;
	}

}
