/*
 * Robolectric tests that drive the dialogs through their views. A helper shows a fragment in the
 * host activity and idles the main looper so that its view exists. Views are found by id name
 * through NPUtil, and listener calls are recorded as strings. The checks cover texts, tick images,
 * the result passed to the consent listener, dismissal, and the height set in dp. They also cover
 * what survives an activity recreate, or saved state sent through a Parcel.
 */
package com.aldatia.auth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The consent dialog and the permission dialog, each shown in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class NPDialogsTest {
	/**
	 * Kept in a field, so JUnit's new test instance per method gives each test its own host and
	 * click list.
	 */
	private final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
	private final List<String> clicks = new ArrayList<String>();

	private View show(DialogFragment dialog) {
		dialog.show(host.get().getFragmentManager(), "dialog");
		// Showing only queues a fragment transaction. Idling runs it, so getView is no longer
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.getView();
	}

	private View find(View root, String name) {
		return root.findViewById(NPUtil.getIDFromID(host.get(), name));
	}

	private String text(View root, String name) {
		return ((TextView) find(root, name)).getText().toString();
	}

	private NPCustomDialogFragment consent() {
		return NPCustomDialogFragment.newInstance().setMessage("Terms").setNegativeButtonTxt("Leave")
				.setPositiveButtonTxt("Agree").setPrivateCheckBox("I am over 16")
				.setPositiveButtonListener((v, result) -> clicks.add("agree " + result))
				.setNegativeButtonListener(v -> clicks.add("leave"));
	}

	@Test
	public void consentNeedsBothTicksAndKeepsTextsOverSavedState() {
		NPCustomDialogFragment dialog = consent();
		View v = show(dialog);
		assertEquals("Terms", text(v, "np_content"));
		assertEquals("Leave", text(v, "np_l_button"));
		assertEquals("Agree", text(v, "np_r_button"));
		ImageView tick = (ImageView) find(v, "private_img");
		assertNotNull(tick.getDrawable());
		assertNotNull(((ImageView) find(v, "privacy_img")).getDrawable());

		// Unticks the private box, so its image loses its drawable. Agree then reports -1 without
		// dismissing the dialog.
		find(v, "private_layout").performClick();
		assertNull(tick.getDrawable());
		find(v, "np_r_button").performClick();
		// The box is ticked again. Leave reports but keeps the dialog showing, while Agree now
		// reports 1 and dismisses it.
		find(v, "private_layout").performClick();
		assertNotNull(tick.getDrawable());
		find(v, "np_l_button").performClick();
		assertTrue(dialog.getDialog().isShowing());
		find(v, "np_r_button").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("agree -1", "leave", "agree 1"), clicks);
		assertFalse(dialog.isAdded());

		show(consent());
		// The recreated host rebuilds the dialog from saved state. Its texts, including the
		// checkbox label, must come back, and Agree must still reach this test's list as the
		// fourth entry.
		host.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		v = host.get().getFragmentManager().findFragmentByTag("dialog").getView();
		assertEquals("Terms", text(v, "np_content"));
		assertEquals("Agree", text(v, "np_r_button"));
		assertEquals("I am over 16", text(v, "private_txt"));
		find(v, "np_r_button").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("agree 1", clicks.get(3));
		assertNull(host.get().getFragmentManager().findFragmentByTag("dialog"));
	}

	/**
	 * Records the text of whichever button was tapped. writeToParcel writes nothing, so none of
	 * this list survives a Parcel.
	 */
	static class Clicks extends ArrayList<String>
			implements NPPermissionDialog.onPositiveButtonListener, NPPermissionDialog.onNegativeButtonListener {
		public void onClick(View v) {
			add(((TextView) v).getText().toString());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	@Test
	public void permissionButtonsDismissAndCallTheirListener() {
		NPPermissionDialog one = NPPermissionDialog.newInstance().setMessage("Camera, please")
				.setPositiveButtonTxt("OK").setDpHeight(150);
		View v = show(one);
		assertEquals("Camera, please", text(v, "permission_content"));
		float density = host.get().getResources().getDisplayMetrics().density;
		// At density 2.0, 150 dp must give a 300-pixel height; the cast drops any fraction.
		assertEquals((int) (150 * density), find(v, "np_layout").getLayoutParams().height);
		LinearLayout buttons = (LinearLayout) find(v, "button_layout");
		// With no button count set, only the positive button is laid out.
		assertEquals(1, buttons.getChildCount());
		assertEquals("OK", ((TextView) buttons.getChildAt(0)).getText().toString());
		buttons.getChildAt(0).performClick();
		// Without a listener, a tap leaves the dialog up, so the test dismisses it by hand.
		assertTrue(one.getDialog().isShowing());
		one.dismiss();

		Clicks clicks = new Clicks();
		for (int i = 0; i < 2; i++) {
			NPPermissionDialog two = NPPermissionDialog.newInstance().setButtonCount(2)
					.setPositiveButtonTxt("Allow").setNegativeButtonTxt("Deny")
					.setPositiveButtonListener(clicks).setNegativeButtonListener(clicks);
			buttons = (LinearLayout) find(show(two), "button_layout");
			assertEquals(2, buttons.getChildCount());
			// Round 0 taps the first child, Allow, and round 1 taps the second, Deny. Each tap
			// must dismiss its own dialog.
			buttons.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(two.isAdded());
		}
		assertEquals(Arrays.asList("Allow", "Deny"), clicks);
	}

	/** The host's process ends in the background and its saved state (through a Parcel) comes back. */
	private DialogFragment restored(DialogFragment dialog) {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		dialog.show(first.get().getFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		Bundle saved = new Bundle();
		// State is saved before destroy, as it would be when the process dies in the background.
		first.pause().stop().saveInstanceState(saved).destroy();
		Parcel parcel = Parcel.obtain();
		// Writing the bundle out and reading it back keeps only what a Parcel can carry, not live
		// objects held in memory.
		saved.writeToParcel(parcel, 0);
		// Reset to the start, otherwise createFromParcel would read past the written data.
		parcel.setDataPosition(0);
		saved = Bundle.CREATOR.createFromParcel(parcel);
		Activity again = Robolectric.buildActivity(Activity.class).setup(saved).get();
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) again.getFragmentManager().findFragmentByTag("dialog");
	}

	@Test
	public void permissionDialogComesBackWithItsTextsAndButtonsOrGoes() {
		View v = restored(NPPermissionDialog.newInstance().setButtonCount(2).setDpHeight(150)
				.setMessage("Camera, please").setPositiveButtonTxt("Allow").setNegativeButtonTxt("Deny")).getView();
		assertEquals("Camera, please", text(v, "permission_content"));
		assertEquals((int) (150 * v.getResources().getDisplayMetrics().density),
				find(v, "np_layout").getLayoutParams().height);
		LinearLayout buttons = (LinearLayout) find(v, "button_layout");
		assertEquals(2, buttons.getChildCount());
		assertEquals("Deny", ((TextView) buttons.getChildAt(1)).getText().toString());

		Clicks clicks = new Clicks(); // listeners that cannot be read back from a Parcel
		DialogFragment back = restored(NPPermissionDialog.newInstance().setPositiveButtonTxt("OK")
				.setPositiveButtonListener(clicks));
		// Even without its listener, the restored dialog must be removed by a back press.
		back.getDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(back.isAdded());
	}
}
