/*
 * Sends an image by file path to one of five social apps through the JShare library. Init stores
 * the context and InitJShare sets up the library, and both must run before any share method. The
 * stored context must be the X3DGameActivity, because each share method casts it to post work to
 * the UI thread. Each share method first checks on the calling thread that the target client is
 * valid, then builds image share parameters and calls share on the UI thread; if the client is not
 * valid it only logs.
 */
package com.obvifen.x3dgame.lib;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

import com.obvifen.x3dgame.X3DGameActivity;

public class ShareHelper {

    /**
     * Set only by Init and null until then, so a share call with a valid client made before Init
     * throws NullPointerException on the cast.
     */
    static private Context sContext = null;
    static private String TAG = "JSHARE";
    static public void Init(Context context) {
        sContext = context;
    }

    /**
     * Debug mode is set before init, so it is already in effect while the library sets itself up.
     */
    static public void InitJShare(Application application) {
        JShareInterface.setDebugMode(true);
        JShareInterface.init(application);
    }

    static public void WeChatImageShare(final String imagePath){
        // isClientValid runs on the caller's thread, and only the share itself moves to the UI
        // thread, so this method returns before sharing starts.
        if(JShareInterface.isClientValid(Wechat.Name)){
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams shareParams = new ShareParams();
                    // image share
                    shareParams.setShareType(2);
                    shareParams.setImagePath(imagePath);
                    // A null listener is passed, so the result of the share never comes back here;
                    // the log line that follows only records that share was called.
                    JShareInterface.share(Wechat.Name,shareParams,null);
                    Log.e(TAG, "JShare Wechat imgae share success");
                }
            });
        }else{
            Log.e(TAG, "JShare Wechat imgae share failed, Wechat is client invalid");
        }
    }

    static public void WechatMomentsImageShare(final String imagePath){
        // Same steps as WeChatImageShare with the WechatMoments platform name; the QQ, QZone and
        // SinaWeibo methods below also differ only in the name.
        if(JShareInterface.isClientValid(WechatMoments.Name)){
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams shareParams = new ShareParams();
                    shareParams.setShareType(2);
                    shareParams.setImagePath(imagePath);
                    JShareInterface.share(WechatMoments.Name,shareParams,null);
                    Log.e(TAG, "JShare WechatMoments imgae share success");
                }
            });
        }else{
            Log.e(TAG, "JShare WechatMoments imgae share failed, WechatMoments is client invalid");
        }
    }

    static public void QQImageShare(final String imagePath){
        if(JShareInterface.isClientValid(QQ.Name)){
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams shareParams = new ShareParams();
                    shareParams.setShareType(2);
                    shareParams.setImagePath(imagePath);
                    JShareInterface.share(QQ.Name,shareParams,null);
                    Log.e(TAG, "JShare QQ imgae share success");
                }
            });
        }else{
            Log.e(TAG, "JShare QQ imgae share failed, QQ is client invalid");
        }
    }

    static public void QZoneImageShare(final String imagePath){
        if(JShareInterface.isClientValid(QZone.Name)){
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams shareParams = new ShareParams();
                    shareParams.setShareType(2);
                    shareParams.setImagePath(imagePath);
                    JShareInterface.share(QZone.Name,shareParams,null);
                    Log.e(TAG, "JShare QZone imgae share success");
                }
            });
        }else{
            Log.e(TAG, "JShare QZone imgae share failed, QZone is client invalid");
        }
    }

    static public void SinWeiboImageShare(final String imagePath){
        if(JShareInterface.isClientValid(SinaWeibo.Name)){
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams shareParams = new ShareParams();
                    shareParams.setShareType(2);
                    shareParams.setImagePath(imagePath);
                    JShareInterface.share(SinaWeibo.Name,shareParams,null);
                    Log.e(TAG, "JShare SinaWeibo imgae share success");
                }
            });
        }else{
            Log.e(TAG, "JShare SinaWeibo imgae share failed, SinaWeibo is client invalid");
        }
    }
}
