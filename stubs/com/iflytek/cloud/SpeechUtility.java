// Stand-in for iFlytek's speech service setup (com.iflytek.cloud.SpeechUtility): no speech service
// exists here. It keeps the "key=value,key=value" parameters it is created with (the app id).
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
	private static SpeechUtility sUtility;
	private final Map<String, String> params = new HashMap<String, String>();

	private SpeechUtility(String params) {
		for (String pair : params.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				this.params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public static SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility(params == null ? "" : params);
		return sUtility;
	}

	/** The app id the utility was created with; null before createUtility. */
	static String appId() {
		return sUtility == null ? null : sUtility.params.get("appid");
	}
}
