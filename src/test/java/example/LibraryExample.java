package example;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.LoopbackServer;

/**
 * The publisher SDK's example: runs the com.aldatia parts as a host app would, against the loopback
 * server, and prints what they do. Run with ./run example.LibraryExample (not a test).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(LibraryExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		LoopbackServer server = LoopbackServer.start();
		server.print = true;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		server.stop();
	}

	// Issue 8: the consent and permission dialogs (com.aldatia.auth.util).
	@Test
	public void dialogs() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NPCustomDialogFragment consent = NPCustomDialogFragment.newInstance()
				.setMessage("Please read and accept our terms.").setPrivateCheckBox("I accept the privacy policy")
				.setNegativeButtonTxt("Decline").setPositiveButtonTxt("Accept")
				.setPositiveButtonListener((v, result) -> System.out.println("  right button reports " + result))
				.setNegativeButtonListener(v -> System.out.println("  left button reports"));
		View v = showDialog(host, consent);
		System.out.println("consent dialog: \"" + text(v, "np_content") + "\", tick \"" + text(v, "private_txt")
				+ "\", buttons [" + text(v, "np_l_button") + "] [" + text(v, "np_r_button") + "]");
		System.out.println("untick the first box, press Accept:");
		v.findViewById(NPUtil.getIDFromID(host, "private_layout")).performClick();
		v.findViewById(NPUtil.getIDFromID(host, "np_r_button")).performClick();
		System.out.println("tick it again, press Decline, then Accept:");
		v.findViewById(NPUtil.getIDFromID(host, "private_layout")).performClick();
		v.findViewById(NPUtil.getIDFromID(host, "np_l_button")).performClick();
		v.findViewById(NPUtil.getIDFromID(host, "np_r_button")).performClick();
		idle();
		System.out.println("consent dialog shown: " + consent.isAdded());

		Said said = new Said();
		NPPermissionDialog permission = NPPermissionDialog.newInstance().setButtonCount(2).setDpHeight(180)
				.setMessage("The camera takes your profile photo.").setPositiveButtonTxt("Allow")
				.setNegativeButtonTxt("Deny").setPositiveButtonListener(said).setNegativeButtonListener(said);
		v = showDialog(host, permission);
		ViewGroup buttons = (ViewGroup) v.findViewById(NPUtil.getIDFromID(host, "button_layout"));
		System.out.println("permission dialog: \"" + text(v, "permission_content") + "\", buttons ["
				+ ((TextView) buttons.getChildAt(0)).getText() + "] [" + ((TextView) buttons.getChildAt(1)).getText()
				+ "], height " + v.findViewById(NPUtil.getIDFromID(host, "np_layout")).getLayoutParams().height + " px");
		buttons.getChildAt(0).performClick();
		idle();
		System.out.println("permission dialog shown: " + permission.isAdded());
	}

	static class Said implements NPPermissionDialog.onPositiveButtonListener, NPPermissionDialog.onNegativeButtonListener {
		public void onClick(View v) {
			System.out.println("  " + ((TextView) v).getText() + " pressed");
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	static View showDialog(Activity host, DialogFragment dialog) {
		dialog.show(host.getFragmentManager(), "dialog");
		idle();
		return dialog.getView();
	}

	static String text(View root, String name) {
		return ((TextView) root.findViewById(NPUtil.getIDFromID(root.getContext(), name))).getText().toString();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
