// Stand-in for iFlytek's recognition result (com.iflytek.cloud.RecognizerResult): its JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
