// Stand-in for iFlytek's listening session (com.iflytek.thridparty.bf): no speech service exists here.
// The session "hears" the text it is given; when listening stops it writes its audio (16-bit PCM at
// sample_rate: a tone of 200 ms per heard character, silence for the rest of the session) to
// asr_audio_path, hands the text to its bd (the SDK's bi), and delivers it as results: one per
// whitespace-ended piece, the last one flagged, an empty last result when nothing was heard.
package com.iflytek.thridparty;

import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class bf {
	private static final String TAG = "SpeechRecognizer";
	/** Code of the error a session without an app id reports. */
	public static final int ERROR_NO_APPID = 10407;
	private final bd callback = new bi(this);
	private final Map<String, String> params;
	private final String appId;
	private final String heard;
	private final RecognizerListener listener;
	private final long start = System.currentTimeMillis();
	private boolean listening = true;

	public bf(Map<String, String> params, String appId, String heard, RecognizerListener listener) {
		this.params = params;
		this.appId = appId;
		this.heard = heard == null ? "" : heard;
		this.listener = listener;
		listener.onBeginOfSpeech();
	}

	public boolean isListening() {
		return listening;
	}

	public void cancel() {
		listening = false;
	}

	public void stop() {
		if (!listening) {
			return;
		}
		listening = false;
		listener.onEndOfSpeech();
		byte[] pcm = audio();
		int peak = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		listener.onVolumeChanged(peak * 30 / 32768, pcm);
		String path = params.get("asr_audio_path");
		if (path != null) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				out.write(pcm);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "cannot write " + path, e);
			}
		}
		if (appId == null || appId.isEmpty()) {
			callback.a("no appid", ERROR_NO_APPID);
		} else {
			callback.a(heard, 0);
		}
	}

	private byte[] audio() {
		String rate = params.get("sample_rate");
		int sampleRate = rate == null ? 16000 : Integer.parseInt(rate);
		int perChar = sampleRate / 5;
		long elapsed = (System.currentTimeMillis() - start) * sampleRate / 1000;
		int samples = (int) Math.max(elapsed, (long) perChar * heard.length());
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples && i / perChar < heard.length(); i++) {
			double hz = 200 + heard.charAt(i / perChar) % 600;
			short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / sampleRate));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	static void access$5200(bf session, String text, int code) {
		session.a(text, code);
	}

	private void a(String text, int code) {
		if (code != 0) {
			listener.onError(new SpeechError(code, text));
			return;
		}
		String[] pieces = text.split("(?<=\\s)");
		for (int i = 0; i < pieces.length; i++) {
			boolean last = i == pieces.length - 1;
			try {
				JSONArray ws = new JSONArray();
				for (int c = 0; c < pieces[i].length(); c++) {
					JSONObject w = new JSONObject().put("w", String.valueOf(pieces[i].charAt(c)));
					ws.put(new JSONObject().put("cw", new JSONArray().put(w)));
				}
				JSONObject result = new JSONObject().put("sn", i + 1).put("ls", last).put("ws", ws);
				listener.onResult(new RecognizerResult(result.toString()), last);
			} catch (JSONException e) {
				listener.onError(new SpeechError(-1, e.getMessage()));
				return;
			}
		}
	}
}
