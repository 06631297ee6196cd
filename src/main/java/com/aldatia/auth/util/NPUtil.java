/*
 * Finds layout and view ids by name in the app's own package at runtime; getIdentifier returns 0
 * when no resource has that name.
 */
package com.aldatia.auth.util;

import android.content.Context;

public class NPUtil {
    public static int getIDFromLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIDFromID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
