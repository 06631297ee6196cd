/*
 * Forwards debug messages to Android's log under the caller's own tag.
 */
package com.aldatia.auth.util;

import android.util.Log;

public class NPGameLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
