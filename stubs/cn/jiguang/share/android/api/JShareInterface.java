// Stand-in for the JShare social share SDK's entry point (cn.jiguang.share.android.api.JShareInterface):
// no share service here. A platform's client is valid when its app is installed; an image share hands
// the image to that app with ACTION_SEND.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class JShareInterface {
	private static final String TAG = "JShare";
	private static Context sContext;
	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The client app that serves a platform (Wechat, WechatMoments, QQ, QZone, SinaWeibo). */
	static String clientPackage(String platform) {
		if ("Wechat".equals(platform) || "WechatMoments".equals(platform)) {
			return "com.tencent.mm";
		}
		if ("QQ".equals(platform) || "QZone".equals(platform)) {
			return "com.tencent.mobileqq";
		}
		if ("SinaWeibo".equals(platform)) {
			return "com.sina.weibo";
		}
		return null;
	}

	public static boolean isClientValid(String platform) {
		String pkg = clientPackage(platform);
		if (sContext == null || pkg == null) {
			return false;
		}
		try {
			sContext.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Share type 2 (an image) sends the image file to the platform's client; the listener is never called here. */
	public static void share(String platform, ShareParams params, Object listener) {
		if (sDebug) {
			Log.d(TAG, "share " + platform + " type " + params.getShareType() + " " + params.getImagePath());
		}
		if (params.getShareType() != 2 || !isClientValid(platform)) {
			Log.e(TAG, "share to " + platform + " not sent");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.getImagePath())));
		intent.setPackage(clientPackage(platform));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}
}
