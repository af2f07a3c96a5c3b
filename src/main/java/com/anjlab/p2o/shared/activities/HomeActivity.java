/*
 * Shows the photos in the device's "Camera" bucket in a 3D view pager and sends a chosen photo to
 * ShareActivity. Each onResume queries MediaStore into a new CameraImagesAdapter, which holds
 * parallel id and path lists, and each page then loads a scaled, rotated preview in the background
 * through LoadPreviewImageTask. The upload button or a long press sends the current page's path.
 * The camera button first inserts an empty MediaStore row and launches capture with that URI as
 * output; on success the result forwards the newest camera image, and on cancel it deletes the
 * row. The static cameraPictureUri links launching the capture to handling its result, and it is
 * saved and restored with instance state. onPause records the current page so the next onResume
 * can return to it.
 */
package com.anjlab.p2o.shared.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.anjlab.android.fx.UITools;
import com.anjlab.android.fx.ValidationTools;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.SafeAsyncTask;
import com.anjlab.p2o.shared.UIEvents;
import com.anjlab.p2o.shared.Utils;

import de.obvitix.android.widgets.ViewPager3D;

import java.util.ArrayList;

public class HomeActivity extends BaseMenuActivity
{
	/**
	 * Bundle key under which the pending capture URI is saved and restored.
	 */
	static final String CAMERA_IMAGE_URI_KEY = "camera_picture_uri";
	/**
	 * Set by takecameraPicture, then read and cleared in onActivityResult; being static, it is
	 * shared by every instance of this activity.
	 */
	static Uri cameraPictureUri;
	
	/**
	 * Assigned in onCreate; the adapter constructor reads it, so an adapter can only be built
	 * after onCreate, as onResume does.
	 */
	Display display;
	
    /* Gallery menu */

	ViewPager3D viewPager;
    /**
     * Replaced with a freshly queried adapter on every onResume.
     */
    CameraImagesAdapter galleryAdapter;
    /**
     * Makes the empty-gallery dialog in onResume appear at most once per activity instance.
     */
    boolean noPicsDialogShowed = false;
    /**
     * -1 means there is no page position to restore.
     */
    int lastDisplayedImageIndex = -1;
	
    /**
     * Request codes that tell camera results from gallery results in onActivityResult.
     */
    static final int REQUEST_CODE_CAMERA = 2435;
    static final int REQUEST_CODE_GALERY = 4378;

    /**
     * Returns only images whose bucket is "Camera", newest first by _ID. The caller closes the
     * cursor once it has read it.
     */
    private Cursor getCameraImagesCursor( )
    {
        String[] CONTENT_PROJECTION =
        {
            Media._ID, 
            Media.DATA, 
        };

        // The "?" placeholder is bound to selectionArgs, so only rows whose bucket name equals
        // "Camera" match.
        final String CONTENT_SELECTION = Media.BUCKET_DISPLAY_NAME + " = ?";
        final String[] selectionArgs = { "Camera" };

        // Newest first
        final String CONTENT_ORDER = Media._ID + " DESC";

        // The query can return null; both callers check for that before reading.
        return getContentResolver().query(Media.EXTERNAL_CONTENT_URI, CONTENT_PROJECTION, CONTENT_SELECTION, selectionArgs, CONTENT_ORDER);
    }
    
    public class CameraImagesAdapter extends PagerAdapter {

        /**
         * Parallel lists: index i in each describes the same row, in newest-first query order, so
         * a pager position indexes both directly.
         */
        ArrayList<Long> imageIds = new ArrayList<Long>();
        ArrayList<String> imagePaths = new ArrayList<String>();
        
        int imgWidth;
        int imgHeight;
        
        public String getImagePathAt(int position) 
    	{
        	return imagePaths.get(position);
    	}
        
