/*
 * Tests of qdKeyBoardHelper over UnityPlayerActivity. Opening the keyboard adds an EditText as the
 * content view's last child. The open call's flags and type number set its input type, and typed
 * text is cut to the maximum length and passed to the UnityPlayer, the first child. Done closes
 * the keyboard and the engine's soft input. The height reported is how much the visible frame
 * shrank.
 */
package com.obvifen.x3dgame.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

/** The game keyboard over the Unity player. */
@RunWith(RobolectricTestRunner.class)
public class qdKeyBoardHelperTest {
	private UnityPlayerActivity activity;
	private ViewGroup content;
	/**
	 * The helper is a single shared instance, so init binds it to each new activity.
	 */
	private final qdKeyBoardHelper kb = qdKeyBoardHelper.getInstance();

	@Before
	public void start() {
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		content = (ViewGroup) activity.findViewById(android.R.id.content);
		kb.init(activity);
	}

	private EditText edit() {
		// The keyboard's edit field is the newest child of the content view.
		return (EditText) content.getChildAt(content.getChildCount() - 1);
	}

	private UnityPlayer player() {
		// Text reaches the player through posted work, so the main looper is run before reading.
		shadowOf(Looper.getMainLooper()).idle();
		return (UnityPlayer) content.getChildAt(0);
	}

	@Test
	public void openedKeyboardHonoursArgumentsAndHandsTextToEngine() {
		kb.qdKeyBoardOpen("hi", 5, false, false, true, false, "Name", 0);
		assertTrue(kb.IsActive());
		assertEquals("hi", kb.GetText());
		assertEquals("Name", edit().getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, edit().getInputType());
		assertEquals("hi", player().getInputString());

		edit().setText("abcdefgh");
		// A maximum length of 5 cuts "abcdefgh" to "abcde", both in the helper and in the engine.
		assertEquals("abcde", kb.GetText());
		assertEquals("abcde", player().getInputString());
		assertFalse(player().isSoftInputClosed());
		// Done deactivates the keyboard and closes the player's soft input.
		edit().onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(kb.IsActive());
		assertTrue(player().isSoftInputClosed());
	}

	@Test
	public void typesTextActiveStateAndHeight() {
		kb.qdKeyBoardOpen("", 0, true, true, false, false, "", 7);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit().getInputType());
		kb.SetText("a long line\nand another");
		assertEquals("a long line\nand another", edit().getText().toString());
		assertEquals("a long line\nand another", kb.GetText());

		// a shown keyboard leaves the window a smaller visible frame
		assertEquals(0, kb.GetHeight());
		int h = activity.getWindow().getDecorView().getHeight();
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(h - 200);
		assertEquals(200, kb.GetHeight());
		kb.SetActive(false);
		assertFalse(kb.IsActive());
		assertEquals(View.GONE, edit().getVisibility());
		assertEquals(0, kb.GetHeight());
		kb.SetActive(true);
		assertTrue(kb.IsActive());
		assertEquals(View.VISIBLE, edit().getVisibility());

		kb.qdKeyBoardOpen("1234", 0, false, false, true, false, "", 4);
		// Type 4 with the third flag gives a numeric password.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, edit().getInputType());
	}
}
