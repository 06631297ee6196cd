/*
 * Runnable example that drives the SDK's parts as a host app would, against LoopbackServer,
 * printing what they do. run() does event logging and then billing on one host activity. dialogs()
 * shows the consent and permission dialogs and clicks through them. bannerPage() serves banners
 * from a JSON file through ToolListServer and taps through the pages. Waits for background work go
 * through settle, which polls the server's request count while running the main looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;
import com.aldatia.niceplaygb.AldaTiaGBillingItem;
import com.aldatia.niceplayevent.NPEventToollist;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import server.LoopbackServer;
import server.VerifyEndpoint;
import server.ToolListServer;

/**
 * The publisher SDK's example: runs the com.aldatia parts as a host app would, against the loopback
 * server, and prints what they do. Run with ./run example.LibraryExample (not a test).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	public static void main(String[] args) {
		// The process exits with 1 if any test method fails.
		System.exit(JUnitCore.runClasses(LibraryExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		LoopbackServer server = LoopbackServer.start();
		// Each request the server receives is printed.
		server.print = true;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		events(server, host);
		billing(server, host);
		server.stop();
	}

	/** Runs the main looper until host has had count requests and 0.1 s more (background work done), at most 5 s. */
	static void settle(LoopbackServer server, String host, int count) throws InterruptedException {
		// after counts the loops once count is reached: 5 loops of 20 ms is the extra 0.1 s, and
		// 250 loops cap the wait at 5 s. For example, a count of 3 waits until 3 requests have
		// arrived, then 5 more loops. A count of 0 simply idles for 0.1 s.
		for (int i = 0, after = 0; i < 250 && after < 5; i++) {
			after += server.requests(host).size() >= count ? 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Event logging (com.aldatia.niceplayevent): a new user's first session on a device with Google Play. */
	private void events(LoopbackServer server, Activity host) throws Exception {
		System.out.println("== Event logging: the event server, AppsFlyer and Facebook");
		// Installing these packages makes the device look like one with Google Play.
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
		// Waits until the event host has had three requests.
		settle(server, "event.npsdk.example", 3);
		Bundle level = new Bundle();
		level.putString("Type", "0");
		level.putString("Amount", "2");
		event.logEvent("EventGetLevel", level);
		Bundle coin = new Bundle();
		coin.putString("Currency", "USD");
		// A purchase-style event carrying the value 4.99 with its currency.
		event.logEvent("EventGetStoreCoin", 4.99, coin);
		event.logstackEvent("EventOpenShop");
		event.logstackEvent("EventCloseShop");
		event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN);
		// Waits for the event host's total to reach six requests.
		settle(server, "event.npsdk.example", 6);
		System.out.println("AppsFlyer events: " + AppsFlyerLib.getInstance().events);
		System.out.println("Facebook events: " + AppEventsLogger.logged);
	}

	/** Google billing (com.aldatia.niceplaygb): the price query, and a stored trade verified in the background. */
	private void billing(LoopbackServer server, Activity host) throws Exception {
		System.out.println("== Google billing: price query and pending purchase verification");
		AldaTiaGBillingItem.OnGBillingItemListener print = (status, data, message) ->
				System.out.println("price query: " + status + " " + data + " (" + message + ")");
		String[] skus = {"gem_60", "gem_300"};
		new AldaTiaGBillingItem().getGBillingData(host, skus, "base64key", print);

		// Marks the trade id valid at the verify endpoint, so verification succeeds.
		VerifyEndpoint.validTrades.add("GPA.1234-5678");
		JSONObject trade = new JSONObject().put("tradeid", "GPA.1234-5678").put("productid", "gem_300").put("uid", "10001");
		// The trade is stored with the URL it is verified at, and readData prints what is stored.
		AldaTiaGBillingInBackGroundV3.saveData(host, "http://verify.npsdk.example/gb/verify", trade);
		System.out.println("stored trades: " + AldaTiaGBillingInBackGroundV3.readData(host));
		// Waits for the one verify request, then prints what remains stored under the same
		// preference key.
		AldaTiaGBillingInBackGroundV3.CheckBackground(host);
		settle(server, "verify.npsdk.example", 1);
		System.out.println("stored trades after verification: \""
				+ host.getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", null) + "\"");
	}

	// The consent and permission dialogs (com.aldatia.auth.util).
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
		// Clicking the layout toggles the tick, so Accept is pressed once with it off and again
		// after it is ticked back.
		view(v, "private_layout").performClick();
		view(v, "np_r_button").performClick();
		System.out.println("tick it again, press Decline, then Accept:");
		view(v, "private_layout").performClick();
		view(v, "np_l_button").performClick();
		view(v, "np_r_button").performClick();
		// Lets the dismissal run before isAdded is read.
		idle();
		System.out.println("consent dialog shown: " + consent.isAdded());

		Said said = new Said();
		NPPermissionDialog permission = NPPermissionDialog.newInstance().setButtonCount(2).setDpHeight(180)
				.setMessage("The camera takes your profile photo.").setPositiveButtonTxt("Allow")
				.setNegativeButtonTxt("Deny").setPositiveButtonListener(said).setNegativeButtonListener(said);
		v = showDialog(host, permission);
		ViewGroup buttons = (ViewGroup) view(v, "button_layout");
		System.out.println("permission dialog: \"" + text(v, "permission_content") + "\", buttons ["
				+ ((TextView) buttons.getChildAt(0)).getText() + "] [" + ((TextView) buttons.getChildAt(1)).getText()
				+ "], height " + view(v, "np_layout").getLayoutParams().height + " px");
		buttons.getChildAt(0).performClick();
		idle();
		System.out.println("permission dialog shown: " + permission.isAdded());
	}

	/**
	 * describeContents and writeToParcel are Parcelable's methods; Said has no fields to write.
	 */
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
		// Running the looper lets the fragment create its view before getView reads it.
		return dialog.getView();
	}

	static View view(View root, String name) {
		// The SDK's view ids are looked up by name through NPUtil at run time.
		return root.findViewById(NPUtil.getIDFromID(root.getContext(), name));
	}

	static String text(View root, String name) {
		return ((TextView) view(root, name)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The tool-list banner page (com.aldatia.toollist_three), banners from src/test/resources/toollist.json.
	@Test
	public void bannerPage() throws Exception {
		LoopbackServer server = LoopbackServer.start();
		server.print = true;
		ToolListServer.data = new File("src/test/resources/toollist.json");
		// The app id and memo are set before the page is created.
		AuthHttpClient.AppID = "10001";
		NPPlayGameSDK.memo = "2";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new AldaTiaEvent(host).logEvent("EventInit");
		NPBannerFragment page = new NPBannerFragment();
		Bundle args = new Bundle();
		args.putInt("bannerWidth", 1080);
		args.putInt("bannerHeight", 1920);
		args.putInt("npToolListOrientation", 1);
		page.setArguments(args);
		// commitNow adds the fragment at once, so its view exists right after.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// Waits for the banner list request to reach the tool-list host.
		settle(server, ToolListServer.HOST, 1);
		ViewGroup root = (ViewGroup) page.getView();
		// The root's first child is the pager and its second is the strip of dots.
		ViewPager pager = (ViewPager) root.getChildAt(0);
		System.out.println("banner pager: " + pager.getAdapter().getCount() + " pages, dots " + dots(root));
		tapPage(pager);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("tap page 1: \"" + shadowOf(ask).getMessage() + "\" [" + ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
				+ "] [" + ask.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
		// The positive button opens the banner's link, which shows as a browser start on the host.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		System.out.println("  Open starts the browser at " + shadowOf(host).getNextStartedActivity().getDataString());
		for (int item = 1; item < 3; item++) {
			// false switches pages without a smooth scroll.
			pager.setCurrentItem(item, false);
			idle();
			System.out.println("page " + (item + 1) + ": dots " + dots(root));
			page.refreshPage();
			tapPage(pager);
			// A null host counts every request, so this waits for one more than before the tap.
			settle(server, null, server.requests(null).size() + 1);
			// What the tap adds is the root's last child: either a WebView or a group holding a
			// text and a button.
			View shown = root.getChildAt(root.getChildCount() - 1);
			System.out.println("  tap shows " + (shown instanceof WebView ? "the web view at " + shadowOf((WebView) shown).getLastLoadedUrl()
					: "\"" + ((TextView) ((ViewGroup) shown).getChildAt(0)).getText() + "\" [" + ((TextView) ((ViewGroup) shown).getChildAt(1)).getText() + "]"));
		}
		server.stop();
	}

	static String dots(ViewGroup root) {
		String dots = "";
		ViewGroup strip = (ViewGroup) root.getChildAt(1);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View dot = ((ViewGroup) strip.getChildAt(i)).getChildAt(0);
			// A white dot prints "o", and any other colour prints "*".
			dots += ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor() == Color.WHITE ? "o" : "*";
		}
		return dots;
	}

	static void tapPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the scroll offset is the one on screen, and only
			// that page is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		idle();
	}
}
