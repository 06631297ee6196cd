package com.aldatia.authclient_three;

import android.content.Context;

public class LocalData {
	/**
	 * Name of the private preferences file that holds the game uid.
	 */
	public static final String PREFS = "NPPlayGameSDK";

	/** The player's game uid kept in the SDK's preferences ("NPGameUid"); orEmpty gives "" instead of null. */
	public static String getNPGameUid(Context context, boolean orEmpty) {
		String uid = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("NPGameUid", null);
		return uid == null && orEmpty ? "" : uid;
	}
}
