package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.statistic.UtilMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The common SDK. A channel's sign-in and billing SDK extends it and does each call in callFunc,
 * answering through callBack. Around the channel it runs the plugins that the config file names:
 * created on init (1), told before a login (2, 18), after a login success (110), of the role
 * (2101 enter server, 2001 create role, 2002 level up) and of a paid purchase (130). Its own
 * statistics (StaticMessageTo, XComLostReporter) report the start, the login, the role's creation and
 * entry and the purchase, with the ids the plugins set in UtilMessage.
 */
public abstract class ComSDKAbstract {
	private static final String TAG = ComSDKAbstract.class.getName();
	/**
	 * Set from the bundle's "uid" on each login success (110); "" before the first.
	 */
	public static String UID = "";

	protected Activity mContext = null;
	ICommonCallback mCallback = null;
	private List<IPlugin> mPlugins = new ArrayList<IPlugin>();

	/**
	 * For each type, the plugins and the statistics run before the channel's callFunc; other types
	 * go straight to the channel.
	 */
	public void doCallFunc(int type, Object obj, Map<String, Object> params, Runnable run) {
		ObvifenLoggerHelper.info(TAG, "doCallFunc " + type + " " + params);
		switch (type) {
			case 1:
				// Type 1 must come first: until it runs the plugin list is empty and the other
				// cases reach no plugin.
				createPlugins();
				// Only this case passes the context to StaticMessageTo and XComLostReporter; the
				// other cases use the no-argument Getinstance.
				StaticMessageTo.Getinstance(mContext).DoAdsActivateRequest();
				XComLostReporter.Getinstance(mContext);
				XComLostReporter.Getinstance().doLostReport(XComLostReporter.INIT_GAME);
				break;
			case 2:
			case 18:
				for (IPlugin plugin : mPlugins) {
					plugin.preLogin();
				}
				break;
			case 2101:
				for (IPlugin plugin : mPlugins) {
					plugin.onEnterServer(params);
				}
				// The role map's "rid", "roleName", "sid", "serverName" and "roleLevel" are cast
				// to String, so any other type there throws.
				comStatis("enterServer", params);
				XComLostReporter.Getinstance().doLostReport(XComLostReporter.ENTER_GAME);
				break;
			case 2001:
				for (IPlugin plugin : mPlugins) {
					plugin.onCreateRole(params);
				}
				comStatis("createRole", params);
				break;
			case 2002:
				for (IPlugin plugin : mPlugins) {
					plugin.onLevelUp(params);
				}
				break;
		}
		callFunc(type, params, run);
	}

	/** The channel's part of a call; its answers go to callBack. */
	protected abstract void callFunc(int type, Map<String, Object> params, Runnable run);

	protected void callBack(int type, int status, String desc, Bundle b) {
		ObvifenLoggerHelper.info(TAG, "callBack " + type + " " + status + " " + desc);
		// Plugins and statistics see the login before the game's callback does.
		if (type == 110) {
			UID = b.getString("uid");
			for (IPlugin plugin : mPlugins) {
				plugin.loginSucc();
			}
			UtilMessage.updateUid(UID);
			StaticMessageTo.Getinstance().DoLogin();
			XComLostReporter.Getinstance().doLostReport(XComLostReporter.LOGIN_GAME);
		} else if (type == 130) {
			for (IPlugin plugin : mPlugins) {
				plugin.paySucc(b);
			}
			// The bundle keys are read exactly as the channel writes them.
			StaticMessageTo.Getinstance().DoPay(b.getString("Price"), b.getString("Amount"), b.getString("RID"),
					b.getString("PlatformName"), b.getString("SID"), b.getString("ServerName"), b.getString("MoneyName"),
					b.getString("Exchange"), b.getString("RoleName"), b.getString("Description"), b.getString("Extra"),
					b.getString("Currenct"));
		}
		// Every answer reaches the game, whatever its type.
		mCallback.commonCallFunc(type, status, desc, b);
	}

	private static void comStatis(String ac, Map<String, Object> role) {
		StaticMessageTo.Getinstance().DoComStatis(ac, (String) role.get("rid"), (String) role.get("roleName"),
				(String) role.get("sid"), (String) role.get("serverName"), (String) role.get("roleLevel"));
	}

	/**
	 * A failing entry ends the loop: the plugins created before it are kept, and it and all after
	 * it are skipped.
	 */
	private void createPlugins() {
		List<IPlugin> plugins = new ArrayList<IPlugin>();
		try {
			JSONArray list = CommonSdkFactory.config(mContext).getJSONArray("plugins");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				IPlugin plugin = (IPlugin) Class.forName(item.getString("class")).newInstance();
				Map<String, String> params = new HashMap<String, String>();
				JSONObject values = item.getJSONObject("params");
				for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
					String key = keys.next();
					params.put(key, values.getString(key));
				}
				plugin.onCreate(mContext, new BinderLayer(), params);
				plugins.add(plugin);
			}
		} catch (Exception e) {
			ObvifenLoggerHelper.error(TAG, "Can't create the plugins: " + e);
		}
		// Replaced whole, so a second init drops the plugins of the first.
		mPlugins = plugins;
	}
}
