/*
 * Each call starts a new thread that downloads and decodes the image. The bitmap is then posted to
 * the main looper, because views may only be changed on the UI thread.
 */
package com.aldatia.toollist_three.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a banner image from its URL in the background and shows it in the ImageView.
 */
public class NPBitmapUtils {
	private static final String TAG = "NPBitmapUtils";

	public void disPlay(final ImageView imageView, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					// A failed download is only logged and leaves the ImageView showing whatever
					// it had before.
					Log.i(TAG, url + ": " + e.toString());
				}
				// decodeStream returns null for data it cannot decode, so an unreadable image is
				// skipped the same way as a failed download.
				if (bitmap != null) {
					final Bitmap image = bitmap;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(image);
						}
					});
				}
			}
		}).start();
	}
}
