/*
 * Test helper: an in-memory "media" provider holding MediaStore image rows (_id, _data,
 * bucket_display_name), so the home gallery and the camera flow have pictures to find.
 */
package com.anjlab.p2o.shared.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FakeMediaProvider extends ContentProvider {

	public static final List<ContentValues> rows = new ArrayList<>();

	/**
	 * rows is static, so this clears data left by any earlier test before registering the provider
	 * under the media authority.
	 */
	public static void install() {
		rows.clear();
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
	}

	/** Adds a "Camera" bucket image at the given path and returns its row's URI. */
	public static Uri addCameraImage(String path) {
		ContentValues cv = new ContentValues();
		cv.put(Media.BUCKET_DISPLAY_NAME, "Camera");
		cv.put(Media.DATA, path);
		return new FakeMediaProvider().insert(Media.EXTERNAL_CONTENT_URI, cv);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Rows are walked from last to first, so the newest comes first: ids 1, 2, 3 come back as
		// 3, 2, 1.
		for (int i = rows.size() - 1; i >= 0; i--) {
			ContentValues row = rows.get(i);
			// The selection text is ignored. Only args[0] is compared with the bucket name, and
			// null args return every row.
			if (args == null || args[0].equals(row.getAsString(Media.BUCKET_DISPLAY_NAME))) {
				Object[] values = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// A requested column that the row lacks is returned as null.
					values[c] = row.get(projection[c]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new id is the last row's id plus one. After deleting row 2 from rows 1 and 2, the
		// next insert gets id 2 again.
		long id = rows.isEmpty() ? 1 : rows.get(rows.size() - 1).getAsLong(Media._ID) + 1;
		// The caller's values are copied before _ID is added, so the caller's object is not
		// changed.
		ContentValues row = new ContentValues(values);
		row.put(Media._ID, id);
		rows.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		long id = ContentUris.parseId(uri);
		for (ContentValues row : rows) {
			if (row.getAsLong(Media._ID) == id
					&& (args == null || args[0].equals(row.getAsString(Media.BUCKET_DISPLAY_NAME)))) {
				// The method returns right after remove, so the loop never continues over a list
				// it has changed, which would throw ConcurrentModificationException.
				rows.remove(row);
				return 1;
			}
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
