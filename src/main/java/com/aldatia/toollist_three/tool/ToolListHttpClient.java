/*
 * Sends the two tool-list commands as form posts, each on a new thread. The form carries the app
 * id, the saved game uid, the pre-registration app id and the device language, and the command's
 * name is added to the base URL as the path. The worker reads Code and Message from the reply and
 * posts them to the main-thread handler, together with the raw reply and the caller's type. The
 * handler then picks the banner or the pre-login listener by command, so that listener must be set
 * before the reply arrives.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks the tool-list server in the background. Its reply {"Code", "Message", "Data"} reaches the
 * command's listener on the main thread, with the whole reply as jsonData; a failed request
 * reports Code -1.
 */
public class ToolListHttpClient {
	private static final String TAG = "ToolListHttpClient";
	public static final String TOOLLIST_URL = "http://toollist.npsdk.example/";
	private Activity mAct;
	/**
	 * Bound to the main looper, so listeners run on the UI thread whichever thread started the
	 * request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnBannerHttpListener bannerHttpListener = null;
	private OnPreLoginListener preLoginListener = null;

	public ToolListHttpClient(Activity act) {
		mAct = act;
	}

	public void setBannerHttpListener(OnBannerHttpListener listener) {
		bannerHttpListener = listener;
	}

	public void setPreLoginListener(OnPreLoginListener listener) {
		preLoginListener = listener;
	}

	/** Asks whether the player is pre-registered for preAppID; the answer goes to the pre-login listener. */
	public void queryPREDialogData(String preAppID) {
		// Passes type -1, which comes back unchanged as the type in the pre-login listener.
		toolListHttpConnection(mAct, ToolListCommandType.GetPreRegistration, -1, preAppID);
	}

	public void toolListHttpConnection(Context context, final ToolListCommandType command, final int type, String preAppID) {
		// The form is built on the caller's thread, which also reads the preferences there. For
		// example, AppID "a b" with no saved uid gives
		// "AppID=a+b&GameUid=&PreAppID=...&Language=en_US".
		final String form = "AppID=" + encode(AuthHttpClient.AppID)
				+ "&GameUid=" + encode(LocalData.getNPGameUid(context, true))
				+ "&PreAppID=" + encode(preAppID)
				+ "&Language=" + encode(Locale.getDefault().toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These defaults stand for failure. The code stays -1 unless Code was read.
				// jsonData stays empty if the post itself failed, but holds the raw text if only
				// the parsing failed.
				int code = -1;
				String message = "";
				String json = "";
				try {
					json = post(TOOLLIST_URL + command.name(), form);
					JSONObject reply = new JSONObject(json);
					code = reply.getInt("Code");
					// optString gives an empty string when Message is absent, while a missing Code
					// throws and the listener gets -1.
					message = reply.optString("Message");
				} catch (Exception e) {
					Log.i(TAG, command + ": " + e.toString());
					// The exception's text is passed to the listener as the message.
					message = e.toString();
				}
				final int Code = code;
				final String Message = message;
				final String jsonData = json;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (command == ToolListCommandType.GetToollistBanner) {
							bannerHttpListener.onEvent(Code, Message, jsonData, type);
						} else {
							preLoginListener.onEvent(Code, Message, jsonData, type);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getInputStream throws for status 400 and above, so an error status reaches the listener
		// as code -1 with the exception text.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty value, so each of the four fields is present in the form.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public interface OnBannerHttpListener {
		void onEvent(int Code, String Message, String jsonData, int type);
	}

	public interface OnPreLoginListener {
		void onEvent(int Code, String Message, String jsonData, int type);
	}
}