        public CameraImagesAdapter() {
        	
        	// Previews are decoded at about two thirds of the screen size; for example, 720x1280
        	// gives 475x844 after truncation.
        	imgWidth = (int)(display.getWidth() * 0.66);
        	imgHeight = (int)(display.getHeight() * 0.66);
        	
            Cursor imageCursor = getCameraImagesCursor( );
            // A null cursor leaves both lists empty, so getCount returns 0.
            while ( imageCursor != null &&  imageCursor.moveToNext() )
            {
                int idIndex = imageCursor.getColumnIndex( Media._ID );
                int pathIndex = imageCursor.getColumnIndex( Media.DATA );

                long id = imageCursor.getLong( idIndex );
                String path  = imageCursor.getString( pathIndex );
                
                imageIds.add(id);
                imagePaths.add(path);
            }
            if (imageCursor != null) {
                imageCursor.close();
            }
        }

        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {

    		// Inflated without attaching, because the view is added to the pager at index 0 just
    		// below.
    		View v = getLayoutInflater().inflate(R.layout.home_picture_item, (ViewPager) collection, false);
                
        	// A long press uploads the page the pager reports as current, which is not necessarily
        	// the page this view belongs to.
        	v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					uploadCurrenlyDisplayedPicture();
					return true;
				}});
        	
            ((ViewPager) collection).addView(v, 0);
            // A new preview task runs on every instantiation, so a page that is destroyed and
            // recreated decodes its image again.
            new LoadPreviewImageTask(v, imgWidth, imgHeight).execute(imagePaths.get(position));
            
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == object;
        }
    }
    
	class LoadPreviewImageTask extends SafeAsyncTask<String, Void, Bitmap>
	{
		View parentView;
		int imgWidth;
		int imgHeight;
		
		public LoadPreviewImageTask(View view, int imgWidth, int imgHeight) 
		{
			this.parentView = view;
			this.imgWidth = imgWidth;
			this.imgHeight = imgHeight;
		}
		
		@Override
		protected Bitmap doSafeInBackground(String... params) 
		{	
			// The value is a filesystem path taken from imagePaths.
			String url = params[0];
			
			Bitmap bm = Utils.parseBitmap(url, imgWidth, imgHeight);

			// When the angle is nonzero, a rotated copy replaces the decoded bitmap, and the first
			// bitmap is recycled to release its pixel memory.
			int rotationAngle = Utils.getCameraPhotoOrientation(url);
			
			if (rotationAngle != 0) 
			{
				Bitmap rotatedBitmap = Utils.rotateBitmap(bm, rotationAngle);
				
				//free old bitmap
				bm.recycle();
				bm = rotatedBitmap;
			}			
			
			return bm;
		}
	
		/**
		 * true shows the progress bar and placeholder background and hides the image; false does
		 * the opposite.
		 */
		private void setProgressState(boolean working) 
		{
			parentView.findViewById(R.id.progressBar).setVisibility(
					working ? View.VISIBLE : View.INVISIBLE);
	
			parentView.findViewById(R.id.tempBackground).setVisibility(
					working ? View.VISIBLE : View.INVISIBLE);
	
			parentView.findViewById(R.id.imageView).setVisibility(
					working ? View.INVISIBLE : View.VISIBLE);
		}
		
		@Override
		protected void onSafePreExecute() {
			setProgressState(true);
		}
	
		@Override
		protected void onSafePostExecute(Bitmap result) 
		{
			// When the result is null, the progress state is left visible and no image is shown.
			if (result != null) 
			{
				((ImageView) parentView.findViewById(R.id.imageView))
				.setImageBitmap(result);
				
				setProgressState(false);
			}
		}
	}
    
    @Override
    public int getMainLayoutId() {
    	return R.layout.home_main;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		
		viewPager = (ViewPager3D) findViewById(R.id.view_pager);
		viewPager.setAnimateAlpha(false);
		
        // All three buttons route to onClick below.
        UITools.setOnClickListener(this, R.id.cameraButton);
        UITools.setOnClickListener(this, R.id.galeryButton);
        UITools.setOnClickListener(this, R.id.uploadButton);
	}
	
	/**
	 * The empty row inserted into the "Camera" bucket gives the capture app a target URI; if the
	 * insert throws, a toast is shown and no capture is launched.
	 */
	private void takecameraPicture()
	{
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
        ContentValues cv = new ContentValues();
        cv.put(Media.BUCKET_DISPLAY_NAME, "Camera");
		
        try {
        	cameraPictureUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, cv);
        } catch (Exception e) {
        	UITools.showToastMessage(this, getString(R.string.home_msg_camera_cant_create_file), R.drawable.icon_error);
        	return;
        }
        
		i.putExtra(MediaStore.EXTRA_OUTPUT, cameraPictureUri);
		
		try {
			startActivityForResult(i, REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			UITools.showToastMessage(this, getString(R.string.home_msg_no_camera), R.drawable.icon_error);
		}
	}
	
	private void pickFromGallery()
	{
		try 
		{
			// Tries external storage first and falls back to internal storage only if no activity
			// handles the pick; if the fallback fails too, an error toast is shown.
			Intent getPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			
			startActivityForResult(getPicture, REQUEST_CODE_GALERY);			
		} 
		catch (ActivityNotFoundException e1)
		{
			try 
			{
				Intent getPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI );			
				
				startActivityForResult(getPicture, REQUEST_CODE_GALERY);
				
			} catch (Exception e) {
				UITools.showToastMessage(this, getString(R.string.home_msg_no_galery), R.drawable.icon_error);
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		if (id == R.id.cameraButton)
		{
			takecameraPicture();
		}
		else if (id == R.id.galeryButton)
		{
			pickFromGallery();
		}
		else if (id == R.id.uploadButton)
		{
			uploadCurrenlyDisplayedPicture();
		} else {
			// Any other view is passed to the base menu activity.
			super.onClick(v);
		}
	}

	/**
	 * Lets the user take a photo or pick one from the gallery; the final argument is passed
	 * through to UITools.
	 */
	private void showNoPicturesTakedDialog() 
	{
		UITools.showAlertDialog(
			this, 
			R.string.dlg_alert_title, 
			R.string.home_msg_no_pictures,
			R.drawable.icon_small,
			R.string.home_msg_no_pictures_btn_camera,
			R.string.home_msg_no_pictures_btn_gallery,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					takecameraPicture();
				}}, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pickFromGallery();
				}}, 
			true);
	}

	private void uploadCurrenlyDisplayedPicture() 
	{
		// The pager's current index maps straight into the adapter's path list.
		if (galleryAdapter.getCount() > 0) 
		{
			uploadSinglePicture(galleryAdapter.getImagePathAt(viewPager.getCurrentItem()));
		} 
		else 
		{
			//No pictures taken
			showNoPicturesTakedDialog();
		}
	}
	
	private void checkAndShowNoPicsLabel() 
	{
		View v = findViewById(R.id.noPicturesTextView);
		
		// The label is brought to the front so it draws above the pager.
		if (galleryAdapter.getCount() == 0)
		{
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
		}
		else
		{
			v.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		Utils.getStatistics().trackActivityView(this);
		
		// The adapter is rebuilt on each resume, so photos added while the activity was paused
		// show up.
		galleryAdapter = new CameraImagesAdapter();
		
        viewPager.setAdapter(galleryAdapter);
        
        if (lastDisplayedImageIndex > -1)
        {
        	viewPager.setCurrentItem(lastDisplayedImageIndex);
        }
		
	    // With no photos the dialog is shown only the first time; whenever photos exist, the
	    // change-history check runs instead.
	    if (galleryAdapter.getCount() == 0 && !noPicsDialogShowed) 
	    {
	    	showNoPicturesTakedDialog();
	    	
	    	noPicsDialogShowed = true;
	    } 
	    else 
	    {
	    	UIRoutines.showChangeHistoryDialog(this);
	    }
	    
	    checkAndShowNoPicsLabel();
	}
	
	@Override
	protected void onPause() 
	{
        // A position is saved only when there are photos; otherwise the value resets so nothing is
        // restored.
        if (galleryAdapter.getCount() > 0)
        {
        	lastDisplayedImageIndex = viewPager.getCurrentItem();
        }
        else
        {
        	lastDisplayedImageIndex = -1;
        }
        
        super.onPause();
	}
	
    /**
     * Returns the path of the first row of the newest-first query, meaning the highest _ID in the
     * "Camera" bucket, or null when there are no rows or no cursor.
     */
    private String getLastCameraImagePath()
    {
    	String result = null;
    	
		Cursor imageCursor = getCameraImagesCursor();
		
		if (imageCursor != null && imageCursor.moveToFirst())
		{
			result = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		if (imageCursor != null) {
			imageCursor.close();
		}
		
		return result;
    }
    
    private void uploadSinglePicture(String path)
    {
		// Nothing is started for a path that ValidationTools treats as empty.
		if (!ValidationTools.isEmptyString(path))
		{
	        Intent uploadIntent = new Intent(HomeActivity.this, ShareActivity.class);
	        uploadIntent.setAction(Intent.ACTION_SEND);
	        // The camera path goes out as a file URI under Utils.CAMERA_PICTURE, whereas gallery
	        // picks use EXTRA_STREAM.
	        uploadIntent.putExtra(Utils.CAMERA_PICTURE, Uri.parse("file://" + path));
	        uploadIntent.putExtra(Utils.REFERRER_INTERNAL, true);
	        startActivity(uploadIntent);
		}
    }
        
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// UIEvents gets the first chance at the result; when it handles it, nothing below runs and
		// cameraPictureUri is left as it is.
		if (!UIEvents.handleOnActivityResult(requestCode, resultCode, data))
		{

			if (resultCode == RESULT_OK)
			{

				if (requestCode == REQUEST_CODE_CAMERA)
				{

					// forget the remembered gallery position
					lastDisplayedImageIndex = -1;

					// notify observers about the new picture
					if (cameraPictureUri != null)
					{
						getContentResolver().notifyChange(cameraPictureUri, null);
					}

					// Uploads the newest image in the camera bucket, found by a fresh query rather
					// than through cameraPictureUri.
					uploadSinglePicture(getLastCameraImagePath());
				}

				if (requestCode == REQUEST_CODE_GALERY)
				{

					Intent uploadIntent = new Intent(HomeActivity.this, ShareActivity.class);
					uploadIntent.setAction(Intent.ACTION_SEND);
					// The content URI of the picked item is forwarded as it is.
					uploadIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
					uploadIntent.putExtra(Utils.REFERRER_INTERNAL, true);
					startActivity(uploadIntent);
				}

			}// discard the entry created for the cancelled picture
			else if (requestCode == REQUEST_CODE_CAMERA && cameraPictureUri != null)
			{
				final String CONTENT_SELECTION = Media.BUCKET_DISPLAY_NAME + " = ?";
				final String[] selectionArgs =
				{
					"Camera"
				};
				// The bucket selection limits the delete to the row when it is still in the
				// "Camera" bucket.
				getContentResolver().delete(cameraPictureUri, CONTENT_SELECTION, selectionArgs);
			}
			
			// Cleared after every result that UIEvents did not handle, including gallery results.
			cameraPictureUri = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Keeps the pending capture URI through activity recreation so onActivityResult can still
		// use it.
		outState.putParcelable(CAMERA_IMAGE_URI_KEY, cameraPictureUri);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		cameraPictureUri = savedInstanceState.getParcelable(CAMERA_IMAGE_URI_KEY);
		
		super.onRestoreInstanceState(savedInstanceState);
	}
}
