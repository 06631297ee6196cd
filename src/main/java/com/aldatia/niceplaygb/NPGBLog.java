/*
 * Writes info, debug and error messages to Android's log under the single fixed tag NPGBLog.
 */
package com.aldatia.niceplaygb;

import android.util.Log;

public class NPGBLog {
	private static String TAG = "NPGBLog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
