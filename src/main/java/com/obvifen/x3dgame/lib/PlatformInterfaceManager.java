package com.obvifen.x3dgame.lib;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Keeps the platform functions by name for the scripts, and calls script functions on GameMain.
 */
public class PlatformInterfaceManager {
	private static PlatformInterfaceManager sInstance = null;
	/**
	 * Instance() is synchronized, but registering and calling use this map with no lock.
	 */
	private HashMap<String, PlatformInterface> mFuncs = new HashMap<String, PlatformInterface>();

	public static synchronized PlatformInterfaceManager Instance() {
		if (sInstance == null) {
			sInstance = new PlatformInterfaceManager();
		}
		return sInstance;
	}

	public void RegistPlatformFunc(String key, PlatformInterface func) {
		// Registering a key again replaces the earlier function.
		mFuncs.put(key, func);
	}

	/** The registered function's answer, or null for an unknown key. */
	public String CallPlatformFunc(String key, String data, String callback) {
		PlatformInterface func = mFuncs.get(key);
		if (func == null) {
			return null;
		}
		return func.PlatformFunc(data, callback);
	}

	public void CallScriptFunc(String name, String data) {
		// Null data is sent as "".
		UnityPlayer.UnitySendMessage("GameMain", name, data == null ? "" : data);
	}
}
