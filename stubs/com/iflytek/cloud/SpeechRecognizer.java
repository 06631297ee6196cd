// Stand-in for iFlytek's speech recognizer (com.iflytek.cloud.SpeechRecognizer): no speech service
// exists here. Each startListening opens a session (com.iflytek.thridparty.bf) that "hears" the text
// set by hear(...) (nothing by default) and reports it when listening stops.
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.thridparty.bf;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	/** Code startListening returns while a session is still listening. */
	public static final int ERROR_BUSY = 21003;
	private static String sHeard;
	private final Map<String, String> params = new HashMap<String, String>();
	private bf session;

	/** What the next sessions hear (null: nothing). */
	public static void hear(String text) {
		sHeard = text;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	/** Sets one parameter; "params" with null clears them all. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(RecognizerListener listener) {
		if (session != null && session.isListening()) {
			return ERROR_BUSY;
		}
		session = new bf(new HashMap<String, String>(params), SpeechUtility.appId(), sHeard, listener);
		return 0;
	}

	public void stopListening() {
		if (session != null) {
			session.stop();
		}
	}

	public void cancel() {
		if (session != null) {
			session.cancel();
		}
	}
}
