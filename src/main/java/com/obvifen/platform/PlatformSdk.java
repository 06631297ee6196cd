/*
 * Connects the game's platform-interface layer to a common channel SDK by extending
 * IQdSDKAbstract. Each game-facing _Qd method packs its arguments into a String-keyed map and
 * passes them, with a numeric function code, to CommonSdkFactory.getSdk(mContext,
 * callback).doCallFunc; many of these calls are first posted to the UI thread. Results come back
 * later through the single callback field, which switches on the event type. It updates the login,
 * visitor and session flags and forwards data to PlatformHelper, to script functions through
 * PlatformInterfaceManager, or to Unity. Role data gathered by _QdsetUserInfo and _QdSendStatistic
 * is kept in userInfoMap and sent as statistics by doStatistic. The constructor must run first,
 * because it stores the Activity that every later call depends on.
 */
package com.obvifen.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.x3dgame.lib.IQdSDKAbstract;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 这个类是调用平台SDK的实例类
 * 要实现IQdSDKAbstract中的各个接口
 */

public class PlatformSdk extends IQdSDKAbstract {

    /**
     * Uses the fully qualified class name as the log tag, so the package is part of the tag.
     */
    private static final String TAG = PlatformSdk.class.getName();

    /**
     * Set once by _Qdinit from the constructor and never reassigned. Every SDK call, UI-thread
     * post, manifest lookup, dialog and exit uses it.
     */
    private Activity mContext = null;    // Activity
    /**
     * Set to 1 by a login or account-switch event (110 or 115) and to 0 by a handled logout event
     * (120). It is passed as the first argument of PlatformHelper.loginResult.
     */
    private int mLoginState = 0;         // 当前登录状态
    /**
     * Created lazily by _QdsetUserInfo or _QdSendStatistic and read by doStatistic, which sends
     * the whole map to the SDK. A handled logout sets it to null, so the next session's role data
     * starts from an empty map.
     */
    private Map<String, Object> userInfoMap = null;

    /**
     * Both credentials are filled on the UI thread inside _Qdinit and passed as appid and appkey
     * in the init call. They stay null until that runnable has run, or if the manifest lookup
     * fails.
     */
    private String CommonSDK_AppID = null;    // 从manifest读取的游戏ID
    private String CommonSDK_AppKey = null;  // 从manifest读取的游戏KEY
    /**
     * A type 120 logout event is acted on only while this is true. _Qdlogout clears it, so a 120
     * event that follows a logout requested by the game is ignored. It becomes true again after a
     * login success (110 or 115) or inside Logout.
     */
    private boolean CanReturnLogin = true;
    /**
     * Lets the enterServer statistic be sent only once per login session. _QdsetUserInfo clears it
     * after sending, and a handled logout sets it back to true.
     */
    private boolean canenterserver = true;
    /**
     * Becomes true once _QdsetUserInfo has stored role data, and is reset by a handled logout.
     * doStatistic sends the createRole statistic only while it is true.
     */
    private boolean haveMessage = false;
    public static boolean isSdkExit = false;
    /**
     * Static and true until an event of type 3000 arrives. After that it mirrors that event's
     * status: 0 makes it false and any other value makes it true.
     */
    public static boolean isVisitor = true;

    /**
     * Instance field initializers run before the constructor body, so callback is already assigned
     * when _Qdinit passes it to the SDK from here.
     */
    public PlatformSdk(Activity context) {
        _Qdinit(context);
    }

    /**
     * 如果不需要做注销回调，将_QdisSdkQuit改成return true
     */
    @Override
    public boolean _QdisSdkQuit() {
        return true;
    }


    @Override
    public boolean _QdDefineVisitor() {
        Log.d(TAG, "_QdDefineVisitor");
        // Reports the value held in the static isVisitor field, so every instance shares the same
        // answer.
        return isVisitor;
    }


    @Override
    public void _QdAssociateAccount() {
        Log.d(TAG, "_QdAssociateAccount");
        // Sends function code 51 with no parameters or runnable. Any outcome can only come back
        // through callback. _QdLogoutOrBind, _QdOfficialAccount and _QdUserRating follow the same
        // pattern with their own codes.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(51, null, null, null);
    }

    @Override
    public void _QdLogoutOrBind() {
        Log.d(TAG, "_QdLogoutOrBind");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(53, null, null, null);
    }

