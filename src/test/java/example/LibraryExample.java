package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;
import com.aldatia.niceplaygb.AldaTiaGBillingItem;
import com.aldatia.niceplayevent.NPEventToollist;
import com.aldatia.util.IabHelper;
import com.aldatia.util.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import server.LoopbackServer;
import server.VerifyEndpoint;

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
		billing(server, host);
		server.stop();
	}

	/** Runs the main looper until host has had count requests and 0.1 s more (background work done), at most 5 s. */
	static void settle(LoopbackServer server, String host, int count) throws InterruptedException {
		for (int i = 0, after = 0; i < 250 && after < 5; i++) {
			after += server.requests(host).size() >= count ? 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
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

	/** Google billing (com.aldatia.niceplaygb): the price query, and a stored trade verified in the background. */
	private void billing(LoopbackServer server, Activity host) throws Exception {
		System.out.println("== Google billing: price query and pending purchase verification");
		AldaTiaGBillingItem.OnGBillingItemListener print = (status, data, message) ->
				System.out.println("price query: " + status + " " + data + " (" + message + ")");
		String[] skus = {"gem_60", "gem_300"};
		new AldaTiaGBillingItem().getGBillingData(host, skus, "base64key", print);
		System.out.println("(the example's own call makes billing available with two SKUs)");
		IabHelper.setAvailable(new SkuDetails("gem_60", "US$0.99", "USD"), new SkuDetails("gem_300", "US$4.99", "USD"));
		new AldaTiaGBillingItem().getGBillingData(host, skus, "base64key", print);
		IabHelper.setAvailable();

		VerifyEndpoint.validTrades.add("GPA.1234-5678");
		JSONObject trade = new JSONObject().put("tradeid", "GPA.1234-5678").put("productid", "gem_300").put("uid", "10001");
		AldaTiaGBillingInBackGroundV3.saveData(host, "http://verify.npsdk.example/gb/verify", trade);
		System.out.println("stored trades: " + AldaTiaGBillingInBackGroundV3.readData(host));
		AldaTiaGBillingInBackGroundV3.CheckBackground(host);
		settle(server, "verify.npsdk.example", 1);
		System.out.println("stored trades after verification: \""
				+ host.getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", null) + "\"");
	}
}
