/*
 * Gives lazily created, synchronized single-instance access to the channel id that PlatformConfig
 * holds.
 */
package com.obvifen.commonsdk;

import com.obvifen.platform.PlatformConfig;

/**
 * The platform's facts for the game.
 */
public class QdPlatInfo {
	private static QdPlatInfo instance = null;

	public static synchronized QdPlatInfo getInstance() {
		if (instance == null) {
			instance = new QdPlatInfo();
		}
		return instance;
	}

	/**
	 * Reads the static field on each call, so later changes to it are seen.
	 */
	public String getDitchId() {
		return PlatformConfig.ChanelID;
	}
}
