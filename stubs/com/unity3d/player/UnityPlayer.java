// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): no engine runs here.
// It keeps and prints what the game's Java side sends to the scripts and the engine's soft-input string.
package com.unity3d.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** Every UnitySendMessage call, as "Object.Method(text)", in order. */
	public static final List<String> sentMessages = new ArrayList<String>();

	/** The engine's input string; null once cleared. */
	String inputString;
	boolean softInputClosed;
	boolean windowFocused;

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void UnitySendMessage(String obj, String method, String text) {
		String call = obj + "." + method + "(" + text + ")";
		synchronized (sentMessages) {
			sentMessages.add(call);
		}
		System.out.println("UnitySendMessage " + call);
	}

	/** A task run on the engine's thread (here the main looper). */
	abstract class c implements Runnable {
		c(byte unused) {
		}

		public abstract void a();

		@Override
		public final void run() {
			a();
		}
	}

	/** The keyboard reports its text: set it, or clear it, and say when the input closed (status 1). */
	public void reportSoftInputStr(String text, int status, boolean clear) {
		new Handler(Looper.getMainLooper()).post(new UnityPlayer$10(this, clear, text, status));
	}

	final void nativeSetInputString(String text) {
		inputString = text;
		softInputClosed = false;
		System.out.println("UnitySoftInput " + text);
	}

	final void nativeSoftInputClosed() {
		softInputClosed = true;
		System.out.println("UnitySoftInput closed");
	}

	static void access$10100(UnityPlayer player) {
		player.inputString = null;
	}

	public String getInputString() {
		return inputString;
	}

	public boolean isSoftInputClosed() {
		return softInputClosed;
	}

	public void windowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
	}
}
