/*
 * Checks that ShareActivity's edit button hands the shared picture to the system editor, and that
 * the edited picture it gets back replaces the first shared image and starts an upload. The test
 * writes small JPEG files in a temporary folder for the shared and the edited picture. It keeps
 * Robolectric's ActivityController so that it can destroy the activity at the end.
 */
package com.anjlab.p2o.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.anjlab.p2o.shared.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityEditTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Uri jpeg(String name) throws Exception {
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8x8 bitmap compressed as JPEG at quality 90 gives a real, decodable picture file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	@Test
	public void editButtonStartsTheEditorAndTheEditedImageGoesOnToUpload() throws Exception {
		Uri picture = jpeg("p.jpg");
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, picture)).setup();
		ShareActivity share = controller.get();

		share.findViewById(R.id.editButton).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(share).getNextStartedActivityForResult();
		// 124747 is ImageEditor.REQUEST_CODE, which ShareActivity checks when the result comes
		// back.
		assertEquals(124747, editor.requestCode);
		assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
		assertEquals(picture, editor.intent.getData());
		assertEquals("image/*", editor.intent.getType());

		Uri edited = jpeg("e.jpg");
		// receiveResult delivers the edited URI to the activity's result handling, as if the
		// editor had returned it.
		shadowOf(share).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().setData(edited));
		assertEquals(edited, share.imageUris[0]);
		// Taking the edited picture goes straight on to uploading, and the progress HUD is the
		// latest dialog.
		assertTrue(share.uploading);
		Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud instanceof ProgressDialog && hud.isShowing());
		controller.destroy(); // closes the HUD, which would outlive this test
	}
}