    @Override
    public void _QdOfficialAccount() {
        Log.d(TAG, "_QdOfficialAccount");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(52, null, null, null);
    }

    @Override
    public void _QdUserRating() {
        Log.d(TAG, "_QdUserRating");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(50, null, null, null);
    }

    @Override
    public void _QdNewPlayerTask(String data) {
        Log.d(TAG, "_QdNewPlayerTask");
        Map<String, Object> data_map = new HashMap<>();
        // The caller's string is passed unchanged under the key json rather than parsed here.
        // _QdReceiveGold and _QdFirstRecharge pass their data the same way with codes 22 and 166.
        data_map.put("json", data);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(21, null, data_map, null);
    }

    @Override
    public void _QdReceiveGold(String data) {
        Log.d(TAG, "_QdReceiveGold");
        Map<String, Object> data_map = new HashMap<>();
        data_map.put("json", data);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(22, null, data_map, null);
    }

    @Override
    public void _QdEveryDaySign(String data) {
        Log.d(TAG, "_QdEveryDaySign");
        Map<String, Object> data_map = new HashMap<>();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(165, null, data_map, null);
    }

    @Override
    public void _QdFirstRecharge(String data) {
        Log.d(TAG, "_QdFirstRecharge");
        Map<String, Object> data_map = new HashMap<>();
        data_map.put("json", data);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(166, null, data_map, null);
    }

    @Override
    public void _QdShowVipDialog(String data) {
        Log.d(TAG, "_QdShowVipDialog");
        Map<String, Object> data_map = new HashMap<>();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(167, null, data_map, null);
    }

