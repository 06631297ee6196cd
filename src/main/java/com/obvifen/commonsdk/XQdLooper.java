package com.obvifen.commonsdk;

import android.os.HandlerThread;

/**
 * The statistics' background loop; loop() starts it.
 */
public class XQdLooper {
	private HandlerThread mThread = null;

	public void loop() {
		// Calling loop() again does nothing once the thread exists.
		if (mThread == null) {
			mThread = new HandlerThread("XQdLooper");
			// A daemon thread does not keep the JVM from exiting.
			mThread.setDaemon(true);
			mThread.start();
		}
	}
}
