/*
 * Tests of taking a photo and picking one from the gallery on the home screen.
 */
package com.anjlab.p2o.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomePictureTest {

	HomeActivity home;
	ShadowActivity shadow;

	/**
	 * On the first call this builds home over a single camera picture with id 1. Stale recorded
	 * activities are cleared before each click, so the returned intent comes from that click.
	 */
	Intent click(int id) {
		if (home == null) {
			FakeMediaProvider.install();
			FakeMediaProvider.addCameraImage("/DCIM/old.jpg");
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			shadow = shadowOf(home);
		}
		shadow.clearNextStartedActivities();
		home.findViewById(id).performClick();
		return shadow.getNextStartedActivity();
	}

	void assertShared(String extra, Uri picture) {
		Intent share = shadow.getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(picture, share.getParcelableExtra(extra));
	}

	@Test
	public void cameraPhotoGoesToShareAndCancelDeletesItsRow() {
		Intent capture = click(R.id.cameraButton);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The click inserts a new row for the camera's output, and it gets id 2 because the
		// existing picture holds id 1.
		assertEquals(Uri.parse("content://media/external/images/media/2"),
				capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// the camera app saves the photo into the row it was given
		FakeMediaProvider.rows.get(1).put(Media.DATA, "/DCIM/new.jpg");
		// On RESULT_OK the activity shares the row's stored path as a file URI.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		assertShared(Utils.CAMERA_PICTURE, Uri.parse("file:///DCIM/new.jpg"));

		// The cancelled capture's row (id 3) is deleted, leaving the two earlier rows, and nothing
		// is shared.
		shadow.receiveResult(click(R.id.cameraButton), Activity.RESULT_CANCELED, null);
		assertEquals(2, FakeMediaProvider.rows.size());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void galleryPickGoesToShareAsStream() {
		Intent pick = click(R.id.galeryButton);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// The picked content URI is forwarded unchanged as EXTRA_STREAM rather than under
		// CAMERA_PICTURE.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertShared(Intent.EXTRA_STREAM, picked);
	}
}