    /*
     * 这里是从你的游戏Activity的OnCreate生命周期中调用的
     * 要处理一些启动平台sdk的东西。这里是你需要继承一些平台
     * 要求的会调传进来的activity要根据你传进来的activity调平台
     * sdk的初始化过程。
     */
    @Override
    public void _Qdinit(Activity context) {

        // Stored before the UI-thread post below, because the runnable and every later method read
        // this field.
        mContext = context;

        Log.d(TAG, "qd init call.");    // 输出日志

        // runOnUiThread runs the block at once when called on the UI thread and otherwise queues
        // it. The init call therefore may happen after the constructor returns.
        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                try {
                    // GET_META_DATA is needed, because otherwise appInfo.metaData is not filled
                    // and the lookups below would have nothing to read.
                    ApplicationInfo appInfo = mContext.getPackageManager()
                            .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    // Both meta-data values must exist and be at least eight characters long. Only
                    // NameNotFoundException is caught here, so any other failure ends the runnable
                    // before the init call is made.
                    CommonSDK_AppID = appInfo.metaData.getString("CommonSDK_AppID");
                    CommonSDK_AppID = CommonSDK_AppID.substring(8);//去除前8个字符
                    CommonSDK_AppKey = appInfo.metaData.getString("CommonSDK_AppKey");
                    CommonSDK_AppKey = CommonSDK_AppKey.substring(8);//去除前8个字符
                    Log.e("x3dgame", "CommonSDK_AppID : " + CommonSDK_AppID);

                } catch (PackageManager.NameNotFoundException e) {
                    // In this case both credential fields stay null and are still sent to the SDK
                    // below as null values.
                    Log.e(TAG, "Can't Read the appid and token from mainfest");
                    e.printStackTrace();
                }
                // 初始化需要的数据也可以以键值对的方式装入Map，交给初始化接口

                Map<String, Object> params = new HashMap<>();
                params.put("appid", CommonSDK_AppID);
                params.put("appkey", CommonSDK_AppKey);
                //执行初始化
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1, null, params, null);
            }
        });

    }


    private void print(String str) {
        // String concatenation turns a null argument into the text "null", so the logged message
        // is never a null reference.
        Log.e("GamePlatform", "" + str);
    }


    /*
     * @brief 处理注销登录
     */
    private void Logout() {
        // 通知平台注销
        PlatformHelper.logoutCallback();
        // Logout is reached only from a handled type 120 event, after the login flags and
        // userInfoMap have already been cleared there.
        CanReturnLogin = true;
    }

    /**
     * 退出游戏
     */
    private void exit() {
        // finish asks the Activity to close, and System.exit(0) then ends the whole process, so
        // nothing after this call runs.
        mContext.finish();
        System.exit(0);
    }

    // 平台回调
    ICommonCallback callback = new ICommonCallback() {
        // Every doCallFunc in this class passes this one object, so all SDK results arrive here
        // keyed by type. status and the Bundle carry event-specific data, and types without a case
        // fall to default and are ignored.
        @Override
        public void commonCallFunc(int type, int status, String sdesc, Bundle b) {

            print("common Call Func ");

            switch (type) {
                case 100:
                    print("sdk do init success");
                    break;
                case 101:
                    print("sdk do init fail");
                    break;
                case 110:
                // 110 and 115 share one branch, so a login and an account switch are both reported
                // to the game as a fresh login.
                case 115:  //切换账号成功
                    print("sdk do login success");
                    mLoginState = 1;

                    // Builds two things from the Bundle: a flat list of key and value pairs for
                    // the game, and cp_sign_str, which joins the values in sorted key order. For
                    // example, uid=42 and token=abc gives the sort order token, uid and the string
                    // "abc42".
                    ArrayList<String> keyList = new ArrayList<>();
                    ArrayList<String> keyValueList = new ArrayList<>();
                    String cp_sign_str = "";
                    String key, value;
                    // This branch expects a non-null Bundle, and the cast below expects every
                    // value to be a String; a Bundle value of any other type fails the cast.
                    Set<String> keys = b.keySet();
                    for (String tempkey : keys) {
                        keyList.add(tempkey);
                    }
                    // Sorting makes the concatenation independent of the Bundle's iteration order,
                    // so the same data always produces the same string.
                    Collections.sort(keyList);
                    for (int i = 0; i < keyList.size(); i++) {
                        key = keyList.get(i);
                        value = (String) b.get(key);
                        print(key + " : " + value);
                        cp_sign_str += value;
                        keyValueList.add(key);
                        keyValueList.add(value);
                    }
                    print(cp_sign_str);

                    // 通知游戏登陆大厅
                    if (status == 10) {
                        // The sign pair is added only when status is 10. With the values above it
                        // would be the 32-character lowercase hex MD5 of "abc42", appended after
                        // all the Bundle pairs.
                        keyValueList.add("sign");
                        keyValueList.add(Md5(cp_sign_str));
                    }
                    // keyValueList always holds key, value pairs in order, so its length is even. The
                    // loop below reads keyValues[i + 1], which relies on that pairing.
                    String[] keyValues = new String[keyValueList.size()];
                    keyValues = keyValueList.toArray(keyValues);

                    for (int i = 0; i < keyValues.length; i += 2) {
                        print(keyValues[i] + " :  " + keyValues[i + 1]);
                    }
                    // Hands the login state and the flattened key and value array to the game. The
                    // three empty strings fill the remaining positional arguments.
                    PlatformHelper.loginResult(mLoginState, "", "", "", keyValues);

                    // Re-arms the logout handling that _Qdlogout may have disabled, so the next
                    // SDK logout event is processed.
                    CanReturnLogin = true;

                    break;
                case 111:
                    print("sdk do login fail");
                    break;
                case 113:
                    print("sdk do login cancel");
                    break;
                case 120:

                    // When the flag is false, this event leaves all state untouched.
                    if (CanReturnLogin) {
                        print("sdk do logout success");
                        mLoginState = 0;
                        // Clearing these lets the next session start over: role data is rebuilt,
                        // enterServer is sent again, and createRole waits for new user info.
                        userInfoMap = null;
                        canenterserver = true;
                        haveMessage = false;
                        Logout();
                    }

                    break;
                case 121:
                    print("sdk do logout fail");
                    break;
                case 142:
                    print("sdk do game exit");

                    // Event 142 ends the process directly, without asking the player or notifying
                    // the script layer.
                    exit();

                    break;
                case 143:
                    print("sdk do game exit cancel");
                    break;
                case 144:
                    print("sdk do game exit confirm");

                    // The work is posted to the UI thread, where the AlertDialog below must be
                    // built and shown.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When this static flag is set, the script function exit_game takes
                            // over the exit decision and no native dialog is shown.
                            if (com.obvifen.x3dgame.lib.PlatformInterfaceDelegation.exit_flag) {
                                PlatformInterfaceManager.Instance().CallScriptFunc("exit_game", "");
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("是否確認退出遊戲？");
                                builder.setTitle("提示");
                                builder.setPositiveButton("確認",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    android.content.DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                Log.e("x3dgame", "GameMain -- > QuitGame");
                                                // Unity's GameMain object gets the QuitGame message
                                                // first, then the process ends right away. The
                                                // Cancel button below only dismisses the dialog.
                                                UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                                                System.exit(0);
                                            }
                                        });

                                builder.setNegativeButton("取消",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    android.content.DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                builder.create().show();
                            }
                        }
                    });
                    break;

                case 2001:
                    //这个回调用来获取是否可以选服
                    if (b == null) {
                        // A null Bundle is only logged, and no script call is made.
                        Log.e("SELECTS", "game call Do_Can_Select_Server is null");
                    } else {
                        Log.e("SELECTS", "game call Do_Can_Select_Server:" + b.toString());//将b的值输出到当行日志
                        // Bundle.getString returns null for a missing key, so selectS_call may
                        // receive null.
                        String canselect = b.getString("canselect");

                        PlatformInterfaceManager.Instance().CallScriptFunc("selectS_call", canselect);

                    }
                    break;

                case 3000:
                    Log.d(TAG, "Do_Define_Visitor:" + (isVisitor ? "YES" : "NO"));
                    // For example, status 0 marks the user as a registered account (isVisitor
                    // false), and any other status, such as 1, marks a visitor.
                    if (status == 0) {
                        isVisitor = false;
                    } else {
                        isVisitor = true;
                    }
                    break;

                case 3001:
                    Log.d(TAG, "Do_Done_Rating");
                    PlatformInterfaceManager.Instance().CallScriptFunc("done_rating_gift", null);
                    break;

                case 3002:

                    Log.d(TAG, "Do_Receive_Account");
                    // The defaults "fail" and "error" are used for any key the Bundle lacks, so
                    // the script always gets all three fields. This branch reads b without a null
                    // check.
                    String result = "fail";
                    String account = "error";
                    String secret = "error";
                    if (b.containsKey("result")) {
                        result = b.getString("result");
                    }
                    if (b.containsKey("account")) {
                        account = b.getString("account");
                    }
                    if (b.containsKey("secret")) {
                        secret = b.getString("secret");
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", result);
                        jsonObject.put("account", account);
                        jsonObject.put("secret", secret);
                        Log.d(TAG, "send to lua, result:" + result);
                        PlatformInterfaceManager.Instance().CallScriptFunc("receive_account", jsonObject.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "Do_Receive_Account JSON error");
                        // If building the JSON fails, a fixed string with the same three fields
                        // and the same default values is sent instead, so receive_account always
                        // gets a reply.
                        PlatformInterfaceManager.Instance().CallScriptFunc("receive_account", "{\"result\":\"fail\", \"account\":\"error\", \"secret\":\"error\"}");
                    }
                    break;

                case 3200:

                    Log.i(TAG, "Do_VIP_Dialog");
                    PlatformInterfaceManager.Instance().CallScriptFunc("AldaTiaRequestReward", null);
                    break;
                case 5001:
                    // Each key is checked on its own, so the Anti and Anti_gift script calls can
                    // happen separately, together or not at all.
                    if (b != null) {
                        String usertype;
                        String gift_qualification;
                        Log.e("SELECTS", "game call Do_Retuen_Anti_Sign:" + b.toString());
                        if (b.containsKey("user_type")) {
                            usertype = b.getString("user_type");
                            PlatformInterfaceManager.Instance().CallScriptFunc("Anti", usertype);
                        }
                        if (b.containsKey("gift_qualification")) {
                            gift_qualification = b.getString("gift_qualification");
                            PlatformInterfaceManager.Instance().CallScriptFunc("Anti_gift", gift_qualification);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * 游戏退出时调用平台sdk的退出接口
     */
    @Override
    public void _QddoSdkQuit(Runnable run) {
        print("game call sdk quit");

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                // The caller's runnable goes to the SDK as the fourth argument. Whether and when
                // it runs is up to the SDK's quit handling.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(17, null, null, run);
            }
        });

    }

    @Override
    public void _QdonDestory() {

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                // Function code 1002 tells the SDK that the Activity is being destroyed, and is
                // posted to the UI thread like the other calls.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1002, null, null, null);
            }
        });

    }

    /*
     * 这里调用平台sdk中activity的OnActivityResult方法
     * 也是需要继承接口里的要求依样传进来即可。传进来以后
     * 把他传给你下载的sdk中的OnActivityResult
     */
    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {

        // The base class handles the result first, then the three values, including the possibly
        // null Intent, are forwarded boxed in the map under code 1003.
        super._QdonActivityResult(requestCode, resultCode, data);
        print("game call sdk on activity result");

        Map<String, Object> params = new HashMap<>();
        params.put("requestCode", requestCode);
        params.put("resultCode", resultCode);
        params.put("data", data);

        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1003, null, params, null);

    }

    /*
     * 显示平台sdk登录界面的方法，按情况实现，一般不用
     */
    @Override
    public void _QdopenLogin() {
        print("game call sdk openlogin");

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                // Code 18 opens the SDK's own login screen, and the result arrives through
                // callback like a normal login.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(18, null, null, null);
            }
        });

    }

    /*
     * 实现平台注销，在这方法里调用平台sdk中的注销函数
     * 如果需要回调平台的注销回调函数，可以在这个方法对sdk回调函数做，返回true之后
     * 每当成功登出时调用logoutcallback
     */
    @Override
    public void _Qdlogout(String username) {
        // Cleared before the SDK logout starts, so the type 120 event this produces is ignored by
        // callback.
        CanReturnLogin = false;

        print("game call sdk logout");

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                // params is only read inside the runnable after being filled, so the posted call
                // sees the finished map.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(10, null, params, null);
            }
        });
    }

    /*
     * 显示登录界面的方法
     * 这里把所有的参数都传进来，如果有的已经不需要了，则直接传null
     */
    @Override
    public void _Qdlogin(String username, String password, String stringParam, Object objParam) {
        print("game call sdk login");

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("passwd", password);
        params.put("strparam", stringParam);
        params.put("objparam", objParam);

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2, null, params, null);
            }
        });
    }

    /*
     * 这个方法用于查询当前的渠道是否登录，
     * 这里调一次平台sdk的查询接口，直接返回0
     */
    @Override
    public int _QdgetLoginState(String username) {
        print("game call sdk login state");

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                // The query runs asynchronously on the UI thread, so its answer can only reach
                // callback after this method has returned.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(12, null, params, null);
            }
        });

        // Always returns 0 regardless of the real state; mLoginState is not consulted here.
        return 0;
    }

    @Override
    public String _QdgetError(String username) {
        return null;
    }

    /*
     * 获得当前渠道的id
     */
    @Override
    public String _QdgetChannelId() {

        String CHANNEL_ID = QdPlatInfo.getInstance().getDitchId();    // 这里是获取渠道id

        // Trimmed so that surrounding whitespace in the stored channel id is not passed on to the
        // caller.
        return CHANNEL_ID.trim();
    }

    @Override
    public String _QdgetPlatformAppId() {

        // This local shadows the field and reads the manifest again, dropping the first eight
        // characters as _Qdinit does, instead of returning the cached value.
        String CommonSDK_AppID = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            CommonSDK_AppID = appInfo.metaData.getString("CommonSDK_AppID");
            CommonSDK_AppID = CommonSDK_AppID.substring(8);//去除前8个字符

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup returns the literal "error" rather than null.
            CommonSDK_AppID = "error";
        }

        return CommonSDK_AppID;

    }

    @Override
    public void _QdSendStatistic(int type, String msg) {
        print("game call SendStatistic");
        // Type 1 expects msg to be a level string: "1" is treated as role creation and any other
        // non-null value as a level change. A null msg does nothing. In both cases roleLevel is
        // stored before the statistic is sent.
        switch (type) {
            case 1://创建角色或等级变化
                //记录用户等级
                if (msg != null && msg.equals("1")) {
                    if (userInfoMap != null) {
                        userInfoMap.put("roleLevel", msg);
                    } else {
                        userInfoMap = new HashMap<>();
                        userInfoMap.put("roleLevel", msg);
                    }
                    doStatistic("createRole");
                } else if (msg != null && !msg.equals("1")) {
                    if (userInfoMap != null) {
                        userInfoMap.put("roleLevel", msg);
                    } else {
                        userInfoMap = new HashMap<>();
                        userInfoMap.put("roleLevel", msg);
                    }
                    doStatistic("levelChange");
                }
                break;
            // Only stores the creation time; nothing is sent to the SDK until a later doStatistic
            // call sends the whole map.
            case 12://创建角色的回调,记录用户创建角色时间
                if (userInfoMap != null) {
                    userInfoMap.put("roleCTime", msg);
                } else {
                    userInfoMap = new HashMap<>();
                    userInfoMap.put("roleCTime", msg);
                }
                break;
            case 49:
                Log.e("SKDSTATIC", "49 com in." + "gogo");
                // Type 49 passes no data and maps to SDK code 4001.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4001, null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * @brief 执行统计接口
     * @param action, 执行这个动作的标识
     */
    private synchronized void doStatistic(String action) {
        // synchronized makes concurrent callers send userInfoMap one at a time. Nothing is sent
        // while the map is null, and a null or unknown action matches no branch.
        if (userInfoMap != null) {
            if (action != null && action.equals("createRole")) {//创建角色回调
                // createRole is sent with code 2001 only after _QdsetUserInfo has run in this
                // session. levelChange (2002) and enterServer (2101) have no such gate.
                if (haveMessage) {
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2001, null, userInfoMap, null);
                }
            } else if (action != null && action.equals("levelChange")) {//等级提升
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2002, null, userInfoMap, null);
            } else if (action != null && action.equals("enterServer")) {//记录玩家进入时数据
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2101, null, userInfoMap, null);
            }
        }
    }

    /*
     * 这里显示了平台sdk的玩家中心
     */
    @Override
    public void _QdopenUserPanel() {
        print("game call openUserPanel");

        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(9, null, null, null);
            }
        });
    }


    /*
     * 这个方法调用平台的充值接口
     */
    @Override
    public void _QdopenPay(int chargeId, int amount, int price, final int pid, final int sid, final int rid,
                           String platformUserId, String platformUserName, String serverName, String moneyName,
                           float exchange, String roleName, String extra, String ext1, String ext2, String ext3) {
        print("game call sdk open pay");

        // Numbers are converted to strings, so every value in the map except possibly null
        // arguments is a String.
        final Map<String, Object> params = new HashMap<>();
        params.put("pid", String.valueOf(pid));         // 产品ID
        Log.i("testPay==", " pid is: " + pid);
        params.put("chargeId", String.valueOf(chargeId)); // 计费点ID
        Log.i("testPay==", " chargeId is: " + chargeId);
        params.put("price", String.valueOf(price));      // 金额
        Log.i("testPay==", " price is: " + price);
        params.put("amount", String.valueOf(amount));   //游戏币购买数
        Log.i("testPay==", " amount is: " + amount);
        params.put("rid", String.valueOf(rid));         // 角色ID
        Log.i("testPay==", " rid is: " + rid);
        params.put("platformUserId", platformUserId);  // 用户的平台ID
        Log.i("testPay==", " platformUserId is: " + platformUserId);
        params.put("platformUserName", platformUserName);  // 用户的平台user name
        Log.i("testPay==", " platformUserName is: " + platformUserName);
        params.put("sid", String.valueOf(sid));         // 服务器ID
        Log.i("testPay==", " sid is: " + sid);
        params.put("serverName", serverName);         // 服务器名
        Log.i("testPay==", " serverName is: " + serverName);
        params.put("moneyName", moneyName);       //游戏币名称
        Log.i("testPay==", " moneyName is: " + moneyName);
        params.put("exchange", String.valueOf(exchange));   //兑换比例
        Log.i("testPay==", " exchange is: " + exchange);
        params.put("roleName", roleName);        // 角色名称
        Log.i("testPay==", " roleName is: " + roleName);
        // Joins the amount and the currency name with no space. For example, amount 60 and
        // moneyName gold give "60gold".
        params.put("description", amount + moneyName);
        params.put("extra", extra);       // 透传信息
        Log.i("testPay==", " extra is: " + extra);
        params.put("ext1", ext1);        // 扩展参数1
        Log.i("testPay==", " ext1 is: " + ext1);
        params.put("ext2", ext2);       // 扩展参数2
        Log.i("testPay==", " ext2 is: " + ext2);
        params.put("ext3", ext3);       // 扩展参数3
        Log.i("testPay==", " ext3 is: " + ext3);
        String gameNameStr = "昆仑墟";
        // The name is a non-empty literal, so gameName is always added.
        if (gameNameStr != null && !gameNameStr.equals("")) {
            params.put("gameName", gameNameStr);
        }


        mContext.runOnUiThread(new Runnable() { // in activity
            @Override
            public void run() {
                // Function code 7 starts the payment; any payment result would come back through
                // callback.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(7, null, params, null);
            }
        });
    }

    /*
     * 播放动画的方法，这里不做处理
     */
    @Override
    public void _QdplayAnimation() {
    }

    /*
     * 这个方法是上传角色信息的接口
     * 由于各个平台要求的开发时机不同，实现时可能需要把这些数据存起来
     * 再在合适的时机调用平台sdk的相应上传角色信息的接口
     */
    @Override
    public void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName, String serverName,
                               String roleName, int roleLevel, String extraInfo) { // extraInfo isn't used in this SDK
        print("game call sdk set User Info");
        // The map is kept across calls, so values from _QdSendStatistic, such as roleCTime,
        // survive, and only the keys below are overwritten.
        if (userInfoMap == null) {//为空的话就重新配置
            userInfoMap = new HashMap<>(); //保存角色信息
        }
        if (serverName == null || serverName.length() == 0) {
            // An empty or null server name is replaced by the server id followed by 服. For
            // example, sid 5 gives "5服".
            serverName = sid + "服";
        }
        userInfoMap.put("pid", String.valueOf(pid));
        userInfoMap.put("rid", String.valueOf(rid));
        // String.valueOf turns a null argument into the text "null", so none of these map entries
        // are null.
        userInfoMap.put("platformUserId", String.valueOf(platformUserId));
        userInfoMap.put("platformUserName", String.valueOf(platformUserName));
        userInfoMap.put("sid", String.valueOf(sid));
        userInfoMap.put("serverName", String.valueOf(serverName));
        userInfoMap.put("roleName", String.valueOf(roleName));
        userInfoMap.put("roleLevel", String.valueOf(roleLevel));
        // Setting this allows later createRole statistics from _QdSendStatistic to be sent.
        haveMessage = true;
        if (canenterserver) {
            // The first user info of a session sends enterServer; later calls only update the map
            // until a handled logout resets canenterserver.
            doStatistic("enterServer");
            canenterserver = false;//记录只调用那一次就够了，注销以后再记录
        }
    }

    /*
     * 这里是显示弹窗的方法，这里直接写成空
     */
    @Override
    public void _QdshowDialog(String pTitle, String pMessage) {
        return;
    }

    /*
     * 这个是监听activity生命周期的方法
     */
    @Override
    public void _QdonPause() {
        print("game call sdk onPause");
        // The base class is notified before the SDK, and the other lifecycle forwarders below use
        // the same order.
        super._QdonPause();

        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1001, null, null, null);
    }

    @Override
    public void _QdonResume() {

        print("game call sdk onResume");
        super._QdonResume();


        // Lifecycle codes are sent directly on the calling thread, not posted to the UI thread
        // like the login and pay calls.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1000, null, null, null);
        Log.d(TAG, "_QdonResume end");
    }

    /*
     * 这个是监听activity生命周期的方法
     */
    @Override
    public void _QdonRestart() {

        print("game call sdk onRestart");
        super._QdonRestart();


        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1007, null, null, null);

    }

    /*
     * 这个是监听activity生命周期的方法
     */
    @Override
    public void _QdonStart() {

        print("game call sdk onStart");
        super._QdonStart();

        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1005, null, null, null);
    }

    /*
     * 这个是监听activity生命周期的方法
     */
    @Override
    public void _QdonStop() {

        print("game call sdk onStop");
        super._QdonStop();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1006, null, null, null);

    }

    @Override
    public void _QdonNewIntent(android.content.Intent intent) {
        print("game call sdk onNewIntent");
        super._QdonRestart();

        Map<String, Object> params = new HashMap<>();
        // The new Intent is passed to the SDK under the key intent, with code 1008.
        params.put("intent", intent);

        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1008, null, params, null);

    }

    @Override
    public void _QdCallFirstCreateRole() {
        Log.i(TAG, "_QdCallFirstCreateRole");
        Map<String, Object> data_map = new HashMap<>();
        // An empty map is sent with code 168, so the SDK gets no role data from this call.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(168, null, data_map, null);
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the text, or an empty string if the MD5
     * algorithm is unavailable. It is used for the login sign.
     */
    private static String Md5(String plainText) {
        String result = "";
        try {
            MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII values hash according to
            // that encoding.
            md5.update(plainText.getBytes());
            byte b[] = md5.digest();

            int i;
            StringBuffer md5StrBuff = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negatives are shifted into the range 0 to 255. For
                // example, byte -1 becomes 255 and prints "ff", and byte 10 is padded to "0a",
                // which keeps two hex digits per byte.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    md5StrBuff.append("0");
                md5StrBuff.append(Integer.toHexString(i));
            }
            result = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
