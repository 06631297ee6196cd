/*
 * Forwards game lifecycle callbacks to statistics reporters. onCreate stores the stat app and
 * channel ids from config and is the only callback that passes the activity to the reporters'
 * Getinstance. Every other callback calls the no-argument Getinstance. Each callback logs its
 * input, then sends an event: activation and init on create, open on pre-login, login on success,
 * and role, level and payment records.
 */
package com.obvifen.plugin.OverseaStats;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.IPlugin;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.statistic.ComLostReporterOversea;
import com.obvifen.statistic.StaticMessageTo;
import com.obvifen.statistic.UtilMessage;

import java.util.Map;

public class QdPlugin extends IPlugin {
	public static String TAG = QdPlugin.class.getName();
	/**
	 * Static, so the last activity passed to onCreate is shared by all plugin instances.
	 */
	private static Activity mContext = null;

	@Override
	public String getVersion() {
		return "V2.0";
	}

	@Override
	public String getName() {
		return "HdStats";
	}

	@Override
	public String getDescription() {
		return "Hao dong stats plugin " + this.getVersion();
	}

	@Override
	public int getType() {
		return 16;
	}

	@Override
	public void onCreate(Activity context, BinderLayer binder, Map<String, String> config) {
		ObvifenLoggerHelper.info(TAG, "onCreate" + config.toString());
		mContext = context;
		// A missing key yields null, which is stored as-is in UtilMessage.
		String statAppid = config.get("statAppid");
		String statDitchid = config.get("statDitchid");
		UtilMessage.Gameid = statAppid;
		UtilMessage.Ditchid = statDitchid;
		// The ids are assigned before the activation request is sent.
		StaticMessageTo.Getinstance(mContext).DoAdsActivateRequest();

		// The first call passes the activity; the following line and later callbacks use the
		// no-argument form.
		ComLostReporterOversea.Getinstance(mContext);
		ComLostReporterOversea.Getinstance().doLostReport(ComLostReporterOversea.INIT_GAME);

	}

	@Override
	public void preLogin() {
		ObvifenLoggerHelper.info(TAG, "preLogin");
		ComLostReporterOversea.Getinstance().doLostReport(ComLostReporterOversea.OPEN_SDK);

	}

	@Override
	public void loginSucc() {
		ObvifenLoggerHelper.info(TAG, "loginSucc");
		// The uid is updated before DoLogin, so the login record carries the current
		// ComSDKAbstract.UID.
		UtilMessage.updateUid(ComSDKAbstract.UID);
		StaticMessageTo.Getinstance().DoLogin();
		// Both reports are sent on every successful login, init first and then SDK login.
		ComLostReporterOversea.Getinstance().doLostReport(ComLostReporterOversea.INIT_LOGIN);
		ComLostReporterOversea.Getinstance().doLostReport(ComLostReporterOversea.SDK_LOGIN);
	}

	@Override
	public void onEnterServer(Map<String, Object> roleInfo) {
		ObvifenLoggerHelper.info(TAG, "onEnterServer" + roleInfo.toString());
		ComLostReporterOversea.Getinstance().doLostReport(ComLostReporterOversea.ENTER_GAME);

	}

	@Override
	public void onCreateRole(Map<String, Object> roleInfo) {
		ObvifenLoggerHelper.info(TAG, "onCreateRole" + roleInfo.toString());
		// Values are cast to String, so a non-String value in roleInfo throws ClassCastException.
		// Nothing here catches it.
		StaticMessageTo.Getinstance().DoComStatis("createRole", (String) roleInfo.get("rid"), (String) roleInfo.get("roleName"),
				(String) roleInfo.get("sid"), (String) roleInfo.get("serverName"), (String) roleInfo.get("roleLevel"));

	}

	@Override
	public void onLevelUp(Map<String, Object> roleInfo) {
		ObvifenLoggerHelper.info(TAG, "onLevelUp" + roleInfo.toString());
		// Same fields and cast rules as onCreateRole, under the "RoleLevelUp" event name.
		StaticMessageTo.Getinstance().DoComStatis("RoleLevelUp", (String) roleInfo.get("rid"), (String) roleInfo.get("roleName"),
				(String) roleInfo.get("sid"), (String) roleInfo.get("serverName"), (String) roleInfo.get("roleLevel"));

	}



	@Override
	public void paySucc(Bundle mybundle) {
		if (mybundle == null) {
			ObvifenLoggerHelper.error(TAG, "mybundle参数为空");
			return;
		}
		ObvifenLoggerHelper.debug(TAG,
				"参数 : " + (String) mybundle.get("Extra") + ";"
						+ (String) mybundle.get("Price") + ";"
						+ (String) mybundle.get("Amount") + ";"
						+ (String) mybundle.get("RID") + ";"
						+ (String) mybundle.get("PlatformName") + ";"
						+ (String) mybundle.get("SID") + ";"
						+ (String) mybundle.get("ServerName") + ";"
						+ (String) mybundle.get("MoneyName") + ";"
						+ (String) mybundle.get("Exchange") + ";"
						+ (String) mybundle.get("RoleName") + ";"
						+ (String) mybundle.get("Description") + ";"
						+ (String) mybundle.get("Currenct"));

		ObvifenLoggerHelper.info(TAG, "paySucc" + mybundle.toString());
		try {
			String orderId = (String) mybundle.get("Extra");
			if (orderId == null || orderId.equals("")) {
				return;
			}
			StaticMessageTo.Getinstance()
					.DoPay((String) mybundle.get("Price"),
							(String) mybundle.get("Amount"),
							(String) mybundle.get("RID"),
							(String) mybundle.get("PlatformName"),
							(String) mybundle.get("SID"),
							(String) mybundle.get("ServerName"),
							(String) mybundle.get("MoneyName"),
							(String) mybundle.get("Exchange"),
							(String) mybundle.get("RoleName"),
							(String) mybundle.get("Description"), orderId,
							(String) mybundle.get("Currenct"));
		} catch (Exception e) {
			// Any exception while reading the bundle fields or calling DoPay ends here, so that
			// payment is not reported.
			ObvifenLoggerHelper.error(TAG, "OverseaStaticMessage: Fail to retrive pay data!");
		}
	}

}
