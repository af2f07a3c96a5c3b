/*
 * Hands a picture to the system's image editing (ACTION_EDIT) for the result that ShareActivity
 * waits for.
 */
package com.anjlab.p2o.shared;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class ImageEditor {

	public static final int REQUEST_CODE = 124747;

	public static boolean isFeatureSupported() {
		// No Context reaches here to ask the package manager for an editor, so the platform
		// version decides: the system gallery edits images on ACTION_EDIT from Android 4.0 on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static void start(Activity activity, Uri imageUri) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setDataAndType(imageUri, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
