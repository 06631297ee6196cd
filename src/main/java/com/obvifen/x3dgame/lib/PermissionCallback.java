/*
 * Turns runtime permission results into follow-up actions, chosen by request code. The single
 * codes 1 to 5 only record a grant or, on a denial without rationale, offer the settings dialog.
 * The batch codes 11 to 15 form a chain in which each grant asks for the next permission:
 * WRITE_EXTERNAL_STORAGE, then READ_EXTERNAL_STORAGE, CAMERA and RECORD_AUDIO, with
 * READ_PHONE_STATE leading into WRITE_EXTERNAL_STORAGE. PermissionHelper stores grant state and
 * can feed a made-up granted result back in here when it has nothing to ask, which keeps the chain
 * moving.
 */
package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

@SuppressLint("NewApi")
public class PermissionCallback {
    private static final String TAG = "Permissions";
	/**
	 * Each batch code is its single code plus 10, e.g. CAMERA 1 and BATCH_CAMERA 11, so the switch
	 * can tell a chain step from a one-off request.
	 */
	public static final int CAMERA = 1;
	public static final int READ_PHONE_STATE = 2;
	public static final int RECORD_AUDIO = 3;
	public static final int WRITE_EXTERNAL_STORAGE = 4;
	public static final int READ_EXTERNAL_STORAGE = 5;
	public static final int BATCH_CAMERA = 11;
	public static final int BATCH_READ_PHONE_STATE = 12;
	public static final int BATCH_RECORD_AUDIO = 13;
	public static final int BATCH_WRITE_EXTERNAL_STORAGE = 14;
	public static final int BATCH_READ_EXTERNAL_STORAGE = 15;

