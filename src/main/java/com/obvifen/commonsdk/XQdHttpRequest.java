/*
 * Builds a URL-encoded form from the map and posts it. A non-200 status or any exception is
 * retried, up to the given number of tries, with no pause between them.
 */
package com.obvifen.commonsdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the parameters as a form to the url and gives back the answer's body.
 */
public class XQdHttpRequest {
	private static final String TAG = XQdHttpRequest.class.getName();

	/**
	 * Tries up to tries times; null when no try got an answer.
	 */
	public static String doRequest(String url, Map<String, String> params, int tries) {
		// With tries 0 or less the loop never runs and null is returned; tries 3 means at most
		// three posts.
		for (int i = 1; i <= tries; i++) {
			HttpURLConnection conn = null;
			try {
				// The form is rebuilt on every try, and null values become empty strings so each
				// key is still sent.
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
				int code = conn.getResponseCode();
				// Only 200 counts as success. Any other status, even 201 or 204, is logged and the
				// next try starts.
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > 0; ) {
						body.write(buf, 0, n);
					}
					in.close();
					return body.toString("UTF-8");
				}
				Log.e(TAG, "doRequest " + url + " try " + i + " answered " + code);
			} catch (Exception e) {
				Log.e(TAG, "doRequest " + url + " try " + i + " failed: " + e);
			} finally {
				// Runs after every try, whether it returned a body, got another status or threw,
				// so each connection is closed.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
}
