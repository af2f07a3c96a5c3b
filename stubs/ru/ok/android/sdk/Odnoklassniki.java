/*
 * Stand-in for the Odnoklassniki Android SDK's client (the served SDK has another API).
 * Requests go over HTTP to the stand-in API server (standin.StandInServer) at the
 * address in the system property ok.api.url, read at each request. Sign-in is a plain stand-in: it
 * asks that server for a session and keeps its access token for the later requests.
 */
package ru.ok.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Odnoklassniki {

	private static Odnoklassniki instance;

	private final String appId;
	private final String appKey;
	private volatile String accessToken;

	private Odnoklassniki(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
		instance = new Odnoklassniki(appId, appKey);
		return instance;
	}

	public static Odnoklassniki getInstance() {
		return instance;
	}

	/** Calls an API method with its non-null parameters and returns the response text. */
	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		StringBuilder query = new StringBuilder("method=").append(enc(method))
				.append("&application_key=").append(enc(appKey));
		if (accessToken != null) {
			query.append("&access_token=").append(enc(accessToken));
		}
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (p.getValue() != null) {
					query.append('&').append(enc(p.getKey())).append('=').append(enc(p.getValue()));
				}
			}
		}
		return fetch("/fb.do?" + query, httpMethod);
	}

	/** Gets a session from the server off the main thread; answers on the main thread. */
	public void requestAuthorization(final OkListener listener, final String redirectUri, boolean oauthOnly,
			final String... scopes) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject json = new JSONObject(fetch("/oauth/authorize?client_id=" + enc(appId)
							+ "&redirect_uri=" + enc(redirectUri) + "&scope=" + enc(String.join(";", scopes)), "get"));
					accessToken = json.getString("access_token");
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(json);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e.toString());
						}
					});
				}
			}
		}.start();
	}

	public void clearTokens() {
		accessToken = null;
	}

	private static String fetch(String pathAndQuery, String httpMethod) throws IOException {
		URL url = new URL(System.getProperty("ok.api.url", "http://127.0.0.1:8089") + pathAndQuery);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod(httpMethod.toUpperCase(Locale.US));
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
