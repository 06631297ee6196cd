/*
 * Static bridge between the game and a platform SDK object of type IQdSDKAbstract. init stores the
 * SDK, and each method that forwards to it checks it for null first, so calls before init do
 * nothing or return a fixed fallback. Results travel the other way too: loginResult packs
 * analytics pairs into JSON for the Unity object "GameMain", logoutCallback and showExitDialog go
 * through PlatformInterfaceManager.CallScriptFunc, and callScriptFunc goes to a native method. All
 * state is static, so one SDK instance serves the whole process.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {

    /**
     * Set only by init; every SDK-forwarding method below tests it for null.
     */
    private static IQdSDKAbstract mSdk = null;
    private static Context mContext = null;
    private static HashMap<String, Integer> CallbackList = new HashMap<String, Integer>();
    private static final String TAG = PlatformHelper.class.getName();

    /**
     * A later call replaces the SDK for every caller, since the fields are static.
     */
    public static void init(IQdSDKAbstract sdk, Context context) {
        Log.d(TAG, "init");
        mSdk = sdk;
        mContext = context;
    }

    public static void openLogin() {
        Log.d(TAG, "openLogin");
        if(mSdk != null) {
            mSdk._QdopenLogin();
        }
    }
    public static void openYYBLogin(int type){
        Log.d(TAG, "openYYBLogin");
        if(mSdk != null){
            mSdk._QdopenYYBLogin(type);
        }
    }
    /**
     * Returns false when no SDK is set, the opposite default to callDefineVisitor.
     */
    public static boolean isSdkExit(){
               Log.d(TAG, "isSdkExit");
               boolean sdkExit = false;
               if(mSdk != null) {
                   Log.d(TAG, "doSdkQuit");
                   sdkExit = mSdk._QdisSdkQuit();
               }
               return sdkExit;
    }
    /**
     * run is handed to the SDK; with no SDK set it is never run here.
     */
    public static void doSdkQuit(Runnable run){
        Log.d(TAG, "doSdkQuit");
        if(mSdk != null) {
            Log.d(TAG, "doSdkQuit");
            mSdk._QddoSdkQuit(run);
        }
    }

    /**
     * Like the other lifecycle forwards, this has no effect before init, so hooks arriving earlier
     * are dropped rather than queued.
     */
    public static void onResume() {
        if(mSdk != null) {
            mSdk._QdonResume();
        }
    }

    public static void onPause() {
        if(mSdk != null) {
            mSdk._QdonPause();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(mSdk != null) {
            mSdk._QdonActivityResult(requestCode, resultCode, data);
        }
    }

    public static void showDialog(String pTitle, String pMessage) {
        if(mSdk != null) {
            mSdk._QdshowDialog(pTitle, pMessage);
        }
    }

    /**
     * All sixteen values pass to _QdopenPay unchanged and in the same order; nothing here checks
     * amounts or ids.
     */
    public static void openPay(int chargeId, int amount, int price, int pid, int sid, int rid,
                               String platformUserId, String platformUserName, String serverName,
                               String moneyName, float exchange, String roleName, String extra,
                               String ext1, String ext2, String ext3) {

        if(mSdk != null) {
            mSdk._QdopenPay(chargeId, amount, price, pid, sid, rid, platformUserId, platformUserName,
                    serverName, moneyName, exchange, roleName, extra, ext1, ext2, ext3);
        }
    }

    public static void openUserPanel(){
        if(mSdk != null){
            mSdk._QdopenUserPanel();
        }
    }

    public static void sendSDKStatistic(int type, String msg){
        if (mSdk != null){
            mSdk._QdSendStatistic(type, msg);
        }
    }

    public static void setUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName
            , String serverName, String roleName, int roleLevel, String extraInfo) {
        if(mSdk != null) {
            mSdk._QdsetUserInfo(pid, sid, rid, platformUserId, platformUserName, serverName, roleName, roleLevel, extraInfo);
        }
    }

    public static void login(String username, String password, String rememberAcct, Object analytics){
        Log.d(TAG, "login");
        if(mSdk != null) {
            mSdk._Qdlogin(username, password, rememberAcct, analytics);
        }
    }

    public static void logout(String oamOpenKey){
        Log.d(TAG, "logout");
        if(mSdk != null) {
            mSdk._Qdlogout(oamOpenKey);
        }
    }

    public static void onStart(){
        Log.d(TAG, "onStart");
        if(mSdk != null) {
            mSdk._QdonStart();
        }
    }

    public static void onStop(){
        Log.d(TAG, "onStop");
        if(mSdk != null) {
            mSdk._QdonStop();
        }
    }

    public static void onRestart(){
        Log.d(TAG, "onRestart");
        if(mSdk != null) {
            mSdk._QdonRestart();
        }
    }

    public static void onNewIntent(Intent intent){
        Log.d(TAG, "onNewIntent");
        if(mSdk != null) {
            mSdk._QdonNewIntent(intent);
        }
    }

    public static void onDestory(){
        Log.d(TAG, "onDestory");
        if(mSdk != null) {
            mSdk._QdonDestory();
        }
    }
    
    //退出 平台sdk
    public static void exit(){
        Log.d(TAG, "exit");
        if(mSdk != null) {
            mSdk._Qdexit();
        }
    }

    /**
     * Returns -3 when no SDK is set; any other value comes from the SDK.
     */
    public static int getLoginState(String oamOpenKey){
        Log.d(TAG, "getLoginState");
        if(mSdk != null) {
            return mSdk._QdgetLoginState(oamOpenKey);
        }
        return -3;
    }

    /**
     * Without an SDK this and the two getters below return a fixed error text, so this method
     * itself never returns null.
     */
    public static String getError(String oamOpenKey){
        Log.d(TAG, "getError");
        if(mSdk != null) {
            return mSdk._QdgetError(oamOpenKey);
        }
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static String getChannelId() {
        Log.d(TAG, "getChannelId");
        if(mSdk != null) {
            return mSdk._QdgetChannelId();
        }
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static String getPlatformAppId() {
        Log.d(TAG, "getPlatformAppId");
        if(mSdk != null) {
            return mSdk._QdgetPlatformAppId();
        }
        return "[FATAL ERROR] Platform SDK is not inited yet.";
    }

    public static void playAnimation() {
        Log.d(TAG, "playAnimation");
        if(mSdk != null) {
            mSdk._QdplayAnimation();
        }
    }

    /**
     * Entry point for a login result; only the analytics array reaches the message sent on.
     */
    public static void loginResult(int resultCode, String account, final String userId, final String token, String[] analytics) {
        Log.d( TAG, "native loginResult");
        nativeLoginCallback(resultCode, account, userId, token, analytics);
    }
    public static void logoutCallback() {
        Log.d( TAG, "native logoutCallback");
        nativeLogoutCallback();
    }
    
    /**
     * Passes the name "logout" with a null argument.
     */
    private static void nativeLogoutCallback(){
        Log.e("x3dgame", "nativeLogoutCallback call");
        PlatformInterfaceManager.Instance().CallScriptFunc("logout",null);
    }

    // Sends the key/value pairs to Unity as a JSON object
    private static void nativeLoginCallback(int resultCode, String account, final String userId, final String token, String[] analytics){
        JSONObject jsonObject = new JSONObject();
        try {
            // analytics is a flat array of key then value, e.g. {"k1","v1","k2","v2"} gives
            // {"k1":"v1","k2":"v2"}; it must have even length, since i+1 is read for each even i.
            for(int i=0;i<analytics.length;i+=2){
                jsonObject.put(analytics[i], analytics[i+1]);
            }
            // Sends the JSON to the "LoginResult" method of the "GameMain" object; resultCode,
            // account, userId and token are not part of it, and a JSONException from put skips the
            // send.
            UnityPlayer.UnitySendMessage("GameMain", "LoginResult", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * key, json and callbackId go to the SDK unchanged; nothing is returned to the caller.
     */
    public static void callSdkFunc(int key, String json, int callbackId)
    {
        if(mSdk != null) {
            mSdk._QdCallSdkFuncFromLua(key, json, callbackId);
        }
    }
    
    //调用lua中的函数
    public static void callScriptFunc(int key, String json){
        nativeCallScriptFunc(key, json);
    }
    
    /**
     * Has no Java body; calling it before its native implementation is registered throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeCallScriptFunc(int key, String json);
    public static void showExitDialog(String msg){
        // msg goes on under the name "showExitDialog" with no SDK check, so this works before
        // init.
        PlatformInterfaceManager.Instance().CallScriptFunc("showExitDialog", msg);
    }

    public static boolean callDefineVisitor() {
        if(mSdk != null){
            return mSdk._QdDefineVisitor();
        }
        //注意这的区别，是true
        return true;
    }
    /**
     * 账号绑定
     */
    public static void callAssociateAccount(){
        if(mSdk != null){
            mSdk._QdAssociateAccount();
        }
    }
    /**
     * 游客退出或者绑定
     */
    public static void callLogoutOrBind(){
        if(mSdk != null){
            mSdk._QdLogoutOrBind();
        }
    }
    /**
     * 公众号弹窗
     */
    public static void callOfficialAccount(){
        if(mSdk != null){
            mSdk._QdOfficialAccount();
        }
    }
    /**
     *好用评价
     */
    public static void callUserRating() {
        if(mSdk != null){
            mSdk._QdUserRating();
        }
    }
    /**
     * 新手礼包
     */
    public static void callNewPlayerTask(String role_id) {
        // This and the next calls pass role_id or prizeId to the SDK exactly as given.
        if(mSdk != null){
            mSdk._QdNewPlayerTask(role_id);
        }
    }
    /**
     * 领取金币
     */
    public static void callReceiveGold(String role_id) {
        if(mSdk != null){
            mSdk._QdReceiveGold(role_id);
        }
    }
    /**
     * 每日签到
     */
    public static void callEveryDaySign(String role_id){
        Log.i(TAG ,"callEveryDaySign");
        if(mSdk != null) {
            mSdk._QdEveryDaySign(role_id);
        }
    }
    /**
     * 首充活动
     */
    public static void callFirstRecharge(String prizeId){
        Log.i(TAG ,"callFirstRecharge");
        if(mSdk != null) {
            mSdk._QdFirstRecharge(prizeId);
        }
    }
    /**
     * VIP 窗口
     */
    public static void callShowVipDialog(String role_id){
        Log.i(TAG ,"callShowVipDialog");
        if(mSdk != null) {
            mSdk._QdShowVipDialog(role_id);
        }
    }
    /**
     * 首次登录创建角色, 告诉sdk角色已经创建
     */
    public static void callFirstCreateRole(){
        // Takes no role data; the SDK is only told that a role was created.
        Log.i(TAG ,"first create role");
        if(mSdk != null) {
            mSdk._QdCallFirstCreateRole();
        }
    }
}
