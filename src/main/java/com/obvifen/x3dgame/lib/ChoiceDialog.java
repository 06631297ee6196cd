package com.obvifen.x3dgame.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Sends the player to the app's settings after a permission was denied. key is the preference
 * that "do not ask again" turns off: a permission key such as "permission.CAMERA", or "all_items".
 */
public class ChoiceDialog {
	/**
	 * Set when the player goes to the settings, so X3DGameActivity.onResume checks the permissions
	 * again.
	 */
	public static boolean resumeFromChoiceDialog = false;

	/**
	 * When showSign is false the box is never shown, stays unticked, and key is left unchanged.
	 */
	public static void start(final Context context, final X3DListener listener, final String key, String text, boolean showSign) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(X3DResUtil.getStringId(context, "permission.denied.title")));
		builder.setMessage(text);
		// Back and outside touches do not close it; only the two buttons do.
		builder.setCancelable(false);
		final CheckBox sign = new CheckBox(context);
		if (showSign) {
			sign.setText("不再提示");
			builder.setView(sign);
		}
		builder.setPositiveButton("前往設定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons store the tick; only this one sets the flag and runs the
						// listener.
						if (sign.isChecked()) {
							PermissionHelper.setPreferenceStatus(context, key, false);
						}
						// Set before the listener runs.
						resumeFromChoiceDialog = true;
						listener.x3dCallback();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (sign.isChecked()) {
							PermissionHelper.setPreferenceStatus(context, key, false);
						}
					}
				});
		builder.create().show();
	}
}
