package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * A plugin of the common SDK, created from the plugins the config file names. onCreate gets the
 * params the config gives it; the other calls follow the game's login, role and pay.
 */
public abstract class IPlugin {
	/**
	 * Made by reflection, so subclasses need a public no-argument constructor.
	 */
	public abstract String getVersion();

	public abstract String getName();

	public abstract String getDescription();

	public abstract int getType();

	/**
	 * Called on each new instance before any other call.
	 */
	public abstract void onCreate(Activity context, BinderLayer binder, Map<String, String> config);

	public abstract void preLogin();

	public abstract void loginSucc();

	public abstract void onEnterServer(Map<String, Object> roleInfo);

	public abstract void onCreateRole(Map<String, Object> roleInfo);

	public abstract void onLevelUp(Map<String, Object> roleInfo);

	public abstract void paySucc(Bundle mybundle);
}
