/*
 * Every platform class must implement the abstract methods. The methods with empty bodies are
 * optional hooks that do nothing unless a subclass overrides them. The subclass receives the
 * activity through _Qdinit, and the other calls pass plain values from the game.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * What the game asks of a platform SDK. PlatformHelper calls it; a platform's SDK class extends it.
 */
public abstract class IQdSDKAbstract {
	public abstract void _Qdinit(Activity context);

	public abstract boolean _QdisSdkQuit();

	public abstract void _QddoSdkQuit(Runnable run);

	public abstract void _QdopenLogin();

	/**
	 * Optional: the base class ignores the type.
	 */
	public void _QdopenYYBLogin(int type) {
	}

	/**
	 * Both extra parameters are passed through as given; the base class gives them no meaning.
	 */
	public abstract void _Qdlogin(String username, String password, String stringParam, Object objParam);

	public abstract void _Qdlogout(String username);

	public abstract int _QdgetLoginState(String username);

	public abstract String _QdgetError(String username);

	public abstract String _QdgetChannelId();

	public abstract String _QdgetPlatformAppId();

	public abstract void _QdopenUserPanel();

	/**
	 * The abstract signature fixes the order of all sixteen arguments, and an override must keep
	 * that order.
	 */
	public abstract void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid,
			String platformUserId, String platformUserName, String serverName, String moneyName,
			float exchange, String roleName, String extra, String ext1, String ext2, String ext3);

	public abstract void _QdSendStatistic(int type, String msg);

	public abstract void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName,
			String serverName, String roleName, int roleLevel, String extraInfo);

	public abstract void _QdplayAnimation();

	public abstract void _QdshowDialog(String pTitle, String pMessage);

	public abstract boolean _QdDefineVisitor();

	public abstract void _QdAssociateAccount();

	public abstract void _QdLogoutOrBind();

	public abstract void _QdOfficialAccount();

	public abstract void _QdUserRating();

	public abstract void _QdNewPlayerTask(String data);

	public abstract void _QdReceiveGold(String data);

	public abstract void _QdEveryDaySign(String data);

	public abstract void _QdFirstRecharge(String data);

	public abstract void _QdShowVipDialog(String data);

	public abstract void _QdCallFirstCreateRole();

	/**
	 * Optional: without an override, the key, the json and the callbackId are ignored.
	 */
	public void _QdCallSdkFuncFromLua(int key, String json, int callbackId) {
	}

	public abstract void _QdonNewIntent(Intent intent);

	public abstract void _QdonDestory();

	/**
	 * Every method from here on has an empty body, so the game can call these on any platform
	 * class, whether or not it overrides them.
	 */
	public void _Qdexit() {
	}

	public void _QdonStart() {
	}

	public void _QdonStop() {
	}

	public void _QdonPause() {
	}

	public void _QdonResume() {
	}

	public void _QdonRestart() {
	}

	public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
