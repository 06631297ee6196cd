/*
 * Each GET runs on AsyncTask's shared thread pool, so the caller never waits. The status and body
 * are logged, and any exception is caught and logged rather than thrown.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fire-and-forget GET requests for the game's scripts; the answer is only logged.
 */
public class DoNetRequest {
	private static final String TAG = "DoNetRequest";
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context;
	}

	public static void DoGetRequest(final String url) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					// Codes of 400 and above carry their body in the error stream. That stream can
					// be null, which the loop's null check covers.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					// The bytes are decoded as UTF-8 only at the end, so a character split across
					// two 1024-byte reads stays whole.
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					conn.disconnect();
					Log.d(TAG, "DoGetRequest " + url + " -> " + code + " " + out.toString("UTF-8"));
				} catch (Exception e) {
					Log.e(TAG, "DoGetRequest " + url + " failed: " + e);
				}
			}
		});
	}
}
