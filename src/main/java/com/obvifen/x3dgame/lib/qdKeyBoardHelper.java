/*
 * A single shared instance owns one EditText per activity, created on the first open and reused
 * afterwards. Each open resets the field's input type, length limit, hint and text, then shows it
 * together with the soft keyboard. UI work is posted through runOnUiThread, while the text and the
 * shown flag sit in volatile fields that callers read directly. Every text change while the field
 * is shown, and every show or hide, is reported to the UnityPlayer view. init must come first,
 * because opening, setting and measuring all use the activity it stores.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

/**
 * The game's keyboard: an input field laid over the game at the bottom of the activity given to
 * init. The scripts read its state through GetText/IsActive/GetHeight; the text also goes to the
 * engine as Unity's soft-input string (status 1 when the input closes).
 */
public class qdKeyBoardHelper {
	private static qdKeyBoardHelper instance = null;
	/** Set by the scripts through the SetInputMethod platform function. */
	public String inputmethod_list = "";
	private Activity mActivity = null;
	private EditText mEdit = null;
	/**
	 * Written on the UI thread and read by GetText from the caller's thread, which is why it is
	 * volatile.
	 */
	private volatile String mText = "";
	private volatile boolean mActive = false;

	public static synchronized qdKeyBoardHelper getInstance() {
		if (instance == null)
			instance = new qdKeyBoardHelper();
		return instance;
	}

	public void init(Context ctx) {
		mActivity = (Activity) ctx;
		// Forgetting the old field makes the next open build a new one in this activity.
		mEdit = null;
		mActive = false;
	}

	/** keyboardType is Unity's TouchScreenKeyboardType; alert only changes the look on iOS. */
	public void qdKeyBoardOpen(final String initialText, final int characterLimit, final boolean autocorrection,
			final boolean multiline, final boolean secure, final boolean alert, final String placeholder,
			final int keyboardType) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mEdit == null)
					create();
				int type;
				switch (keyboardType) {
				case 2: type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED; break;
				case 3: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI; break;
				case 4: type = InputType.TYPE_CLASS_NUMBER; break;
				case 5: type = InputType.TYPE_CLASS_PHONE; break;
				case 6: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME; break;
				case 7: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
				default: type = InputType.TYPE_CLASS_TEXT;
				}
				// A password keeps the number class only when the type was numeric. Phone, URI,
				// email and name types all become a text password.
				if (secure)
					type = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
							? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
							: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				// Only the text class takes the correction and multi-line flags, so number and
				// phone keyboards ignore those arguments.
				if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
					type |= autocorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
							: InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
					if (multiline)
						type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				}
				mEdit.setInputType(type);
				// A limit of zero or less sets an empty filter list, which removes any limit left
				// by an earlier open.
				mEdit.setFilters(characterLimit > 0
						? new InputFilter[] { new InputFilter.LengthFilter(characterLimit) } : new InputFilter[0]);
				mEdit.setHint(placeholder);
				mEdit.setText(initialText == null ? "" : initialText);
				mEdit.setSelection(mEdit.getText().length());
				show(true);
			}
		});
	}

	public String GetText() {
		return mText;
	}

	public void SetText(final String str) {
		// Stored at once so that GetText sees the new text before the UI thread catches up. The
		// watcher later writes the same string back.
		mText = str == null ? "" : str;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mEdit != null) {
					mEdit.setText(mText);
					mEdit.setSelection(mEdit.getText().length());
				}
			}
		});
	}

	public boolean IsActive() {
		return mActive;
	}

	public void SetActive(final boolean active) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Skipping an unchanged state avoids a second show or hide and a duplicate report.
				if (mEdit != null && active != mActive)
					show(active);
			}
		});
	}

	/** The soft keyboard's height in pixels while the input is shown, else 0. */
	public int GetHeight() {
		if (!mActive)
			return 0;
		// The window's visible part ends where the keyboard begins.
		View root = mActivity.getWindow().getDecorView();
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);
		// For example, with a 1920-pixel root and the visible part ending at 1200, the keyboard is
		// 720 pixels tall. max keeps the result from going negative.
		return Math.max(0, root.getHeight() - r.bottom);
	}

	private void create() {
		mEdit = new EditText(mActivity);
		mEdit.setBackgroundColor(Color.WHITE);
		mEdit.setTextColor(Color.BLACK);
		// Turning off the extract UI stops the keyboard from opening its own full-screen editor in
		// landscape, so this field stays the one being edited.
		mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				mText = s.toString();
				// While the field is hidden, text set during an open is not reported. show then
				// reports it with status 0.
				if (mActive)
					report(0);
			}
		});
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or the Enter key closes the input, and returning true stops any further
				// handling of the action.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					show(false);
					return true;
				}
				return false;
			}
		});
		mActivity.addContentView(mEdit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private void show(boolean active) {
		mActive = active;
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (active) {
			mEdit.setVisibility(View.VISIBLE);
			mEdit.requestFocus();
			imm.showSoftInput(mEdit, 0);
			report(0);
		} else {
			imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			mEdit.setVisibility(View.GONE);
			report(1);
		}
	}

	/** Hands the text to the engine's player, as Unity's own keyboard does. */
	private void report(int status) {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		// Only direct children of the content view are searched. If no UnityPlayer is there,
		// nothing is reported.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof UnityPlayer)
				((UnityPlayer) content.getChildAt(i)).reportSoftInputStr(mText, status, false);
		}
	}
}
