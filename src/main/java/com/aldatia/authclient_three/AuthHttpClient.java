package com.aldatia.authclient_three;

/**
 * Holds the host app's id, read whenever a tool-list request is formed.
 */
public class AuthHttpClient {
	/** The publisher's id of this app, set by the host app; the tool-list server's banners are per AppID. */
	public static String AppID = "";
}
