/*
 * Builds a two-button AlertDialog from the fragment's arguments. Each button press is forwarded to
 * the listener set for it, with the dialog and the button id.
 */
package com.aldatia.toollist_three.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A question with two buttons: args "content", "leftbtn" (negative) and "rightbtn" (positive).
 */
public class NPDialogFragment extends DialogFragment {
	/**
	 * Both listeners are plain fields and are lost when the system recreates the fragment, so they
	 * must be set again after the activity is recreated.
	 */
	private onPositiveButtonListener positiveButtonListener = null;
	private onNegativeButtonListener negativeButtonListener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments must have been given a Bundle before the dialog is shown; a missing key
		// makes getString return null for that text.
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setMessage(args.getString("content"))
				.setNegativeButton(args.getString("leftbtn"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						negativeButtonListener.onClick(dialog, id);
					}
				})
				.setPositiveButton(args.getString("rightbtn"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						positiveButtonListener.onClick(dialog, id);
					}
				})
				.create();
	}

	/**
	 * Must be set before the dialog is shown, because the button handler calls this listener
	 * directly.
	 */
	public void setPositiveButtonListener(onPositiveButtonListener listener) {
		positiveButtonListener = listener;
	}

	public void setNegativeButtonListener(onNegativeButtonListener listener) {
		negativeButtonListener = listener;
	}

	public interface onPositiveButtonListener {
		void onClick(DialogInterface dialog, int id);
	}

	public interface onNegativeButtonListener {
		void onClick(DialogInterface dialog, int id);
	}
}
