/*
 * Posts a URL-encoded form over HttpURLConnection and returns the status code and the body as a
 * two-element string array. Connection and I/O failures are thrown to the caller.
 */
package com.aldatia.niceplaygb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NPConnectJavaHttp {
	/** Posts params as a form to url; returns {status code, body}. */
	public static String[] httpPost(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// An ampersand goes before every pair but the first. For example, {a=1, b=x y} becomes
			// "a=1&b=x+y", in the map's iteration order.
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty string, so its key is still present in the form.
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		// For 400 and above the body comes from the error stream; a null stream leaves the body
		// empty while the code is still returned.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; in != null && (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		conn.disconnect();
		NPGBLog.d("httpPost " + url + " -> " + code);
		return new String[] {String.valueOf(code), body.toString("UTF-8")};
	}
}
