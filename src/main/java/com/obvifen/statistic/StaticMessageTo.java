/*
 * Sends activation, login, role statistics and payment events to a collection server.
 * Getinstance(Activity) must run first: it creates the single instance, copies the game and ditch
 * ids into appid and ditchid, sets canSend false when either is empty, and starts an XQdLooper.
 * DoAdsActivateRequest collects device fields and merges them into the shared
 * UtilMessage.DeviceInfo map, which DoComStatis, DoLogin and DoPay later copy into their own
 * requests, so those requests carry device fields only after an activation thread has stored them.
 * Each request runs on its own new thread and stores the response text in Mesage.
 */
package com.obvifen.statistic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvifen.commonsdk.XQdHttpRequest;
import com.obvifen.commonsdk.XQdLooper;
import com.obvifen.commonsdk.util.XQdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class StaticMessageTo {
    private static StaticMessageTo onlyone = null;
    /**
     * Created and started once, on the first Getinstance(Activity) call.
     */
    private static XQdLooper looperQuene = null;
    static String STATICTAG = "Sample Static Message";
    /**
     * Copied on the first Getinstance(Activity); later changes to UtilMessage.Gameid or Ditchid
     * are not seen by requests.
     */
    private static String appid = "";
    private static String ditchid = "";
    public static String Mesage = "";
    /**
     * Decided once at first initialisation; when false, every Do* method logs and returns without
     * a request.
     */
    private static boolean canSend = true;

    /**
     * Only hands the context to XQdDeviceInfo; the id check lives in Getinstance(Activity).
     */
    private StaticMessageTo(Context mctx) {
        XQdDeviceInfo.getInstance(mctx);
    }

    /**
     * Throws NullPointerException when Getinstance(Activity) has not run yet.
     */
    public static StaticMessageTo Getinstance() {
        if (onlyone == null) {
            Log.e(STATICTAG, "StaticMessageTo has not been initialized!");
            throw new NullPointerException();
        }
        return onlyone;
    }

    /**
     * Returns a non-null instance even when an id is empty; a second call returns the existing
     * instance without re-reading the ids or starting another looper.
     */
    public static StaticMessageTo Getinstance(Activity mctx) {
        if (onlyone == null) {
            onlyone = new StaticMessageTo(mctx);
            if ("".equals(UtilMessage.Gameid) || "".equals(UtilMessage.Ditchid)) {
                canSend = false;
                Log.e(STATICTAG, "Appid Or Ditchid Is NUll");
            }
            appid = UtilMessage.Gameid;
            ditchid = UtilMessage.Ditchid;

            looperQuene = new XQdLooper();
            looperQuene.loop();
        }
        return onlyone;
    }

    public void DoAdsActivateRequest() {
        Log.i(STATICTAG, "DoAdsActivateRequest ===============");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Log.e(STATICTAG, "Appid Or Ditchid Is NUll");
            return;
        }
        // One thread per call; parameters are gathered on that thread, so device values are read
        // at run time, not at call time.
        new Thread(new Runnable() {
            String url = "http://sdk.collect.example/collect/activate.php";

            @Override
            public void run() {
                try {
                    Map<String, String> RequestParams = new HashMap<String, String>();
                    RequestParams.put("appid", appid);
                    RequestParams.put("ditch_id", ditchid);
                    RequestParams.put("sdk_version", UtilMessage.ToCommVersion());
                    RequestParams.put("reg_mac", XQdDeviceInfo.getInstance().getLocalMacAddress());
                    RequestParams.put("device_type", XQdDeviceInfo.getDevType());
                    RequestParams.put("system_version", XQdDeviceInfo.getSystemVersion());
                    RequestParams.put("network_type", XQdDeviceInfo.getInstance().getNetworkType());
                    RequestParams.put("device", XQdDeviceInfo.getInstance().getIMEI());
                    RequestParams.put("serialnumber", XQdDeviceInfo.getSerialNumber());
                    RequestParams.put("client_uid", XQdDeviceInfo.getInstance().getDeviceId());
                    RequestParams.put("operate_system", "android");
                    RequestParams.put("operator_name", XQdDeviceInfo.getInstance().getOperatorName());
                    RequestParams.put("resolution", XQdDeviceInfo.getInstance().getPhoneResolution());
                    RequestParams.put("android_id", XQdDeviceInfo.getInstance().getAndroidId());
                    RequestParams.put("device_type_ex", XQdDeviceInfo.getInstance().getDevTypeEx());
                    RequestParams.put("tel_num", XQdDeviceInfo.getInstance().getTel());
                    // Locked because DoComStatis, DoLogin and DoPay copy this map on their own
                    // threads; putAll merges, so a repeated activation replaces the same keys with
                    // fresh values.
                    synchronized (UtilMessage.DeviceInfo) { UtilMessage.DeviceInfo.putAll(RequestParams); }

                    Log.i(STATICTAG, "DoAdsActivateRequest middle Request Params:" + RequestParams.toString());
                    // Any exception from gathering or sending is printed and the activation
                    // dropped; DeviceInfo keeps whatever was merged before the failure.
                    String result = XQdHttpRequest.doRequest(url, RequestParams, 3);
                    Mesage = ("DoAdsActivateRequest Request Result:" + result);
                    Log.e(STATICTAG, "DoAdsActivateRequest Request Result:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * ac and the role fields are sent as given; none of them is checked for null or empty here.
     */
    public void DoComStatis(final String ac, final String RoleId, final String RoleName, final String ServerId, final String ServerName, final String Level) {
        Log.i(STATICTAG, "DoComStatis ===================:");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Log.e(STATICTAG, "Appid Or Ditchid Is NUll");
            return;
        }
        new Thread(new Runnable() {
            String url = "http://sdk.collect.example/collect/statis.php";

            @Override
            public void run() {
                try {
                    Map<String, String> RequestParams = new HashMap<String, String>();
                    RequestParams.put("ac", ac);
                    RequestParams.put("role_id", RoleId);
                    RequestParams.put("role_name", RoleName);
                    RequestParams.put("server_id", ServerId);
                    RequestParams.put("server_name", ServerName);
                    RequestParams.put("level", Level);
                    RequestParams.put("appid", appid);
                    RequestParams.put("ditch_id", ditchid);
                    RequestParams.put("uid", UtilMessage.Uid);
                    // Merged after the fields above, so a shared key takes the DeviceInfo value;
                    // appid and ditch_id overlap but hold the same values, both coming from the
                    // static fields. With no activation stored yet, only the nine fields above are
                    // sent.
                    synchronized (UtilMessage.DeviceInfo) { RequestParams.putAll(UtilMessage.DeviceInfo); }
                    Log.i(STATICTAG, "DoComStatis middle Request Params:" + RequestParams.toString());
                    String result = XQdHttpRequest.doRequest(url, RequestParams, 3);
                    Log.e(STATICTAG, "DoComStatis Request Result:" + result);
                    Mesage = ("DoComStatis Request Result:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends only ids and uid plus stored device fields; uid is read on the worker thread, so it
     * reflects updateUid calls made before the thread runs.
     */
    public void DoLogin() {
        Log.i(STATICTAG, "DoLogin ===================");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Log.e(STATICTAG, "Appid Or Ditchid Is NUll");
            return;
        }
        new Thread(new Runnable() {
            String url = "http://sdk.collect.example/collect/login.php";

            @Override
            public void run() {
                try {
                    Map<String, String> RequestParams = new HashMap<String, String>();
                    RequestParams.put("appid", appid);
                    RequestParams.put("ditch_id", ditchid);
                    RequestParams.put("uid", UtilMessage.Uid);
                    synchronized (UtilMessage.DeviceInfo) { RequestParams.putAll(UtilMessage.DeviceInfo); }
                    Log.i(STATICTAG, "DoLogin middle Request Params:" + RequestParams.toString());
                    String result = XQdHttpRequest.doRequest(url, RequestParams, 3);
                    Log.i(STATICTAG, "DoLogin Request Result:" + result);
                    Mesage = ("DoLogin Request Result:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void DoPay(final String Price, final String Amount, final String Rid, final String PlatformName, final String Sid, final String ServerName,
                      final String MoneyName, final String Exchange, final String RoleName, final String Description, final String Extra, final String Currenct) {
        Log.i(STATICTAG, "DoPay ===================");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Log.e(STATICTAG, "Appid Or Ditchid Is NUll");
            return;
        }
        // Extra is the only required argument: null or empty logs and returns with no request,
        // while the other arguments are passed through unchecked.
        if (Extra == null || Extra.equals("")) {
            Log.e(STATICTAG, "Extra Is NUll");
            return;
        }
        new Thread(new Runnable() {
            String url = "http://sdk.collect.example/collect/charge.php";

            @Override
            public void run() {
                try {
                    Map<String, String> RequestParams = new HashMap<String, String>();
                    RequestParams.put("price", Price);
                    RequestParams.put("amount", Amount);
                    RequestParams.put("rid", Rid);
                    RequestParams.put("platformUserName", PlatformName);
                    RequestParams.put("sid", Sid);
                    RequestParams.put("serverName", ServerName);
                    RequestParams.put("moneyName", MoneyName);
                    RequestParams.put("exchange", Exchange);
                    RequestParams.put("roleName", RoleName);
                    RequestParams.put("description", Description);
                    RequestParams.put("extra", Extra);
                    RequestParams.put("currency", Currenct);
                    RequestParams.put("appid", appid);
                    RequestParams.put("ditch_id", ditchid);
                    RequestParams.put("uid", UtilMessage.Uid);
                    // Same merge as DoComStatis: device fields override any matching key above,
                    // and an empty map adds nothing.
                    synchronized (UtilMessage.DeviceInfo) { RequestParams.putAll(UtilMessage.DeviceInfo); }
                    Log.i(STATICTAG, "DoPay middle Request Params:" + RequestParams.toString());
                    String result = XQdHttpRequest.doRequest(url, RequestParams, 3);
                    Log.i(STATICTAG, "DoPay Request Result:" + result);
                    Mesage = ("DoPay Request Result:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
