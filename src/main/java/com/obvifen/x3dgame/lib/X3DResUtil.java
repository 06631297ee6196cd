package com.obvifen.x3dgame.lib;

import android.content.Context;

/**
 * Finds the app's resources by name, so the lib classes need no R of their own.
 */
public class X3DResUtil {
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
