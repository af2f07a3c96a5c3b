/*
 * Holds static helpers shared by the activities: store and licence calls, device and network
 * checks, and image loading. A single MarketPlace, set once through init, answers the
 * limited-version, store, statistics and licence calls, so init must run before any of them. The
 * image path goes like this: decodeStream or parseBitmap reads the image size first, then decodes
 * at a power-of-two sample size. decodeStream can also rotate the image and stamp a watermark.
 * getCameraPhotoOrientation turns the EXIF orientation into degrees for that rotation, and
 * bitmapToBinaryData packs a bitmap as JPEG bytes.
 */
package com.anjlab.p2o.shared;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.anjlab.android.fx.UITools;
import com.anjlab.p2o.api.BinaryData;
import com.anjlab.p2o.shared.components.Statistics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	public static final String CAMERA_PICTURE = "EXTRA_CAMERA_PICTURE";
	public static final String REFERRER_INTERNAL = "EXTRA_REFERRER_INTERNAL";

	/**
	 * Left null until init runs; every method that delegates to it throws NullPointerException
	 * before then.
	 */
	static MarketPlace market;
	
	public static void init(MarketPlace mp) {
		market = mp;
	}
	
	public static boolean isLimitedVersion() {
		return market.isLimitedVersion();
	}
	
	public static void openApplicationMarket(Context ctx, boolean showDeveloperAccount) {
		market.openApplicationMarket(ctx, showDeveloperAccount);
	}

	public static boolean isTablet(Context activityContext) {
		// The masked size class must be SCREENLAYOUT_SIZE_XLARGE before density is even looked
		// at.
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics(); 
			
			WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			
			// An extra-large screen counts as a tablet only at one of these five exact densities;
			// any other value, including any density not listed here, returns false.
			if (   metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
				|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
				|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
				|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
				|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}

	public static Statistics getStatistics() {
		return market.getStatistics();
	}
	
	public static boolean checkInternetAvailability(final Context ctx) {
		boolean inet = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo inf = cm.getActiveNetworkInfo();
			// If the active network is null, any network that is connected or connecting still
			// counts as online.
			if (inf == null) {
				// no active network reported: look through all networks
				NetworkInfo[] all = cm.getAllNetworkInfo();
				for (int i = 0; i < all.length; i++) {
					if (all[i].isConnectedOrConnecting()) {
						inet = true;
						break;
					}
				}
			} else {
				inet = inf.isConnectedOrConnecting();
			}
		} catch (Exception e) {
	    	Log.e("p2o", "checkInternetAvailability:" + e.toString());
	    }
		// The toast is a side effect of every negative answer, so callers should not show their
		// own.
		if (!inet) {
			UITools.showToastMessage(ctx, R.string.connection_error, R.drawable.icon_error);
		}
		return inet;
	}

	public static boolean isConnectedOver3G(Context ctx) {
	    try {
	    	ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo inf = cm.getActiveNetworkInfo();
		    if (inf != null) {
			    if (inf.isAvailable()) {
			    	// Returns true for any available network whose type name is "mobile", compared
			    	// in lower case; it does not check the generation.
			    	if (inf.getTypeName().toLowerCase().equals("mobile")) {
			    		return true;
			    	}
			    }
		    }
	    } catch (Exception e) {
	    	Log.e("p2o", "isConnectedOver3G:" + e.toString());
	    }
	    return false;
	}
	

	public static void checkLicence(Activity ctx) {
		market.checkLicence(ctx);
	}

	public static Bitmap rotateBitmap(Bitmap takeBmp, float degrees) {
		Matrix matrix = new Matrix();
		// Rotates about the centre. Because createBitmap fits the transformed bounds, a 90 or 270
		// degree turn swaps width and height.
		matrix.setRotate(degrees, takeBmp.getWidth()/2, takeBmp.getHeight()/2);
		return Bitmap.createBitmap(takeBmp, 0, 0, takeBmp.getWidth(), takeBmp.getHeight(), matrix, true);
	}
	
	private static InputStream getInputStreamFromUri(ContentResolver contentResolver, Uri imageUri) throws FileNotFoundException {
		// URIs that start with "file" are opened directly after the "file:/" prefix is removed;
		// every other scheme goes through the ContentResolver.
		boolean isFileUri = imageUri.toString().startsWith("file");
		return (isFileUri 
				? new FileInputStream(imageUri.toString().replace("file:/", "")) 
				: contentResolver.openInputStream(imageUri));
	}
	
	/**
	 * Returns null on any failure, including a malformed newSize such as "800xabc"; the failure is
	 * reported to statistics and not thrown.
	 */
	public static Bitmap decodeStream(ContentResolver contentResolver, 
			Uri imageUri, 
			String newSize, 
			Bitmap rawWatermark, 
			float rotationAngle) {
		
		try {
			//Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // This first pass reads only outWidth and outHeight and does not build pixels. It uses
	        // up the stream, so a second stream is opened for the real decode.
	        o.inJustDecodeBounds = true;
	
			InputStream is = getInputStreamFromUri(contentResolver, imageUri);
			
			BitmapFactory.decodeStream(is, null, o);
			is.close();
	
			//Find the correct scale value. It should be the power of 2.
			int REQUIRED_SIZE = 1024;
	        // A newSize of "800x600" sets the target to 800. Without an "x" the default of 1024
	        // stays.
	        if (newSize != null && newSize.length() > 0 && newSize.contains("x")) {
				String[] sizes = newSize.split("x");
				int newWidth = Integer.parseInt(sizes[0]);
				int newHeight = Integer.parseInt(sizes[1]);
				REQUIRED_SIZE = Math.max(newWidth, newHeight);
	        }

	        int width_tmp = o.outWidth;
	        int height_tmp = o.outHeight;
	        int scale = 1;
	        // Halving goes on only while both sides reach the target. For 3264x2448 and a target
	        // of 1024: 1632x1224 at scale 2, then 816x612 at scale 4, where it stops. The shorter
	        // side can end up below the target.
	        while (true) {
	            if (width_tmp >= REQUIRED_SIZE
	               && height_tmp >= REQUIRED_SIZE) {
	                width_tmp /= 2;
	                height_tmp /= 2;
	                scale *= 2;
	            } else {
	                break;
	            }
	        }
	
	        //Decode image
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	
			is = getInputStreamFromUri(contentResolver, imageUri);
			
			Bitmap result = BitmapFactory.decodeStream(is, null, o2);
			is.close();
	
			// Angles within one degree of zero are skipped, to avoid a needless copy. The source
			// bitmap is recycled once the rotated copy exists.
			if (Math.abs(rotationAngle) > 1) {
				Bitmap rotatedBitmap = rotateBitmap(result, rotationAngle);
				result.recycle();
				result = rotatedBitmap;
			}
	        
	        if (rawWatermark != null) {
	        	int ratio = 11;
	        	float defaultHeight = 36;
	        	
	        	// The watermark height is one eleventh of the photo height, in integer division,
	        	// but never under 36 px. A 792 px photo gives 72, while a 300 px photo gives 27,
	        	// which is raised to 36.
	        	float ws = result.getHeight() / ratio;
	        	if (ws < defaultHeight) {
	        		ws = defaultHeight;
	        	}
	        	
	        	// If the stamp is 48 px tall and the target is 72, the stamp is scaled by 1.5 both
	        	// ways.
	        	float scaleH = ws / rawWatermark.getHeight();
	        	
	        	Matrix matrix = new Matrix();
	        	matrix.postScale(scaleH, scaleH);
	
	        	// Canvas needs a mutable bitmap, so the photo is copied into a mutable RGB_565
	        	// bitmap, which has no alpha channel. The original is recycled only after the
	        	// copy.
	        	Bitmap bitmap = result.copy(Bitmap.Config.RGB_565, true);
	    		Canvas canvas = new Canvas(bitmap);
	    		result.recycle();
	        	Bitmap watermark = Bitmap.createBitmap(rawWatermark, 0, 0, rawWatermark.getWidth(), rawWatermark.getHeight(), matrix, true);
	    		// The scaled stamp is drawn flush with the bottom-left corner.
	    		canvas.drawBitmap(watermark, 0, bitmap.getHeight() - watermark.getHeight(), null);
	    		if (watermark != rawWatermark) {
	    			watermark.recycle();
	    		}
	        	result = bitmap;
	        }

	        return result;
		} catch (Exception e) {
			getStatistics().trackCustomError("Utils.decodeBitmap", e.toString());
		}
		return null;
	}
	
	public static BinaryData bitmapToBinaryData(Bitmap bmp) {
		BinaryData data = new BinaryData();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Compresses at JPEG quality 100. Closing a ByteArrayOutputStream frees nothing, so the
		// catch is only there because close declares IOException.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		data.rawBytes = stream.toByteArray(); 
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Uses the same power-of-two search as decodeStream, with the target as the larger of width
	 * and height. There is no rotation or watermark, and the result is whatever decodeFile
	 * returns.
	 */
	public static Bitmap parseBitmap(String fileName, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, o);

		//Find the correct scale value. It should be the power of 2.
		int REQUIRED_SIZE = Math.max(width, height);
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp >= REQUIRED_SIZE
               && height_tmp >= REQUIRED_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            } else {
                break;
            }
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

		return BitmapFactory.decodeFile(fileName, o2);
	}


    public static int getCameraPhotoOrientation(String imagePath){
        int rotate = 0;
        try {
            // Removes the six characters of "file:/" so ExifInterface gets a plain path.
            if (imagePath.startsWith("file:/")) {
                imagePath = imagePath.substring(6);
            }
            File imageFile = new File(imagePath); 
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees. Normal, flipped, transposed and
            // unreadable files all give 0, as does any exception.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                	rotate = 90;
                    break;
            }
            Log.d("EXIF", "Exif orientation: " + orientation);
        } catch (Exception e) {
        	Log.e("EXIF", e.toString());
        }

        return rotate;
    }
    
    public static String getNewOutputImageFileName(String suffix) {
    	String path = Environment.getExternalStorageDirectory() + "/media/images/";
    	File saveDir = new File(path);
    	if (!saveDir.exists()) {
    		saveDir.mkdirs();
    	}
    	// The name is img_ plus the current milliseconds plus the suffix. Two calls with the same
    	// suffix in the same millisecond return the same name.
    	return String.format("%simg_%d%s.jpg", path, System.currentTimeMillis(), suffix);
    }
}
