/*
 * Sends game analytics events (activation, login, role statistics and payments) as HTTP requests
 * from a lazily created singleton. Getinstance(Activity) must run first: it captures the game and
 * channel ids from UtilMessage, disables sending when either is empty, and starts an XQdLooper.
 * DoAdsActivateRequest gathers device fields and merges them into the shared
 * UtilMessage.DeviceInfo map. DoLogin, DoComStatis and DoPay later copy that map into their own
 * parameters, so device data is only included once an activation has stored it. Each report builds
 * its parameter map, calls XQdHttpRequest.doRequest on a new background thread, and keeps the last
 * response text in Mesage.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.util.XQdDeviceInfo;
import com.obvifen.statistic.UtilMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道接入统计接口的使用(StaticMessageTo类）：<br>
 * 1.调用StaticMessageTo.Getinstance(Activity)初始化;<br>
 * 2.登录后调用DoLogin();<br>
 * 3.创建角色（或角色
 * 名称修改）后调用DoComStatis(ac_name, RoleId, RoleName, ServerId, ServerName, Level);<br>
 * 4.角色登录游戏后调用DoComStatis(ac_name, RoleId, RoleName, ServerId, ServerName,
 * Level);<br>
 * 5.充值成功后调用DoPay(price, amount, rid, platformUserName, sid, serverName, moneyName,
 * exchange, roleName, description, extra, currency);<br>
 * 6.应用启动调用DoAdsActivateRequest();<br>
 */
public class StaticMessageTo {
	/**
	 * The single instance, set only by Getinstance(Activity); every report method throws
	 * NullPointerException while it is still null.
	 */
	private static StaticMessageTo onlyone = null;
	private Context mContext;
	/**
	 * Created, and its loop started, once, at the moment the singleton is first built.
	 */
	private static XQdLooper looperQuene = null;
	static String STATICTAG = "Gamesdk Static Message";
	/**
	 * Copied from UtilMessage.Gameid at initialization and sent as appid with every report, so
	 * later changes to UtilMessage.Gameid are not picked up.
	 */
	private static String appid = "";
	/**
	 * Copied from UtilMessage.Ditchid at initialization and sent as ditch_id with every report.
	 */
	private static String ditchid = "";

	/**
	 * Holds the label and response of whichever report finished last; it is written from
	 * background threads, so concurrent reports overwrite each other's value.
	 */
	public static String Mesage="";
	
	/**
	 * Cleared at initialization when either id is empty and never set back to true, so from then
	 * on every report shows a toast instead of sending.
	 */
	private static boolean canSend=true;
	 
	private StaticMessageTo(Context c) {

		this.mContext = c;
		// Passes the context to XQdDeviceInfo before any report thread reads device data through
		// its no-argument getInstance().
		XQdDeviceInfo.getInstance(c);
	}

	/**
	 * 获取已初始化的实例对象;未初始化时抛出NullPointerException;
	 * @return
	 */
	public static StaticMessageTo Getinstance() {
		
		// Unlike the Activity overload, this never creates the instance, so a caller must have
		// initialized it first.
		if (onlyone == null) {
			Log.e(STATICTAG, "StaticMessageTo has not been initialized!");
			throw new NullPointerException();
		}
		return onlyone;
	}

	/**
	 * Getinstance(Android Activity context),获取实例对象;
	 * @param c
	 * @return
	 */
	public static StaticMessageTo Getinstance(Activity c) {
		
		// Only the first call builds the instance; later calls return it unchanged, whatever
		// Activity they pass.
		if (onlyone == null) {
			onlyone = new StaticMessageTo(c);		
			
			// Compares the ids with the empty string only; when either matches, sending is turned
			// off for the life of the process.
			if("".equals(UtilMessage.Gameid) || "".equals(UtilMessage.Ditchid))
			{
				canSend=false;
				Toast.makeText(c, "Appid Or Ditchid Is NUll", Toast.LENGTH_LONG).show();
			}
			appid=UtilMessage.Gameid;
			ditchid=UtilMessage.Ditchid;
			
			looperQuene=new XQdLooper();
			looperQuene.loop();
			
		}
		return onlyone;
	}

	/**
	 * 统计激活接口(每次应用启动时调用);
	 */
	
