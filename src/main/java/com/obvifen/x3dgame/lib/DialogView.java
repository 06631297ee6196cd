/*
 * Holds one progress dialog that the player cannot cancel.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The waiting dialog shown over the game while it loads.
 */
public class DialogView {
	private Activity mActivity;
	private ProgressDialog mDialog = null;

	public DialogView(Activity activity) {
		mActivity = activity;
	}

	public void showWaitingDialog() {
		// Repeated calls reuse the same dialog rather than stacking new ones.
		if (mDialog == null) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("請稍候...");
			mDialog.setCancelable(false);
		}
		mDialog.show();
	}

	public void cancelDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Cleared so that the next show builds a fresh dialog.
			mDialog = null;
		}
	}
}
