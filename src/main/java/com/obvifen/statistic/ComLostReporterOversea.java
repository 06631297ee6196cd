/*
 * Reports how far a player gets through game start-up, from init through login, server choice and
 * role creation to entering the game, by sending each stage to a collection server.
 * Getinstance(Activity) must be called first, after UtilMessage.Gameid and Ditchid are set: it
 * builds the single instance, which snapshots ids, SDK version and device fields into the static
 * clientParams and accParams maps. doLostReport then maps a stage constant to an action string and
 * sends it as a client report, an account report, or both. Each report runs on its own new thread
 * and writes the response text into Mesage.
 */
package com.obvifen.statistic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.XQdHttpRequest;
import com.obvifen.commonsdk.util.XQdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class ComLostReporterOversea {
    /**
     * Stage codes accepted by doLostReport; any value outside 100 to 108 matches no case and sends
     * nothing.
     */
    public static final int INIT_GAME = 100;
    public static final int INIT_LOGIN = 101;
    public static final int LOAD_RESOURCE = 102;
    public static final int OPEN_SDK = 103;
    public static final int SDK_LOGIN = 104;
    public static final int LOGIN_GAME = 105;
    public static final int SELECT_SERVER = 106;
    public static final int CREATE_ROLE = 107;
    public static final int ENTER_GAME = 108;
    static String TAG = ComLostReporterOversea.class.getName();
    private static ComLostReporterOversea instance = null;
    /**
     * Last response text written by any report thread; concurrent threads overwrite it in whatever
     * order they finish.
     */
    public static String Mesage = "";
    /**
     * Filled once by the constructor and then only read by report threads; accParams is the same
     * fields plus uid.
     */
    static Map<String, String> clientParams = new HashMap<String, String>();
    static Map<String, String> accParams = new HashMap<String, String>();
    /**
     * Set false by the constructor when either id is empty, and never set back in this class, so
     * every later report returns early.
     */
    private static boolean canSend = true;

    /**
     * Returns before touching device info when an id is empty, leaving both parameter maps empty.
     */
    private ComLostReporterOversea(Context mctx) {

        if ("".equals(UtilMessage.Gameid) || "".equals(UtilMessage.Ditchid)) {
            canSend = false;
            return;
        }
        // Receives the context before the getters below, several of which use the no-argument
        // getInstance().
        XQdDeviceInfo.getInstance(mctx);

        clientParams.put("game_id", UtilMessage.Gameid);
        clientParams.put("ditch_id", UtilMessage.Ditchid);
        clientParams.put("sdk_version", UtilMessage.ToCommVersion());
        clientParams.put("device_type", XQdDeviceInfo.getDevType());
        clientParams.put("imei", XQdDeviceInfo.getInstance().getIMEI());
        clientParams.put("system_version", XQdDeviceInfo.getSystemVersion());
        clientParams.put("mac_addr", XQdDeviceInfo.getMACAddress());
        clientParams.put("client_uuid", XQdDeviceInfo.getInstance().getDeviceId());
        // Copied so account reports carry the same device fields as client reports.
        accParams.putAll(clientParams);

        // Only a construction-time snapshot; doAccountLostReport replaces it with the current
        // UtilMessage.Uid on each request, so a later updateUid is still sent.
        accParams.put("uid", UtilMessage.Uid);
    }

    public static ComLostReporterOversea Getinstance() {
        if (instance == null) {
            Log.e(TAG, "StaticMessageTo has not been initialized!");
            throw new NullPointerException();
        }
        return instance;
    }

    /**
     * instance is assigned before canSend is checked, so a failed first call returns null, while
     * any later call returns the stored instance, whose doLostReport then logs and returns.
     */
    public static ComLostReporterOversea Getinstance(Activity mctx) {
        if (instance == null) {
            instance = new ComLostReporterOversea(mctx);
            if (!canSend) {
                Toast.makeText(mctx, "Appid Or Ditchid Is NUll", Toast.LENGTH_LONG).show();
                return null;
            }
            XQdDeviceInfo.getInstance(mctx);
        }

        return instance;
    }

    /**
     * Example: LOGIN_GAME (105) becomes "login_game" and goes to both the client and account
     * endpoints, while INIT_LOGIN (101) goes only to the account endpoint.
     */
    public void doLostReport(int stage) {
        if (instance == null) {
            Log.e(TAG, "Please call ComLostReport.init before doLostReport!");
            throw new NullPointerException();
        }
        if (!canSend) {
            Log.e(TAG, "Appid Or Ditchid Is NUll!");
            return;
        }
        String ac = "";
        switch (stage) {
            case INIT_GAME:
                ac = "init_game";
                doClientLostReport(ac);
                break;
            case INIT_LOGIN:
                ac = "init_login";
                doAccountLostReport(ac);
                break;
            case LOAD_RESOURCE:
                ac = "load_resource";
                doClientLostReport(ac);
                break;
            case OPEN_SDK:
                ac = "open_sdk";
                doClientLostReport(ac);
                break;
            case SDK_LOGIN:
                ac = "sdk_login";
                doClientLostReport(ac);
                break;
            case LOGIN_GAME:
                ac = "login_game";
                doClientLostReport(ac);
                doAccountLostReport(ac);
                break;
            case SELECT_SERVER:
                ac = "select_server";
                doClientLostReport(ac);
                break;
            case CREATE_ROLE:
                ac = "create_role";
                doClientLostReport(ac);
                doAccountLostReport(ac);
                break;
            case ENTER_GAME:
                ac = "enter_game";
                doClientLostReport(ac);
                doAccountLostReport(ac);
                break;
        }
    }

    /**
     * Starts one thread per call, so reports for different stages carry no ordering guarantee; any
     * exception is printed and the report dropped.
     */
    private void doClientLostReport(final String state) {
        Log.i(TAG, "doClientLostReport =======" + state);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String urlString = "";
                try {
                    Log.i(TAG, "doClientLostReport middle request: " + state);
                    urlString = "http://sdk.collect.example/collect/client_lost_rate.php?ac=" + state;
                    String res = XQdHttpRequest.doRequest(urlString, clientParams, 3);
                    Log.i(TAG, "doClientLostReport Loss Report Result: " + res);
                    Mesage = "doClientLostReport Loss Report Result: " + res;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void doAccountLostReport(final String state) {
        Log.i(TAG, "doAccountLostReport =======" + state);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String urlString = "";
                try {
                    Log.i(TAG, "doAccountLostReport middle request: " + state);
                    urlString = "http://sdk.collect.example/collect/account_lost_rate.php?ac=" + state;
                    // Per-request copy, so writing the current uid never changes the shared
                    // accParams map read by other threads.
                    Map<String, String> params = new HashMap<String, String>(accParams);
                    params.put("uid", UtilMessage.Uid);
                    String res = XQdHttpRequest.doRequest(urlString, params, 3);
                    Log.i(TAG, "doAccountLostReport Loss Report Result: " + res);
                    Mesage = "doAccountLostReport Loss Report Result: " + res;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
