/*
 * Robolectric tests that drive AldaTiaEvent and check three outputs: the JSON bodies posted to the
 * loopback event host, the list of events recorded by AppsFlyerLib, and the list logged by
 * AppEventsLogger. setUp must run its steps in order. It resets AldaTiaEvent's static init state,
 * makes AsyncTasks run inline, starts the server, installs the Play Store and Play services
 * packages, empties both recorded lists, initialises AppsFlyer, builds the event object and idles
 * the main looper. The helpers sent, commands and stack read the posted events back in arrival
 * order.
 */
package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.LoopbackServer;

/** Event logging through AldaTiaEvent to the event server, AppsFlyer and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaEventTest {
	private LoopbackServer server;
	private Activity act;
	private AldaTiaEvent event;

	@Before
	public void setUp() throws Exception {
		// isEventInit and AID are static, so they outlive a single test in the same JVM. They are
		// reset to false and the empty string before each test, so every test starts
		// uninitialised.
		for (Object[] f : new Object[][] {{"isEventInit", false}, {"AID", ""}}) {
			Field field = AldaTiaEvent.class.getDeclaredField((String) f[0]);
			field.setAccessible(true);
			field.set(null, f[1]);
		}
		// Running the AsyncTask executor as Runnable::run does background work on the calling
		// thread. A post has therefore reached the server when logEvent returns. Work posted back
		// to the main looper still needs idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = LoopbackServer.start();
		act = Robolectric.setupActivity(Activity.class);
		// Registers both package names with the shadow package manager, so code that looks for
		// these packages finds them installed.
		for (String pkg : new String[] {"com.android.vending", "com.google.android.gms"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(act.getPackageManager()).installPackage(info);
		}
		// The two recording lists are process-wide, so they are emptied here to hold only this
		// test's events.
		AppsFlyerLib.getInstance().events.clear();
		AppEventsLogger.logged.clear();
		AldaTiaEvent.initAppsFlyerSDK(act.getApplication());
		event = new AldaTiaEvent(act);
		// Runs whatever the construction and AppsFlyer init queued on the paused main looper
		// before any test logs.
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs every task queued on the main looper so far; tasks posted later need another call.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes alternating key and value strings, e.g. bundle("Type", "0", "Amount", "12") gives
	 * Type=0 and Amount=12. An odd count fails on pairs[i + 1].
	 */
	private static Bundle bundle(String... pairs) {
		Bundle b = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			b.putString(pairs[i], pairs[i + 1]);
		}
		return b;
	}

	/**
	 * Every body sent to the event host is parsed as a JSON object, oldest first; a body that is
	 * not JSON throws.
	 */
	private List<JSONObject> sent() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (LoopbackServer.Request r : server.requests("event.npsdk.example")) {
			list.add(new JSONObject(r.body));
		}
		return list;
	}

	private List<String> commands() throws Exception {
		List<String> list = new ArrayList<String>();
		for (JSONObject e : sent()) {
			list.add(e.getString("EventCommand"));
		}
		return list;
	}

	/**
	 * Returns the batch carried by the i-th posted event. The event must be EventStackEvent, and
	 * its StackData field is a string holding a JSON array that is parsed here.
	 */
	private JSONArray stack(int i) throws Exception {
		JSONObject e = sent().get(i);
		assertEquals("EventStackEvent", e.getString("EventCommand"));
		return new JSONArray(e.getString("StackData"));
	}

	@Test
	public void eventsReachServerWithAdIdAndPurchaseReachesAppsFlyerAndFacebook() throws Exception {
		// The UID saved here is read straight back, and the loop below expects it on every event,
		// EventInit included.
		event.SaveUserID("u42");
		assertEquals("u42", event.GetAldaTiaUID());
		event.logEvent("EventGameLogin", bundle("UID", "u42"));
		// EventAFInfo is expected between the login and the purchase, so the queued main-looper
		// work must run before the purchase is logged.
		idle();
		event.logEvent("EventGetStoreCoin", 4.99, bundle("Currency", "USD"));
		assertEquals("[EventInit, EventGameLogin, EventAFInfo, EventGetStoreCoin]", commands().toString());
		// Every posted event must carry the advertising id that AdvertisingIdClient reports for
		// this activity.
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(act).getId();
		for (JSONObject e : sent()) {
			assertEquals(adId, e.getString("AID"));
			assertEquals("u42", e.getString("UID"));
		}
		// Index 2 is EventAFInfo; its MediaSource is empty in this setup.
		assertEquals("", sent().get(2).getString("MediaSource"));
		assertEquals(4.99, sent().get(3).getDouble("Value"), 0);
		assertEquals("USD", sent().get(3).getString("Currency"));
		// The 4.99 USD purchase becomes one af_purchase, with the price as both content id and
		// revenue and the currency as both content type and currency.
		assertEquals("[af_purchase {af_content_id=4.99, af_content_type=USD, af_currency=USD, af_revenue=4.99}]",
				AppsFlyerLib.getInstance().events.toString());
		assertEquals("[fb_mobile_purchase 4.99 {fb_currency=USD}]", AppEventsLogger.logged.toString());

		// Initialising AppsFlyer again adds no EventInit or EventAFInfo; only the new
		// EventGameLogin is appended.
		AldaTiaEvent.initAppsFlyerSDK(act.getApplication());
		event.logEvent("EventGameLogin", bundle("UID", "u42"));
		idle();
		assertEquals("[EventInit, EventGameLogin, EventAFInfo, EventGetStoreCoin, EventGameLogin]", commands().toString());
	}

	@Test
	public void stackedEventsGoAsOneOnTheTenthOrOnToolListOpenAndClose() throws Exception {
		// Stacked events are held back: nine of them post nothing.
		for (int i = 1; i <= 9; i++) {
			event.logstackEvent("EventStep" + i);
		}
		assertEquals(0, sent().size());
		// The tenth event flushes all ten as one EventStackEvent, in logging order, so index 9 is
		// EventStep10.
		event.logstackEvent("EventStep10");
		assertEquals(10, stack(0).length());
		assertEquals("EventStep10", stack(0).getJSONObject(9).getString("EventCommand"));
		// The tool-list open event flushes early: EventStep11 and the open event go together as a
		// batch of two, with the open event last.
		event.logstackEvent("EventStep11");
		event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN);
		assertEquals(2, stack(1).length());
		assertEquals(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN, stack(1).getJSONObject(1).getString("EventCommand"));
		// The close event also flushes at once and goes alone, as a batch of one.
		event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE);
		assertEquals(1, stack(2).length());
	}

	@Test
	public void appsFlyerGetsOnlyPaidStoreCoinAndFacebookMapsLevelRegistrationTutorial() {
		// AppsFlyer records nothing for a store coin worth 0 or for game coins of any value.
		event.logEvent("EventGetStoreCoin", 0, bundle("Currency", "USD"));
		event.logEvent("EventGetGameCoin", 5, bundle("Currency", "USD"));
		assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
		// Level type 0 maps to fb_mobile_level_achieved with Amount as fb_level, and type 1 maps
		// to nothing. A mission of type 0 maps to tutorial completion only when Status is 1. Each
		// Facebook value here is 0.0.
		event.logEvent("EventGetLevel", bundle("Type", "0", "Amount", "12"));
		event.logEvent("EventGetLevel", bundle("Type", "1", "Amount", "3"));
		event.logEvent("EventRegistration", bundle("Registrationway", "google"));
		event.logEvent("EventMission", bundle("Type", "0", "Status", "1", "MID", "m7"));
		event.logEvent("EventMission", bundle("Type", "0", "Status", "0", "MID", "m8"));
		assertEquals("[fb_mobile_level_achieved 0.0 {fb_level=12}, fb_mobile_complete_registration 0.0 "
				+ "{fb_registration_method=google}, fb_mobile_tutorial_completion 0.0 {fb_content_id=m7, fb_success=1}]",
				AppEventsLogger.logged.toString());
	}
}
