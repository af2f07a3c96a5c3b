/*
 * Shared base for external photo APIs. It reads a response stream into a string or JSON object,
 * and keeps the last error and last uploaded photo id in static fields shared by all instances.
 * Subclasses clear LastErrorMessage at the start of a call and set it on failure;
 * hasRecentApiError then reports whether it is non-empty. extractErrorFromJson logs the whole
 * result and keeps its error_data field when present.
 */
package com.anjlab.p2o.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExternalApiBase implements IExternalApi {
	
	protected static String LastUploadedPhotoID = "";
	
	protected static String LastErrorMessage = "";
	
	protected static final String LOG_TAG = "p2o-api";
	
	protected String readApiResponse(InputStream responseStream) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				responseStream));
		StringBuffer sb = new StringBuffer();
		String line;
		// readLine drops line breaks, so a multi-line reply is joined with no separators; this is
		// harmless for JSON.
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		rd.close();
		return sb.toString();
	}
	
	protected JSONObject readJsonResponse(InputStream responseStream) throws IOException, JSONException { 
		return new JSONObject(readApiResponse(responseStream));
	}
	
	protected void extractErrorFromJson(JSONObject result) {
		Log.e(LOG_TAG, result.toString());

		if (result.has("error_data")) {
			try {
				LastErrorMessage = result.getString("error_data");
			} catch (JSONException e) {
			}
		}
	}
	
	@Override
	public boolean hasRecentApiError() {
		return LastErrorMessage != null && LastErrorMessage.length() > 0;
	}
	
	@Override
	public String getLastUploadedPhotoId() {
		return LastUploadedPhotoID;
	}
}
