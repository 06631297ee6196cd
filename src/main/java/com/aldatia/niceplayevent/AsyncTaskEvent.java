/*
 * Sends one event's JSON to the event server on an AsyncTask. fireInTheHole starts the task,
 * doInBackground posts the body and reads the answer, and the answer is only logged, never handed
 * back to the caller.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts one event's JSON to the event server, in the background and in the order fired. */
public class AsyncTaskEvent extends AsyncTask<String, Void, String> {
    private static String TAG = "AldaTiaSDK";
    static final String EVENT_URL = "http://event.npsdk.example/event/log";

    public AsyncTaskEvent(Activity act) {
    }

    /**
     * Runs doInBackground with json as params[0]. AsyncTask allows one execute per object, so each
     * event needs a new instance; a second call on the same one throws IllegalStateException.
     */
    public void fireInTheHole(String json) {
        execute(json);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(EVENT_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(params[0].getBytes("UTF-8"));
            out.close();
            // For status 400 and above the body is on the error stream. getErrorStream can return
            // null, and the loop below then leaves the body empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            conn.disconnect();
            Log.d(TAG, "event answer " + conn.getResponseCode() + ": " + body.toString("UTF-8"));
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as no network or a timeout, is logged and gives null instead of
            // ending the worker thread with an exception.
            Log.e(TAG, "event not sent: " + e);
            return null;
        }
    }
}
