/*
 * Drives the screen that uploads pictures shared from the gallery or the camera, from preview to
 * the final upload result. A single picture gets a description dialog and waits for the upload
 * button; several pictures skip the dialog and go straight to login. Login and album loading run
 * through ApiInterface with this activity as handler, so control comes back through onLogin and
 * onListAlbums, then through the album dialogs to runUploadService. UploadService reports back
 * with broadcasts that onUploadServiceMessage turns into HUD text, previews, toasts and the final
 * UIState. The fields imageUris, description, selectedAlbum, uploading and currentUploadIndex
 * carry the state between these steps.
 */
package com.anjlab.p2o.shared.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.anjlab.android.fx.AppTools;
import com.anjlab.android.fx.ProgressHUD;
import com.anjlab.android.fx.UITools;
import com.anjlab.p2o.api.Album;
import com.anjlab.p2o.api.ApiInterface;
import com.anjlab.p2o.api.ApiInterfaceHandler;
import com.anjlab.p2o.shared.ImageEditor;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.SafeAsyncTask;
import com.anjlab.p2o.shared.Settings;
import com.anjlab.p2o.shared.UIEvents;
import com.anjlab.p2o.shared.UploadService;
import com.anjlab.p2o.shared.Utils;
import com.anjlab.p2o.shared.components.CarrierStrengthListener;
import com.anjlab.p2o.shared.components.RateReminder;
import com.anjlab.p2o.shared.components.WebGroupReminder;
import com.anjlab.p2o.shared.data.AlbumsListAdapter;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseMenuActivity implements ApiInterfaceHandler {
    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; only the description and the
     * chosen album are kept across recreation, while imageUris is rebuilt from the launching
     * intent in onCreate.
     */
    private static final String ALBUM_KEY = "Selected_album";
    private static final String DESC_KEY = "Typed_description";

    /**
     * Each state sets the look of the action buttons in setCurrentState, and onClick reads it to
     * decide what the upload button does; None is only the starting value, so the first switch to
     * Launch is never skipped as a repeat.
     */
    private enum UIState {
        None, Launch, Ready, FailedRetry, Succeded
    }

    UIState currentState = UIState.None;

    /**
     * One element for a single shared picture, a camera picture or an edited picture, several for
     * a multiple share; element 0 is the picture shown by showPreviewImage.
     */
    Uri[] imageUris;
    /**
     * A "WxH" bound handed to Utils.decodeStream for every preview; showPreviewImage sets it
     * before it starts the first preview task.
     */
    String previewResizeMask;
    /**
     * Never changed in this class, so the service always gets 0 as PictureAngle from here.
     */
    float pictureAngle = 0.0f;
    String description;
    /**
     * While true, the back key is ignored; it is cleared on login failure, album list failure, a
     * cancelled album list and when the service sends its result.
     */
    boolean uploading = false;
    Album selectedAlbum = null;
    /**
     * Server albums with two entries added in front by onListAlbums, so dialog positions match
     * list indexes.
     */
    ArrayList<Album> albums;
    /**
     * Last ProgressValue sent by the service, -1 until the first progress broadcast.
     */
    int currentUploadIndex = -1;
    /**
     * Keeps loadNextPreviewImage from starting a second progress preview task while one is still
     * decoding.
     */
    boolean loadingUploadPreview = false;
    /**
     * Registered in onCreate for three upload actions and unregistered in onDestroy, so service
     * broadcasts reach this activity for its whole life.
     */
    BroadcastReceiver uploadHandler = null;

    /**
     * Signal listener read by tryUpload; it listens between onResume and onPause and is stopped
     * once an upload starts.
     */
    CarrierStrengthListener csl;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The close, upload and edit buttons are routed to this activity's onClick.
        UITools.setOnClickListener(this, R.id.closeButton);
        UITools.setOnClickListener(this, R.id.uploadButton);
        UITools.setOnClickListener(this, R.id.editButton);

        // Sets the button images and labels before the picture is known; the edit button becomes a
        // settings button when the editor is not supported.
        setCurrentState(UIState.Launch);
        
        csl = new CarrierStrengthListener(this);
        csl.startListening();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        Utils.getStatistics().startNewSession(this);

        // Receiver is registered before the intent is checked, so even the finish() path below
        // registers it, and onDestroy can always unregister it.
        uploadHandler = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onUploadServiceMessage(context, intent);
            }
        };

        registerReceiver(uploadHandler, new IntentFilter(
                "com.anjlab.p2o.shared.upload.PROGRESS"));
        registerReceiver(uploadHandler, new IntentFilter(
                "com.anjlab.p2o.shared.upload.RESULT"));
        registerReceiver(uploadHandler, new IntentFilter(
                "com.anjlab.p2o.shared.upload.ALBUM_CREATED"));

        // Needs both extras and a network connection; no extras, no connection, another action, or
        // ACTION_SEND without either known key all fall through to finish().
        if (extras != null && Utils.checkInternetAvailability(this)) {
            if (Intent.ACTION_SEND.equals(action)) {
                // Single picture from the gallery: show it, then ask for a description; the upload
                // itself waits for the upload button once the state is Ready.
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    Utils.getStatistics().trackUploadAttempt("From gallery single picture");
                    imageUris = new Uri[] { extras
                            .getParcelable(Intent.EXTRA_STREAM) };
                    showPreviewImage();
                    typeDescriptionAndUpload();
                    return;
                } else if (extras.containsKey(Utils.CAMERA_PICTURE)) {
                    Utils.getStatistics().trackUploadAttempt("From camera");
                    imageUris = new Uri[] { extras
                            .getParcelable(Utils.CAMERA_PICTURE) };
                    showPreviewImage();
                    typeDescriptionAndUpload();
                    return;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                List<Parcelable> uris = extras
                        .getParcelableArrayList(Intent.EXTRA_STREAM);

                Utils.getStatistics().trackUploadAttempt("From gallery multiple pictures", uris.size());

                uploading = true;
                imageUris = uris.toArray(new Uri[0]);

                showPreviewImage();

                if (UIRoutines.checkValidSettings(this)) {
                    logIn();
                }

                return;
            }
        }

        finish();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.sharing_main;
    }

    public void onClick(View v) {
        int id = v.getId();

        // The upload button changes meaning with the state: FailedRetry sends the same pictures to
        // the service again with the album already chosen, Succeded closes the screen, any other
        // state starts a new upload through tryUpload.
        if (id == R.id.closeButton) {
            finish();
        } else if (id == R.id.editButton) {
            // When the editor is unsupported the edit button opens settings, matching the gear
            // image set for Launch.
            if (ImageEditor.isFeatureSupported()) {
                launchImageEditor();
            } else {
                showSettings(false);
            }
        } else if (id == R.id.uploadButton) {
            if (currentState == UIState.FailedRetry) {
                doUploadSinglePicture(true);
            } else if (currentState == UIState.Succeded) {
                // if we weren't started from inside the app
                if (!getIntent().hasExtra(
                        Utils.REFERRER_INTERNAL)) {
                    // replace this activity with Home
                    startActivity(new Intent(this, HomeActivity.class));
                }
                finish();
            } else {
                tryUpload(description);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Applies the look of a state only when it differs from the current one, so asking for the
     * same state twice does nothing; currentState is updated after the switch.
     */
    private void setCurrentState(UIState value) {
        if (value != currentState) {
            switch (value) {
            case Launch:
                if (!ImageEditor.isFeatureSupported()) {
                    UITools.getButton(this, R.id.editButton)
                            .setBackgroundResource(R.drawable.share_gear_button);
                    UITools.setText(this, R.id.editTextView,
                            R.string.settings_title);
                }
                UITools.getButton(this, R.id.uploadButton)
                        .setBackgroundResource(R.drawable.home_upload_button);
                UITools.setText(this, R.id.uploadTextView,
                        R.string.upload_process);
                UITools.getButton(this, R.id.closeButton)
                        .setBackgroundResource(R.drawable.share_close_button);
                UITools.setText(this, R.id.closeTextView, R.string.btn_cancel);
                break;
            case Ready:
                // An empty description, such as OK pressed on a blank field, hides the description
                // panel instead of showing blank text.
                UIRoutines.checkValidSettings(this);

                // Set description
                if (description == null || description.length() == 0) {
                    UITools.hide(this, R.id.descriptionPanel);
                } else {
                    UITools.setText(this, R.id.descriptionTextView, description);
                }
                break;
            case FailedRetry:
                // After a failure the edit panel is hidden and the upload button turns into a
                // retry button.
                UITools.hide(this, R.id.editPanel);

                UITools.getButton(this, R.id.uploadButton)
                        .setBackgroundResource(R.drawable.share_retry_button);
                UITools.setText(this, R.id.uploadTextView, R.string.btn_retry);

                break;
            case Succeded:
                // After success the upload button offers more uploads and the close button becomes
                // Done.
                UITools.hide(this, R.id.editPanel);

                UITools.getButton(this, R.id.uploadButton)
                        .setBackgroundResource(R.drawable.share_more_button);
                UITools.setText(this, R.id.uploadTextView,
                        R.string.upload_more);

                UITools.getButton(this, R.id.closeButton)
                        .setBackgroundResource(R.drawable.share_done_button);
                UITools.setText(this, R.id.closeTextView, R.string.btn_done);
                break;
            default:
                break;
            }

            currentState = value;
        }
    }

    /**
     * Runs on a background thread for both preview tasks; decodes the picture within
     * previewResizeMask, turned by the orientation Utils reads for the URI, with a watermark added
     * only in the limited version.
     */
    private Bitmap getPreviewBitmap(Uri uri) {
        Bitmap watermark = null;
        if (Utils.isLimitedVersion()) {
            watermark = BitmapFactory.decodeResource(getResources(),
                    R.drawable.watermark4);
        }
        int angle = Utils.getCameraPhotoOrientation(uri.toString());

        return Utils.decodeStream(getApplicationContext().getContentResolver(),
                uri, previewResizeMask, watermark, angle);
    }

    /**
     * Computes the preview bound from the screen size and decodes imageUris[0] in the background;
     * a 800x480 screen gives "800x480", while 1280x800 gives "1024x768" because any side over 1024
     * switches to that fixed bound.
     */
    private void showPreviewImage() {
        try {
            GestureImageView imageView = (GestureImageView) findViewById(R.id.previewImage);
            imageView.setImageDrawable(null);
            
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            int w = display.getWidth();
            int h = display.getHeight();

            previewResizeMask =

                    (w > 1024) || (h > 1024) ? "1024x768" : String.format(
                            "%dx%d", w, h);

            // Any exception here is only logged, so a failed preview does not stop the share flow
            // that follows.
            new LoadPreviewImageTask().execute(imageUris[0]);
        } catch (Exception e) {
            Log.e("p2o", e.toString());
        }
    }

    /**
     * Progress value n shows imageUris[n-1], so values above 1 start at the second picture; value
     * 1 would repeat imageUris[0], which showPreviewImage already shows. A value that arrives
     * while a decode runs is skipped.
     */
    private void loadNextPreviewImage() {
        if (currentUploadIndex > 1 && !loadingUploadPreview) {
            new LoadUploadProgressPreviewTask()
                    .execute(currentUploadIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so no progress HUD stays up after the activity is gone.
        ProgressHUD.dismiss();
        unregisterReceiver(uploadHandler);
        csl.stopListening();

        Utils.getStatistics().stopSession();

        super.onDestroy();
    }

    /**
     * OK stores the typed text in description and moves to Ready; the Cancel button and the back
     * key both end in cancelUpload, which closes the activity.
     */
    private void typeDescriptionAndUpload() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.upload_type_descr);
        alert.setIcon(R.drawable.icon_small);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(
                R.layout.picture_description_dialog, null);

        alert.setView(dialogView);

        alert.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UITools.hideKeyboard(ShareActivity.this, dialogView.findViewById(R.id.descriptionText));

                        description = UITools
                                .getEditText(dialogView, R.id.descriptionText)
                                .getText().toString();

                        setCurrentState(UIState.Ready);
                    }
                });

        alert.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelUpload();
                    }
                });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });

        alert.setCancelable(true);
        alert.show();
        
        // Called after show() so the description field is on screen when the keyboard opens.
        UITools.showKeyboard(this, dialogView.findViewById(R.id.descriptionText));
    }

    private void cancelUpload() {
        finish();
    }

    /**
     * The weak-signal warning appears only on 3G with a low signal and the weak_signal_warning
     * setting on (true by default); Go uploads anyway, the other button closes the activity.
     */
    private void tryUpload(final String descr) {

        if (Utils.isConnectedOver3G(this) && csl.is3GSignalLow() &&
            AppTools.getSettingsValueAsBool(this, "weak_signal_warning", true)) {
            
            UITools.showAlertDialog(this, R.string.msg_3g_low_carrier_title,
                    R.string.msg_3g_low_carrier_message,
                    R.drawable.icon_small, R.string.msg_3g_low_carrier_go, R.string.msg_3g_low_carrier_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doUploadSinglePicture(false);
                        }
                    }, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);
        } else {
            doUploadSinglePicture(false);
        }
    }

    /**
     * A retry skips login and album choice and reuses selectedAlbum and description; a first
     * attempt logs in and lets the user choose an album.
     */
    private void doUploadSinglePicture(boolean retry) {
        uploading = true;
        csl.stopListening();

        if (retry) {
            runUploadService();
        } else {
            logIn();
        }
    }

    /**
     * The HUD shown here stays up through album loading, which only changes its text, until
     * onListAlbums dismisses it.
     */
    private void logIn() {
        ProgressHUD.show(this, getString(R.string.upload_authorization));

        // Credentials come from Settings; the result arrives in onLogin.
        ApiInterface.getDefault().loginAsync(Settings.getLogin(this),
                Settings.getPassword(this), Settings.getOAuthToken(this), this);
    }

    /**
     * Needs selectedAlbum to be set; the description goes along only for a single picture.
     */
    private void runUploadService() {
        Intent i = new Intent(this, UploadService.class);
        i.putExtra("PictureUris", imageUris);
        if (imageUris.length == 1) {
            i.putExtra("PictureDescription", description);
        }
        i.putExtra("PictureAngle", pictureAngle);
        // A new private album is sent as its name with a "." in front, so a private album "Trip"
        // becomes ".Trip"; an existing album is sent by its ID, which is null for the added
        // private entry.
        if (selectedAlbum.isNew()) {
            i.putExtra("NewAlbumName", (selectedAlbum.IsPrivate ? "." : "") + selectedAlbum.Name);
        } else {
            i.putExtra("AlbumId", selectedAlbum.ID);
        }

        // This HUD stays up until the service's RESULT broadcast dismisses it.
        ProgressHUD.show(this, getString(R.string.upload_upload));

        startService(i);
    }

    private void loadAlbums() {
        // Changes the text of the HUD already shown by logIn instead of opening a new one; the
        // list arrives in onListAlbums.
        ProgressHUD.update(this, getString(R.string.upload_load_albums));
        ApiInterface.getDefault().getAlbumsAsync(100, this);
    }

    private void chooseAlbum() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.upload_album_list_title);

        builder.setAdapter(
                new AlbumsListAdapter(this, albums),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface,
                            int selectedItemId) {

                        // Dialog positions match indexes in albums, so position 0 is the "new
                        // album" entry added by onListAlbums.
                        selectedAlbum = albums.get(selectedItemId);

                        if (selectedAlbum.isNew()) {
                            showCreateNewAlbumDialog();
                        } else {
                            runUploadService();
                        }
                    }

                });

        // Cancelling the list returns to Ready with the actions panel visible and clears
        // uploading, so the user can start again or leave.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setCurrentState(UIState.Ready);
                UITools.show(ShareActivity.this, R.id.actionsPanel);
                uploading = false;
            }
        });

        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * The Create button builds a fresh Album with ID "new" that replaces the selection; the name
     * must not be empty, and Cancel returns to the album list.
     */
    private void showCreateNewAlbumDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setIcon(R.drawable.album_small);
        alert.setTitle(R.string.msg_new_album_header);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.create_album_dialog,
                null);

        alert.setView(dialogView);

        alert.setPositiveButton(R.string.msg_new_album_create,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectedAlbum = new Album();
                        selectedAlbum.ID = "new";
                        selectedAlbum.Name = UITools
                                .getEditText(dialogView, R.id.titleText)
                                .getText().toString();

                        // An empty name reopens the album list with an error toast instead of
                        // uploading to an unnamed album.
                        if (TextUtils.isEmpty(selectedAlbum.Name)) {
                            chooseAlbum();
                            UITools.showToastMessage(ShareActivity.this,
                                    R.string.msg_new_album_error);
                        } else {
                            selectedAlbum.IsPrivate = UITools
                                    .getCheckBox(dialogView, R.id.privateCheckBox)
                                    .isChecked();
                            runUploadService();
                        }
                    }
                });

        alert.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        chooseAlbum();
                    }
                });

        // Not cancelable, so the dialog closes only through a button and always leads either to
        // the upload or back to the list.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * canRetry is false both on success and on a failed multi-picture upload, so both end in the
     * Succeded state; only a failed single picture reaches FailedRetry.
     */
    public void showBannerAndClose(boolean canRetry) {

        if (canRetry) {
            setCurrentState(UIState.FailedRetry);
            
            // On 3G the advice depends on the resizeMode setting: empty offers to set 640x480
            // (dialog 3g_em1), any value other than 320x240 offers to open compression settings
            // (dialog 3g_em2); choosing settings in either turns that dialog off for later
            // failures.
            if (Utils.isConnectedOver3G(this)) {
                
                String resizeMode = AppTools.getSettingsValueAsSting(this, "resizeMode", "");
                
                if (resizeMode.equals("")) {

                    if (AppTools.getSettingsValueAsBool(this, "3g_em1", true)) {

                        UITools.showAlertDialog(this, R.string.msg_3g_error_title,
                                R.string.msg_3g_error_msg_empty,
                                R.drawable.icon_small, R.string.msg_3g_error_pref_recommended, R.string.msg_3g_error_pref_show,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppTools.setSettingsValue(ShareActivity.this, "resizeMode", "640x480");
                                    }
                                }, 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppTools.setSettingsValue(ShareActivity.this, "3g_em1", false);
                                        showSettings(true);
                                    }
                                }, true);
                    }
                } else {
                    
                    if (!resizeMode.equals("320x240")) {
                        
                        if (AppTools.getSettingsValueAsBool(this, "3g_em2", true)) {
                        
                            UITools.showAlertDialog(this, R.string.msg_3g_error_title,
                                    R.string.msg_3g_error_msg_set,
                                    R.drawable.icon_small, R.string.msg_3g_error_pref_change, R.string.msg_3g_error_pref_leave,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppTools.setSettingsValue(ShareActivity.this, "3g_em2", false);
                                            showSettings(true);
                                        }
                                    }, null, false);
                        }
                    }
                }
            }
        } else {
            setCurrentState(UIState.Succeded);

            // The web group reminder runs only when the rate reminder reports that no dialog is
            // showing.
            boolean dialogShowing = new RateReminder(this).pictureUploaded(); 

            if (!dialogShowing) {
                new WebGroupReminder(this).rate();
            }
        }
    }

    /**
     * With true, the preferences screen opens with the action that jumps to compression settings.
     */
    private void showSettings(boolean activateCompressionPref) {
        // Show settings activity
        Intent myIntent = new Intent(this, ApplicationPreferences.class);

        if (activateCompressionPref) {
            myIntent.setAction(ApplicationPreferences.ACTION_SHOW_COMPRESSION_SETTINGS);
        }

        startActivity(myIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.getStatistics().trackActivityView(this);

        // Listening resumes with the activity so tryUpload sees a current signal reading.
        csl.startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        csl.stopListening();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an upload or login is in progress.
        if (!uploading) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UIEvents gets the first chance at every result; only results it does not handle reach
        // the editor case below.
        if (UIEvents.handleOnActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case ImageEditor.REQUEST_CODE:
                // The edited picture replaces the original; the task gets 1, which maps to index
                // 0, and the upload starts at once with login, keeping the description already
                // typed.
                imageUris = new Uri[] { data.getData() };
                new LoadUploadProgressPreviewTask().execute(1);

                doUploadSinglePicture(false);
                break;
            }
        }
    }

    /**
     * Takes a 1-based position and shows imageUris at position minus one in a new zoomable view
     * that replaces everything in previewArea.
     */
    class LoadUploadProgressPreviewTask extends
            SafeAsyncTask<Integer, Void, Bitmap> {

        Integer loadedIndex;

        @Override
        protected Bitmap doSafeInBackground(Integer... params) {

            loadedIndex = params[0] - 1;

            // An index outside imageUris or a null entry yields null, which leaves the current
            // preview as it is.
            if (loadedIndex >= 0 && loadedIndex < imageUris.length
                    && imageUris[loadedIndex] != null) {

                Log.d("preview", String.format("loading---------%s",
                        imageUris[loadedIndex].toString()));

                return getPreviewBitmap(imageUris[loadedIndex]);
            }

            return null;
        }

        @Override
        protected void onSafePreExecute() {
            // Set on the UI thread before decoding starts and cleared in onSafePostExecute,
            // whether or not a bitmap came back.
            loadingUploadPreview = true;
        }

        @Override
        protected void onSafePostExecute(Bitmap result) {
            loadingUploadPreview = false;

            if (result != null) {
                LinearLayout previewArea = UITools.getLinearLayout(ShareActivity.this,
                        R.id.previewArea);
                previewArea.removeAllViews();

                GestureImageView view = new GestureImageView(ShareActivity.this);

                // Scale limits run from 0 up to 3 times.
                view.setStrict(false);
                view.setRecycle(true);
                view.setMaxScale(3.0f);
                view.setMinScale(0.0f);
                view.setStartingScale(0.0f);

                view.setImageBitmap(result);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

                previewArea.addView(view);
            }
        }
    }

    /**
     * Decodes the first picture for the main preview with the progress bar shown; a null bitmap
     * leaves the image cleared by showPreviewImage.
     */
    class LoadPreviewImageTask extends SafeAsyncTask<Uri, Void, Bitmap> {

        @Override
        protected Bitmap doSafeInBackground(Uri... params) {
            return getPreviewBitmap(params[0]);
        }

        @Override
        protected void onSafePreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onSafePostExecute(Bitmap result) {
            if (result != null) {
                ((GestureImageView) findViewById(R.id.previewImage))
                        .setImageBitmap(result);
            }

            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(DESC_KEY, description);
        // Album is stored as a Parcelable, so it must be restored with getParcelable under the
        // same key.
        outState.putParcelable(ALBUM_KEY, selectedAlbum);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        description = savedInstanceState.getString(DESC_KEY);
        selectedAlbum = savedInstanceState.getParcelable(ALBUM_KEY);
    }

    /**
     * Success moves on to the album list with the HUD still up; failure clears uploading, closes
     * the HUD and offers settings or closing the activity.
     */
    public void onLogin(boolean succeded) {
        if (succeded) {
            loadAlbums();
        } else {
            uploading = false;
            ProgressHUD.dismiss();

            UITools.showAlertDialog(this, R.string.msg_login_error_title,
                    R.string.invalid_credentials, R.drawable.login_error,
                    R.string.msg_login_error_settings, R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UITools.show(ShareActivity.this, R.id.closeButton);
                            showSettings(false);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);
        }
    }

    /**
     * The HUD closes before either outcome; on failure the last API error is shown and the state
     * is left as it was.
     */
    public void onListAlbums(boolean succeded, ArrayList<Album> list) {
        ProgressHUD.dismiss();

        if (succeded) {
            albums = list;

            Album newAlbumEntity = new Album();
            newAlbumEntity.ID = "new";
            newAlbumEntity.Name = getString(R.string.msg_new_album_header);

            // The list is changed in place, so server albums [A, B] become [New, Private, A, B],
            // and server albums always start at index 2.
            albums.add(0, newAlbumEntity);

            Album privateAlbum = new Album();
            privateAlbum.Name = getString(R.string.upload_album_list_private);
            // A null ID marks the private album entry, which runUploadService then sends as
            // AlbumId.
            privateAlbum.ID = null;

            albums.add(1, privateAlbum);

            chooseAlbum();
        } else {
            uploading = false;

            UITools.showToastMessage(this, ApiInterface.getDefault()
                    .describeLastErrorMessage(this),
                    R.drawable.external_error_small);
        }
    }

    public void onUploadServiceMessage(Context context, Intent intent) {
        // RESULT ends the upload: the back key is unblocked and the HUD closes; FailuresCount is 1
        // when missing, and Description holds the text shown with a failure.
        if (intent.getAction().equals("com.anjlab.p2o.shared.upload.RESULT")) {
            uploading = false;
            ProgressHUD.dismiss();
            boolean canRetry = false;
            boolean result = intent.getBooleanExtra(
                    "Result", false);
            boolean apiError = intent.getBooleanExtra(
                    "ApiError", false);
            int multipleFailedCounter = intent.getIntExtra(
                    "FailuresCount", 1);
            String idOrError = intent
                    .getStringExtra("Description");

            if (result) {
                UITools.showToastMessage(
                        this,
                        getString(imageUris.length > 1 ? R.string.upload_multiple_succeded
                                : R.string.upload_succeded),
                        R.drawable.icon_small);

                Utils.getStatistics().trackUploadResult(this, true, "");
            } else {
                Utils.getStatistics().trackUploadResult(this, false, idOrError);

                int iconId;
                if (apiError) {
                    iconId = R.drawable.external_error_small;
                } else {
                    iconId = R.drawable.icon_error;
                }

                // Only a single-picture failure can be retried; a multi-picture failure puts the
                // failure count into the message instead, for example 2 for "%d" in
                // upload_multiple_failed.
                if (imageUris.length == 1) {
                    canRetry = true;
                    UITools.showToastMessage(this,
                            getString(R.string.upload_failed) + "\n"
                                    + idOrError, iconId);
                } else {
                    UITools.showToastMessage(this, String
                            .format(getString(R.string.upload_multiple_failed),
                                    multipleFailedCounter)
                            + "\n" + idOrError, iconId);
                }
            }

            showBannerAndClose(canRetry);
        } else if (intent.getAction().equals(
                "com.anjlab.p2o.shared.upload.PROGRESS")) {
            // A missing ProgressValue reads as -1 and shows the generic upload text; any other
            // value fills upload_upload_n, for example 3, and may load that picture's preview.
            currentUploadIndex = intent.getIntExtra(
                    "ProgressValue", -1);

            Log.d("preview",
                    String.format("upload progres: %d", currentUploadIndex));

            String msg;

            if (currentUploadIndex < 0) {
                msg = getString(R.string.upload_upload);
            } else {
                msg = String.format(getString(R.string.upload_upload_n),
                        currentUploadIndex);
            }
            ProgressHUD.update(this, msg);

            loadNextPreviewImage();
        } else if (intent.getAction().equals(
                "com.anjlab.p2o.shared.upload.ALBUM_CREATED")) {
            // Replaces the "new" ID of the chosen album with the value in the Aid extra; ignored
            // if no album is chosen.
            if (selectedAlbum != null) {
                selectedAlbum.ID = intent
                        .getStringExtra("Aid");
            }
        }
    }

    /**
     * Only the first picture is edited; the edited result comes back through onActivityResult
     * under ImageEditor.REQUEST_CODE.
     */
    private void launchImageEditor() {
        ImageEditor.start(this, imageUris[0]);
    }
}
