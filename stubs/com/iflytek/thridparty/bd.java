// Stand-in for iFlytek's internal recognition callback (com.iflytek.thridparty.bd): a listening
// session hands it the recognized text, or an error description with its code (0: no error).
package com.iflytek.thridparty;

public interface bd {
	void a(String text, int code);
}