	/**
	 * Dispatches a permission request result by its request code; batch codes
	 * go on to ask for the next permission in the chain.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void getPermissions(Context context, int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "getPermissionsResult requestCode = " + requestCode);
		// An empty array, as a cancelled request delivers, has no index 0, so the method returns
		// before the switch; only grantResults[0] is read and the permissions argument is never
		// used.
		if(grantResults == null || grantResults.length == 0) {
			Log.d(TAG, "grantResults == null");
			return;
		}
		switch (requestCode) {
			case CAMERA:
				dealWithSingleCallback(context, Manifest.permission.CAMERA, grantResults[0]);
				break;
			case RECORD_AUDIO:
				dealWithSingleCallback(context, Manifest.permission.RECORD_AUDIO, grantResults[0]);
				break;
			case WRITE_EXTERNAL_STORAGE:
				dealWithSingleCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults[0]);
				break;
			case READ_EXTERNAL_STORAGE:
				dealWithSingleCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE, grantResults[0]);
				break;
			case BATCH_WRITE_EXTERNAL_STORAGE:
				// This declaration stays in scope for the later cases, but its initializer runs
				// only on this branch, so each later case assigns the flag before passing it.
				boolean muteNextPermission = true;
				dealWithBatchCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						BATCH_WRITE_EXTERNAL_STORAGE, BATCH_READ_EXTERNAL_STORAGE,
						grantResults[0], muteNextPermission);
				break;
			case BATCH_READ_EXTERNAL_STORAGE:
				muteNextPermission = false;
				dealWithBatchCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						BATCH_READ_EXTERNAL_STORAGE, BATCH_CAMERA,
						grantResults[0], muteNextPermission);
				break;
			case BATCH_CAMERA:
				muteNextPermission = false;
				dealWithBatchCallback(context, Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,
						BATCH_CAMERA, BATCH_RECORD_AUDIO,
						grantResults[0], muteNextPermission);
				break;
			case BATCH_RECORD_AUDIO:
				muteNextPermission = false;
				// RECORD_AUDIO ends the chain: a null next permission and code 0 make
				// dealWithBatchCallback stop after recording the grant.
				dealWithBatchCallback(context, Manifest.permission.RECORD_AUDIO,
						null, BATCH_RECORD_AUDIO, 0,
						grantResults[0], muteNextPermission);
				break;
			case BATCH_READ_PHONE_STATE:
				muteNextPermission = false;
				dealWithBatchCallback(context, Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						BATCH_READ_PHONE_STATE, BATCH_WRITE_EXTERNAL_STORAGE,
						grantResults[0], muteNextPermission);
				break;
			// Other codes, such as the -1 that permissionMap gives for an unlisted name, are
			// ignored.
			default:
				break;
		}
	}

	/**
	 * context must be an Activity because of the cast. A grant stores "NO" for the key, so
	 * checkPermissions will not ask again; a denial with no rationale opens the settings dialog,
	 * and a denial with rationale does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static void dealWithSingleCallback(Context context, String currentPermission, int grantResult) {
		// Manifest permission names begin with the eight characters "android.", so this leaves
		// e.g. "permission.CAMERA", used both as the preference key and as the prefix of resource
		// names such as "permission.CAMERA.denied".
		String _currentPermission = currentPermission.substring(8);
		if (grantResult == PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, _currentPermission + " granted or granted once");
			PermissionHelper.setPreferenceStatus(context, _currentPermission, false);
		} else if (!((Activity) context).shouldShowRequestPermissionRationale(currentPermission)) {
			Log.e(TAG, _currentPermission + " denied");
			PermissionHelper.permissionDenied(context, _currentPermission,
					context.getString(X3DResUtil.getStringId(context, _currentPermission + ".denied")), true);
		}
	}

	/**
	 * One chain step. A grant stores "NO" for the key and asks for nextPermission under nextCode,
	 * through the title and description dialog or, with muteNextPermission, through
	 * checkPermissionsMute. A denial without rationale shows the shared settings alert. A denial
	 * with rationale asks again under currentCode with the generic denied texts, so the chain
	 * resumes at the same step.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static void dealWithBatchCallback(Context context, String currentPermission, String nextPermission, int currentCode, int nextCode, int grantResult, boolean muteNextPermission) {
		String _currentPermission = currentPermission.substring(8);
		if (grantResult == PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, _currentPermission + " granted or granted once");
			PermissionHelper.setPreferenceStatus(context, _currentPermission, false);
			// The length check keeps substring(8) in range; the last step passes null here, so
			// nothing more is asked.
			if(nextPermission != null && nextPermission.length() > 8) {
				String _nextPermission = nextPermission.substring(8);
				if(!muteNextPermission) {
					PermissionHelper.checkPermissions(context, nextPermission,
							context.getString(X3DResUtil.getStringId(context, _nextPermission + ".title")),
							context.getString(X3DResUtil.getStringId(context, _nextPermission + ".desc")), nextCode, _nextPermission);
				} else {
					PermissionHelper.checkPermissionsMute(context, nextPermission, nextCode);
				}
			}
		} else if (!((Activity) context).shouldShowRequestPermissionRationale(currentPermission)) {
			Log.e(TAG, _currentPermission + " denied");
			showAlertDialog(context);
		} else {
			// checkPermissions asks again only while the key is unset or "YES"; if it reads "NO",
			// it replays a granted result instead and the chain moves on.
			PermissionHelper.checkPermissions(context, currentPermission,
					context.getString(X3DResUtil.getStringId(context, "permission.denied.title")),
					context.getString(X3DResUtil.getStringId(context, "permission.denied.desc")), currentCode, _currentPermission);
		}
	}

	/**
	 * The alert uses the "all_items" key, and its last flag is true only once the launch counter
	 * kept by PermissionHelper.init reads "0".
	 */
	private static void showAlertDialog(Context context) {
		String count = PermissionHelper.readPreferences(context, "count_items");
		Log.d(TAG, "count_items is " + count);
		if(count.equals("0")) {
			PermissionHelper.permissionDenied(context, "all_items",
					context.getString(X3DResUtil.getStringId(context, "permission.denied.alert")), true);
		} else {
			PermissionHelper.permissionDenied(context, "all_items",
					context.getString(X3DResUtil.getStringId(context, "permission.denied.alert")), false);
		}
	}

	/**
	 * Gives the single, non-batch code for a full Manifest name, e.g. Manifest.permission.CAMERA
	 * to 1, and -1 for any other name.
	 */
	public static int permissionMap(String permissionName) {
		if(Manifest.permission.READ_PHONE_STATE.equals(permissionName))
			return READ_PHONE_STATE;
		if(Manifest.permission.CAMERA.equals(permissionName))
			return CAMERA;
		if(Manifest.permission.RECORD_AUDIO.equals(permissionName))
			return RECORD_AUDIO;
		if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName))
			return WRITE_EXTERNAL_STORAGE;
		if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName))
			return READ_EXTERNAL_STORAGE;
		return -1;
	}
}
