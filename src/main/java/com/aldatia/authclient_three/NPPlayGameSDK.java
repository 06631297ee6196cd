package com.aldatia.authclient_three;

/**
 * Static settings of the SDK, one value for the whole process.
 */
public class NPPlayGameSDK {
	/** The tool-list banner layout type as text: "1", "2" (the pager) or "3". */
	public static String memo = "2";
}
