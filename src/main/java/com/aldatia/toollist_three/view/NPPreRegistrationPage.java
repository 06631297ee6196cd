/*
 * Builds the pre-registration view in code: a centred, white, vertical page sized to the screen
 * for the given orientation. The page shows the Message from the server's JSON reply and one
 * button. The button's label depends on whether the player is already bound.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pre-registration page over the banners: the server's message and one button. Not yet bound,
 * the button tells the game's listener (1, PreAppID); either way it then asks, with code 0, to be
 * closed.
 */
public class NPPreRegistrationPage {
	private Activity mAct;
	private int orientation;
	private int shortside;
	private int longside;
	private OnPreRegListener gameListener;
	private OnPreRegListener listener;

	public NPPreRegistrationPage(Activity act, int orientation, int shortside, int longside,
			OnPreRegListener gameListener, OnPreRegListener listener) {
		mAct = act;
		this.orientation = orientation;
		this.shortside = shortside;
		this.longside = longside;
		this.gameListener = gameListener;
		this.listener = listener;
	}

	/** bindsuccess: 1 bound, 0 not bound; binddata: the server's reply. */
	public View createBindingView(final int bindsuccess, String binddata, final String preAppID) {
		LinearLayout page = new LinearLayout(mAct);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(Color.WHITE);
		// Orientation 1 uses the short side as width and the long side as height, and any other
		// value swaps them. For example, 720 and 1280 give 720x1280 or 1280x720.
		if (orientation == 1) {
			page.setLayoutParams(new RelativeLayout.LayoutParams(shortside, longside));
		} else {
			page.setLayoutParams(new RelativeLayout.LayoutParams(longside, shortside));
		}
		TextView message = new TextView(mAct);
		message.setTextColor(Color.BLACK);
		try {
			// Text that is not valid JSON leaves the message blank, and a reply without Message
			// also shows an empty string.
			message.setText(new JSONObject(binddata).optString("Message"));
		} catch (JSONException e) {
			Log.i("NPPreRegistrationPage", e.toString());
		}
		page.addView(message);

		Button button = new Button(mAct);
		// The label is the string resource np_prereg_close when bound and np_prereg_bind
		// otherwise; either must exist, or the lookup throws.
		button.setText(NPToolUtils.getStringFromXml(mAct, bindsuccess == 1 ? "np_prereg_close" : "np_prereg_bind"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game's listener is told first, then the page's own listener with code 0.
				// gameListener may be null, but listener must not be.
				if (bindsuccess != 1 && gameListener != null) {
					gameListener.onEvent(1, preAppID);
				}
				listener.onEvent(0, "");
			}
		});
		page.addView(button);
		return page;
	}

	public interface OnPreRegListener {
		void onEvent(int Code, String Message);
	}
}