	public void DoAdsActivateRequest() {
		Log.i(STATICTAG, "DoAdsActivateRequest ===============");
		if (onlyone == null) {
			Log.e(STATICTAG, "instance is null");
			throw new NullPointerException();
		}
		
		if(!canSend)
		{
			Toast.makeText(mContext, "Appid Or Ditchid Is NUll", Toast.LENGTH_SHORT).show();
		}
		else
		{
		// The request runs on a new thread, so this method returns before the server has answered.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					// Collects the channel ids, the SDK version and the device identifiers that
					// later reports reuse.
					Map<String, String> activateParams = new HashMap<String, String>();

					activateParams.put("appid", appid);
					activateParams.put("ditch_id", ditchid);
					activateParams.put("sdk_version",UtilMessage.ToCommVersion());
					activateParams.put("reg_mac", XQdDeviceInfo.getInstance().getLocalMacAddress());
					activateParams.put("device_type", XQdDeviceInfo.getInstance().getDevType());
					activateParams.put("system_version", XQdDeviceInfo.getInstance().getSystemVersion());
					activateParams.put("network_type", XQdDeviceInfo.getInstance().getNetworkType());
					activateParams.put("device", XQdDeviceInfo.getInstance().getIMEI());
					activateParams.put("serialnumber", XQdDeviceInfo.getInstance().getSerialNumber());
					activateParams.put("client_uid", XQdDeviceInfo.getInstance().getDeviceId());				
					
					// Merges under the map's lock. The other report types copy this map, so they
					// lack these device fields until an activation thread has reached this line.
					synchronized (UtilMessage.DeviceInfo) { UtilMessage.DeviceInfo.putAll(activateParams); }		
				
					// Logs the full parameter map, including the device identifiers.
					Log.i(STATICTAG, "DoAdsActivateRequest middle Request Params:" + activateParams.toString());

					// 提交请求
					String result = XQdHttpRequest
							.doRequest(
									"http://collect.stats-sdk.example/collect/activate.php",
									activateParams, 3);
					Mesage="DoAdsActivateRequest Request Result:"
							+ result;
					
					Log.e(STATICTAG,"DoAdsActivateRequest Request Result:"
							+ result);
				} catch (Exception e) {
					// Failures are only printed; the caller gets no signal that the report was
					// lost.
					e.printStackTrace();
				}
			}
		}).start();
		}
	}

	/**
	 * 渠道用户进入游戏角色进行角色创建或角色名称修改时调用，角色登录游戏时调用;
	 * Request params:<br>
	 * ac=${统计动作}<br>
	 * role_id=${角色id}<br>
	 * role_name=${角色名称}<br>
	 * server_id=${服务器id}<br>
	 * server_name=${服务器名称}<br>
	 * level=${游戏角色等级}<br>
	 * 
	 */
	
	public void DoComStatis(String ac, String RoleId, String RoleName,
			String ServerId, String ServerName, String Level) {
		
	 // Copied into final locals so the anonymous Runnable can capture them.
	 final	 String ac_name = ac;
	 final	 String role_id = RoleId;
	 final	 String role_name = RoleName;
	 final	 String server_id = ServerId;
	 final	 String server_name = ServerName;
	 final	 String level = Level;
		
		Log.i(STATICTAG, "DoComStatis ===================:");
		if (onlyone == null) {
			
			Log.e(STATICTAG, "instance is null");
			throw new NullPointerException();
		}
		
		if (!canSend) 
		{
			
			Toast.makeText(mContext, "Appid Or Ditchid Is NUll",
					Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {					
						Map<String, String> activateParams = new HashMap<String, String>();
						
						// Role fields go in first, then appid, ditch_id and uid, then DeviceInfo
						// last, so a DeviceInfo entry with the same key replaces the earlier
						// value.
						activateParams .put("ac", ac_name);
						activateParams .put("role_id", role_id);
						activateParams .put("role_name", role_name);
						activateParams .put("server_id", server_id);
						activateParams .put("server_name", server_name);
						activateParams .put("level", level);
								
						activateParams.put("appid", appid);
						activateParams.put("ditch_id", ditchid);
						// UtilMessage.Uid is read when the thread runs, not when the method is
						// called, so it reflects the uid at send time.
						activateParams.put("uid",UtilMessage.Uid);
						// Copies under the same lock DoAdsActivateRequest holds while writing, so
						// a half-merged map is never read.
						synchronized (UtilMessage.DeviceInfo) { activateParams.putAll(UtilMessage.DeviceInfo); }							
						Log.i(STATICTAG, "DoComStatis middle Request Params:" + activateParams.toString());

						// 提交请求
						String result = XQdHttpRequest.doRequest(
								"http://collect.stats-sdk.example/collect/statis.php",
								activateParams, 3);						
						Log.e(STATICTAG,"DoComStatis Request Result:" + result);
						Mesage="DoComStatis Request Result:" + result;
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 渠道用户登录游戏时调用;<br>
	 * Request params:<br>
	 * uid=${平台用户唯一);<br>
	 */
	
	public void DoLogin() {
		
		Log.i(STATICTAG, "DoLogin ===================");
		if (onlyone == null) {
			Log.e(STATICTAG, "instance is null");
			throw new NullPointerException();
		}
		if (!canSend) {
			Toast.makeText(mContext, "Appid Or Ditchid Is NUll",
					Toast.LENGTH_SHORT).show();
		} else 
		{
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {						
						// Carries no event-specific fields: only the ids, the uid and the stored
						// device fields.
						Map<String, String> activateParams = new HashMap<String, String>();
						
						activateParams.put("appid", appid);
						activateParams.put("ditch_id", ditchid);
						activateParams.put("uid",UtilMessage.Uid);
						synchronized (UtilMessage.DeviceInfo) { activateParams.putAll(UtilMessage.DeviceInfo); }					
						Log.i(STATICTAG, "DoLogin middle Request Params:" + activateParams.toString());

						// 提交请求
						String result = XQdHttpRequest.doRequest(
								"http://collect.stats-sdk.example/collect/login.php",
								activateParams, 3);						
						Log.i(STATICTAG, "DoLogin Request Result:" + result);	
						Mesage="DoLogin Request Result:" + result;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 渠道用户进入游戏角色进行充值时调用;<br>
	 * @param Price
	 *            价格
	 * @param Amount
	 *            充值金额
	 * @param Rid
	 *            渠道订单号
	 * @param PlatformName
	 *            平台用户名称
	 * @param Sid
	 *            渠道商编号
	 * @param ServerName
	 *            游戏服务器名称
	 * @param MoneyName
	 *            游戏虚拟币
	 * @param Exchange
	 *            渠道虚拟币兑换率(以一个单位虚拟币兑换价来定义);<br>
	 * @param RoleName
	 *            角色名称
	 * @param Description
	 *            拟币描述
	 * @param Extra
	 *            扩展字组参数,为空时不上报
	 * @param Currenct
	 *            币种代码
	 */
	
	public void DoPay(String Price, String Amount, String Rid,
			String PlatformName, String Sid, String ServerName,
			String MoneyName,String Exchange, String RoleName,
			String Description,String Extra,String Currenct) 
	{	
		
		// Copied into final locals so the background Runnable can capture all twelve arguments.
		final String price = Price;
		final String amount = Amount;
		final String rid = Rid;
		final String platformUserName =PlatformName;
		final String sid = Sid;
		final String serverName = ServerName;
		final String moneyName =MoneyName;
		final String exchange = Exchange;
		final String roleName = RoleName;
		final String description = Description;
		final String currency=Currenct;
		final String extra = Extra;
		Log.i(STATICTAG, "DoPay ===================");
		if (onlyone == null) {

			Log.e(STATICTAG, "instance is null");
			throw new NullPointerException();
		}
		if (!canSend) 
		{
			Toast.makeText(mContext, "Appid Or Ditchid Is NUll",
					Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			// Payment reports are dropped with a toast only when extra is null or empty; no other
			// argument is checked.
			if (extra == null || extra.equals("")) {
				
				Toast.makeText(mContext, "Extra Is NUll", Toast.LENGTH_SHORT).show();
				
			} 
			else 
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {		
							Map<String, String> activateParams = new HashMap<String, String>();
							
							activateParams .put("price", price);
							activateParams .put("amount", amount);
							activateParams .put("rid", rid);
							activateParams .put("platformUserName", platformUserName);
							activateParams .put("sid", sid);
							activateParams .put("serverName", serverName);
							activateParams .put("moneyName", moneyName);
							activateParams .put("exchange", exchange);
							activateParams .put("roleName", roleName);
							activateParams .put("description", description);
							activateParams .put("extra", extra);
							activateParams .put("currency", currency);
							
							activateParams.put("appid", appid);
							activateParams.put("ditch_id", ditchid);
							activateParams.put("uid",UtilMessage.Uid);
							// DeviceInfo is copied last, so its keys take precedence over the
							// payment and id fields placed above.
							synchronized (UtilMessage.DeviceInfo) { activateParams.putAll(UtilMessage.DeviceInfo); }				
							Log.i(STATICTAG, "DoPay middle Request Params:" + activateParams.toString());

							// 提交请求
							String result = XQdHttpRequest.doRequest(
									"http://collect.stats-sdk.example/collect/charge.php",
									activateParams, 3);						
							Log.i(STATICTAG, "DoPay Request Result:" + result);											
							// Overwrites any earlier result text, including one from a different
							// report type.
							Mesage="DoPay Request Result:" + result;
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
}
