/*
 * Keeps the user's uid in a private preferences file. getUserUid returns an empty string until
 * saveUserUid has stored one, and commit writes the value before returning.
 */
package com.aldatia.niceplayevent;

import android.content.Context;
import android.content.SharedPreferences;

public class Saveaccountandpassword {
    private static final String PREFS = "aldatia_account";

    public static String getUserUid(Context context) {
        return prefs(context).getString("uid", "");
    }

    public static void saveUserUid(String uid, Context context) {
        prefs(context).edit().putString("uid", uid).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
