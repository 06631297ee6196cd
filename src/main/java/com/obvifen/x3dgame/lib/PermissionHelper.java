/*
 * Drives runtime permission dialogs on API 23 and later and keeps their state as strings in the
 * "PermissionDialog" shared preferences. init counts launches in "count_items" and starts the
 * batch chain at WRITE_EXTERNAL_STORAGE. checkPermissions either shows a confirm dialog whose
 * listener calls requestPermissions, or hands a made-up granted result straight to
 * PermissionCallback.getPermissions. It does the latter when the permission is held or its key
 * reads "NO". Each request casts the given context to Activity.
 */
package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class PermissionHelper {
    private static final String TAG = "Permissions";
	/**
	 * Set by init and read only for the first chain request there.
	 */
	private static Context mContext;

	/**
	 * An empty "count_items" becomes "3", and each later call lowers it by one, giving 3, 2, 1, 0;
	 * once it reads "0", the chain starts only while "all_items" is not off.
	 */
	public static void init(Context context) {
		mContext = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String count = readPreferences(context, "count_items");
			if (count != null && !count.equals("")) {
				if (count.equals("0")) {
					boolean isOn = getPreferenceStatus(context, "all_items");
					if (!isOn) {
						Log.d(TAG, "The switch status for batch-permission-dialog has been set to OFF");
						return;
					}
				} else {
					// A value that is not an int is logged and left as it is; the chain below
					// still starts.
					try {
						int count_int = Integer.valueOf(count);
						count_int--;
						writePreferences(context, "count_items", ""+count_int);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "Write preference error");
					}
				}
			} else {
				writePreferences(context, "count_items", "3");
			}
			checkPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					mContext.getString(X3DResUtil.getStringId(mContext, "permission.WRITE_EXTERNAL_STORAGE.title")),
					mContext.getString(X3DResUtil.getStringId(mContext, "permission.WRITE_EXTERNAL_STORAGE.desc")),
					PermissionCallback.BATCH_WRITE_EXTERNAL_STORAGE, "permission.WRITE_EXTERNAL_STORAGE");
		}
	}

	public static String readPreferences(Context context, String item) {
		SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		return sharedPre.getString(item, "");
	}

	public static void writePreferences(Context context, String item, String value) {
		SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		editor.putString(item, value);
		editor.commit();
	}

	/**
	 * A missing item is written as "YES" and returns true; trimmed "YES" is on, and any other
	 * text, such as the "NO" stored after a grant, is off.
	 */
	public static boolean getPreferenceStatus(Context context, String item) {
		boolean isOn = true;
		SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		String getInfo = sharedPre.getString(item, "");
		if (getInfo == null || getInfo.equals("")) {
			Editor editor = sharedPre.edit();
			editor.putString(item, "YES");
			editor.commit();
		} else if (getInfo.trim().equals("YES")) {
			isOn = true;
		} else {
			isOn = false;
		}
		return isOn;
	}

	public static void setPreferenceStatus(Context context, String item, boolean isOn) {
		SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		if (isOn) {
			editor.putString(item, "YES");
			editor.commit();
		} else {
			editor.putString(item, "NO");
			editor.commit();
		}
	}
	
	/**
	 * requestCode goes unchanged to requestPermissions, so the system result carries the
	 * PermissionCallback code that picks the follow-up.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void getPermissions(final Context context, final String permissionName, final String title, final String content, final int requestCode){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d(TAG, "get " + permissionName + " dialog begins");
			X3DListener informListener = new X3DListener() {
				@Override
				public void x3dCallback() {
					Log.d(TAG, "will start requiring " + permissionName);
					((Activity)context).requestPermissions(new String[]{permissionName}, requestCode);
				}
			};
			// The request is made only inside the listener, so no system prompt appears unless the
			// confirm dialog fires x3dCallback.
			ConfirmDialog.start(context, informListener, title, content);
		}
	}	
	
	@TargetApi(Build.VERSION_CODES.M)
	public static void checkPermissions(final Context context, final String permissionName, final String title, final String content, final int requestCode, final String key){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int ret = context.checkSelfPermission(permissionName);
			Log.e(TAG, "Check " + permissionName + " result: " + ret);
			boolean canAsk = getPreferenceStatus(context, key);
			if(ret != PackageManager.PERMISSION_GRANTED && canAsk) {
				Log.d(TAG, permissionName + " is not granted: start requiring");
				getPermissions(context, permissionName, title, content, requestCode);
			} else {
				// PermissionCallback reads only index 0 and ignores the null permissions array, so
				// this lets a chain step pass without showing anything.
				int[] grantResults = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
				PermissionCallback.getPermissions(context, requestCode, null, grantResults);
			}
		}
	}

	/**
	 * Asks only when shouldShowRequestPermissionRationale is true, i.e. after an earlier denial;
	 * when the permission is held, or that check is false, it replays a granted result instead.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void checkPermissionsMute(final Context context, final String permissionName, final int requestCode){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int ret = context.checkSelfPermission(permissionName);
			Log.e(TAG, "Check " + permissionName + " result: " + ret);
			if(ret != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, permissionName + " is not granted: start requiring");
				if(((Activity) context).shouldShowRequestPermissionRationale(permissionName)) {
					Log.d(TAG, "will start requiring " + permissionName);
					((Activity)context).requestPermissions(new String[]{permissionName}, requestCode);
					return;
				}
			}
			int[] grantResults = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
			PermissionCallback.getPermissions(context, requestCode, null, grantResults);
		}
	}

	/**
	 * Returns checkSelfPermission's value, or PERMISSION_GRANTED below API 23; any request started
	 * here does not change the value returned, which reflects the state before it.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static int getPermissionStatus(Context context, String permissionName, boolean askIfNotGranted) {
		int ret = PackageManager.PERMISSION_GRANTED;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	ret = context.checkSelfPermission(permissionName);
	    	Log.d(TAG, "Check " + permissionName + " result: " + ret);
	    	if(ret != PackageManager.PERMISSION_GRANTED && askIfNotGranted) {
	    		Log.d(TAG, permissionName + " is negative");
	    		if(((Activity)context).shouldShowRequestPermissionRationale(permissionName)) {
	    			Log.d(TAG, "will start requiring " + permissionName);
	    			// An unlisted name gives -1, which PermissionCallback ignores.
	    			int requestCode = PermissionCallback.permissionMap(permissionName);
	    			String permission = permissionName.substring(8);
	    			checkPermissions(context, permissionName,
	    					context.getString(X3DResUtil.getStringId(context, permission + ".title")),
	    					context.getString(X3DResUtil.getStringId(context, permission + ".desc")), requestCode, permission);
	    		} else {
	    			Log.e(TAG, "will not start requiring " + permissionName + " since system said no");
	    		}
	    	}
	    }
	    return ret;
	}

	/**
	 * showSign goes unchanged to ChoiceDialog; the listener opens this app's system details page
	 * through a "package:" URI.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void permissionDenied(final Context context, String title, String text, boolean showSign) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    X3DListener choiceListener = new X3DListener() {
		        @Override
		        public void x3dCallback() {
		        	String packageName = context.getPackageName();
		    		Uri packageURI = Uri.parse("package:" + packageName);
		    		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		    		context.startActivity(intent);
		        }
			};
			ChoiceDialog.start(context, choiceListener, title, text, showSign);
		}
	}
}
