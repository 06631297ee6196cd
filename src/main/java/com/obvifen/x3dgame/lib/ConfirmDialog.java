package com.obvifen.x3dgame.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the player why a permission is needed; its only button runs the listener.
 */
public class ConfirmDialog {
	public static void start(Context context, final X3DListener listener, String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		// Back and outside touches do not close it; the button is the only way out, and it always
		// runs the listener.
		builder.setCancelable(false);
		builder.setPositiveButton("確認",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.x3dCallback();
					}
				});
		builder.create().show();
	}
}
