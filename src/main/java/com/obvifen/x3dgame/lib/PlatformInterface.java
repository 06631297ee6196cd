package com.obvifen.x3dgame.lib;

/**
 * A platform function that the game's scripts call by name through PlatformInterfaceManager.
 */
public interface PlatformInterface {
	/**
	 * The return value goes back to the calling script; callback is passed through as given.
	 */
	String PlatformFunc(String data, String callback);
}
