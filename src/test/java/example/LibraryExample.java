package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplayevent.NPEventToollist;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		events(server, host);
		server.stop();
	}

	/** Runs the main looper until host has had count requests (background work done), at most 5 s. */
	static void settle(LoopbackServer server, String host, int count) throws InterruptedException {
		for (int i = 0; i < 250 && (i < 5 || server.requests(host).size() < count); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Event logging (com.aldatia.niceplayevent): a new user's first session on a device with Google Play. */
	private void events(LoopbackServer server, Activity host) throws Exception {
		System.out.println("== Event logging: the event server, AppsFlyer and Facebook");
		for (String pkg : new String[] {"com.android.vending", "com.google.android.gms"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(host.getPackageManager()).installPackage(info);
		}
		AldaTiaEvent.initAppsFlyerSDK(host.getApplication());
		AldaTiaEvent event = new AldaTiaEvent(host);
		settle(server, "event.npsdk.example", 0);
		event.logEvent("EventInit");
		event.SaveUserID("10001");
		System.out.println("GetAldaTiaUID: " + event.GetAldaTiaUID());
		Bundle login = new Bundle();
		login.putString("UID", "10001");
		event.logEvent("EventGameLogin", login);
		settle(server, "event.npsdk.example", 3);
		Bundle level = new Bundle();
		level.putString("Type", "0");
		level.putString("Amount", "2");
		event.logEvent("EventGetLevel", level);
		Bundle coin = new Bundle();
		coin.putString("Currency", "USD");
		event.logEvent("EventGetStoreCoin", 4.99, coin);
		event.logstackEvent("EventOpenShop");
		event.logstackEvent("EventCloseShop");
		event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN);
		settle(server, "event.npsdk.example", 6);
		System.out.println("AppsFlyer events: " + AppsFlyerLib.getInstance().events);
		System.out.println("Facebook events: " + AppEventsLogger.logged);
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
