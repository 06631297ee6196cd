/*
 * Looks up drawables and strings by name in the app's package, and puts the default locale back
 * into the app's resources.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class NPToolUtils {
	public static int getIDFromDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static String getStringFromXml(Context context, String name) {
		// getIdentifier gives 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/** Puts the app's language back into the resources (creating a WebView resets it from API 24 on). */
	public static void settingToolListLanguage(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// Locale.getDefault is process-wide, so this restores whatever locale the process
		// currently has as its default.
		config.setLocale(Locale.getDefault());
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
