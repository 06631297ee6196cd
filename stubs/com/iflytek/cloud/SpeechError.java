// Stand-in for iFlytek's recognition error (com.iflytek.cloud.SpeechError): a code and its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(int code, String description) {
		super(description + " (" + code + ")");
	}
}
