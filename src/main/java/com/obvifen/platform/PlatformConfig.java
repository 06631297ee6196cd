/*
 * Holds fixed string identifiers for the game, channel and app, plus a login key, as public
 * constants.
 */
package com.obvifen.platform;

public class PlatformConfig {

	public static final String GameName = "\u6606\u4ed1\u589f";

	public static final String ChanelID = "1622";

	public static final String GameID = "1087";

	public static final String AppID = "1234";

	public static final String LoginKey = "LOGIN_KEY_PLACEHOLDER";

}
