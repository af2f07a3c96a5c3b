/*
 * Contract for a photo-service backend. Login and album listing run asynchronously and report
 * through ApiInterfaceHandler, while createAlbum, getUploadUrl, uploadPic and commitUpload block.
 * In OkApi an upload takes the last three in that order. Failures are read back through
 * hasRecentApiError and describeLastErrorMessage.
 */
package com.anjlab.p2o.api;

import android.content.Context;

import com.anjlab.p2o.api.ok.ApiRequestListener;

public interface IExternalApi {
	
	void loginAsync(String login, String pass, String albumId, ApiInterfaceHandler handler);

	void getAlbumsAsync(int albumsPerRequestCount, ApiInterfaceHandler handler);
	
	String describeLastErrorMessage(Context ctx);
	
	boolean isOAuthEnabled();
	boolean isOAuthAuthorized();
	
	void loginOAuth(Context context);
	boolean getOAuthUserName(Context context, ApiRequestListener listener);
	
	void logoutOAuth();
	
	String createAlbum(String name, String desc, boolean privacy);

	String getUploadUrl(String albumId, int albumsCount);
	
	boolean uploadPic(BinaryData rawData);
	
	boolean commitUpload(String photoDesc);
	
	String getLastUploadedPhotoId();
	
	boolean hasRecentApiError();
}
