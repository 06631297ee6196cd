package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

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
}
