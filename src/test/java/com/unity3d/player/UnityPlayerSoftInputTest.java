/*
 * Tests of UnityPlayer.reportSoftInputStr, whose effect is posted, so report() runs the main
 * looper before checks. Status 1 closes the soft input and 0 keeps it open. Clearing sets the
 * string to null even when text is given, and null text without clearing keeps the previous
 * string.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's soft-input report runs through UnityPlayer$10. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerSoftInputTest {
	private final UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());

	private void report(String text, int status, boolean clear) {
		player.reportSoftInputStr(text, status, clear);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textReachesEngineAndStatusZeroKeepsInputOpen() {
		report("hello", 0, false);
		assertEquals("hello", player.getInputString());
		assertFalse(player.isSoftInputClosed());
	}

	@Test
	public void clearingWinsOverTextAndStatusOneClosesInput() {
		report("first", 0, false);
		// Clearing wins over "second", leaving null, and status 1 closes the input.
		report("second", 1, true);
		assertNull(player.getInputString());
		assertTrue(player.isSoftInputClosed());
	}

	@Test
	public void nullTextWithoutClearingKeepsTheString() {
		report("kept", 0, false);
		// Null text leaves "kept" in place, while status 1 still closes the input.
		report(null, 1, false);
		assertEquals("kept", player.getInputString());
		assertTrue(player.isSoftInputClosed());
	}
}
