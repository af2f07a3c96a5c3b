/*
 * Background upload started by ShareActivity: creates the album when asked (a leading "." in
 * NewAlbumName means private), then decodes, uploads and commits each picture through the default
 * API, broadcasting ALBUM_CREATED, PROGRESS and at the end RESULT.
 */
package com.anjlab.p2o.shared;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;

import com.anjlab.android.fx.AppTools;
import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.api.IExternalApi;

public class UploadService extends IntentService {

	static final String ACTION_PREFIX = "com.anjlab.p2o.shared.upload.";

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		IExternalApi api = ApiInterface.getDefault();
		// PictureUris holds Uri Parcelables; PictureAngle defaults to 0 degrees and is added to
		// each picture's own orientation from Utils.getCameraPhotoOrientation.
		Parcelable[] uris = intent.getParcelableArrayExtra("PictureUris");
		String description = intent.getStringExtra("PictureDescription");
		float angle = intent.getFloatExtra("PictureAngle", 0.0f);
		String albumId = intent.getStringExtra("AlbumId");
		String newAlbumName = intent.getStringExtra("NewAlbumName");

		// A NewAlbumName takes precedence over AlbumId: ".Trip" creates a private album named
		// "Trip" and its returned id replaces albumId.
		if (newAlbumName != null) {
			boolean privacy = newAlbumName.startsWith(".");
			albumId = api.createAlbum(privacy ? newAlbumName.substring(1) : newAlbumName, "", privacy);
			if (albumId == null) {
				// When creating the album fails nothing is uploaded and every picture counts as
				// failed: with 3 uris RESULT carries FailuresCount 3 and Result false.
				sendResult(api, uris.length);
				return;
			}
			sendBroadcast(new Intent(ACTION_PREFIX + "ALBUM_CREATED").putExtra("Aid", albumId));
		}

		String resizeMode = AppTools.getSettingsValueAsSting(this, "resizeMode", "");
		int failures = 0;

		for (int i = 0; i < uris.length; i++) {
			// ProgressValue is the 1-based number of the picture being started, 1, 2, 3 for three
			// pictures, or -1 when only one is sent.
			sendBroadcast(new Intent(ACTION_PREFIX + "PROGRESS")
					.putExtra("ProgressValue", uris.length > 1 ? i + 1 : -1));

			Uri uri = (Uri) uris[i];
			// The watermark is decoded again for each picture and only in the limited version;
			// null passes no watermark to decodeStream.
			Bitmap watermark = Utils.isLimitedVersion()
					? BitmapFactory.decodeResource(getResources(), R.drawable.watermark4) : null;
			Bitmap bmp = Utils.decodeStream(getContentResolver(), uri, resizeMode, watermark,
					angle + Utils.getCameraPhotoOrientation(uri.toString()));

			// The four steps short-circuit in this order, so a failed decode or a missing upload
			// URL skips the later steps, and any one failing counts the picture once.
			if (bmp == null || api.getUploadUrl(albumId, 1) == null
					|| !api.uploadPic(Utils.bitmapToBinaryData(bmp)) || !api.commitUpload(description)) {
				failures++;
			}
		}

		sendResult(api, failures);
	}

	private void sendResult(IExternalApi api, int failures) {
		// Result is true only with zero failures; Description then holds the last uploaded photo
		// id, otherwise the API's last error text.
		sendBroadcast(new Intent(ACTION_PREFIX + "RESULT")
				.putExtra("Result", failures == 0)
				.putExtra("ApiError", api.hasRecentApiError())
				.putExtra("FailuresCount", failures)
				.putExtra("Description", failures == 0
						? api.getLastUploadedPhotoId() : api.describeLastErrorMessage(this)));
	}
}
