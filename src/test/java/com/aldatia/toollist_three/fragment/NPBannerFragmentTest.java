/*
 * Robolectric tests for NPBannerFragment, the banner page of a tool list. NPPlayGameSDK.memo picks
 * its layout: "2" is a pager with dots, and "1" and "3" are a first banner beside or above a list.
 * Banners come from the loopback tool-list server, which serves toollist.json for the AppID set in
 * AuthHttpClient. show() adds a fragment to the host and waits until its adapter exists. Taps are
 * checked by link type: ask-then-browser, in-page WebView, and pre-registration. Tests also cover
 * the clickable gate that refreshPage reopens, empty banner data, and a reply arriving after the
 * fragment is removed.
 */
package com.aldatia.toollist_three.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.LoopbackServer;
import server.ToolListServer;

/** The tool-list banner page, shown in a host activity, fed by the tool-list server's data file. */
@RunWith(RobolectricTestRunner.class)
public class NPBannerFragmentTest {
	private LoopbackServer server;
	private Activity host;
	private NPBannerFragment page;

	@Before
	public void start() throws Exception {
		server = LoopbackServer.start();
		ToolListServer.data = new File("src/test/resources/toollist.json");
		AuthHttpClient.AppID = "10001";
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls up to 200 times. Each round sleeps 10 ms so the network thread can progress, then
	 * advances the main looper by 20 ms so delayed UI tasks run. The condition is then asserted,
	 * so a timeout fails the test.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/** The banner page of a layout type as a tool list shows it, once the banners have arrived. */
	private ViewGroup show(String type, int orientation, int width, int height) throws InterruptedException {
		NPPlayGameSDK.memo = type;
		page = new NPBannerFragment();
		Bundle args = new Bundle();
		args.putInt("bannerWidth", width);
		args.putInt("bannerHeight", height);
		args.putInt("npToolListOrientation", orientation);
		page.setArguments(args);
		// commitNow attaches the fragment at once, so getView is non-null on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ViewGroup root = (ViewGroup) page.getView();
		// The pager layout is ready once its ViewPager has an adapter; the list layouts are ready
		// once their ListView has one.
		await(() -> type.equals("2") ? ((ViewPager) root.getChildAt(0)).getAdapter() != null
				: list(root).getAdapter() != null);
		return root;
	}

	/**
	 * The ListView sits at root, child 0 (the dividing LinearLayout), then child 1, then child 0;
	 * a layout change breaks this path.
	 */
	private static ListView list(ViewGroup root) {
		return (ListView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(0);
	}

	/**
	 * Clicks only the page whose left edge equals the pager's scroll offset, that is, the page now
	 * shown.
	 */
	private static void tapPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * Each dot is the first child of its container. Masking with 0xffffff drops the alpha byte, so
	 * colours compare as plain RGB.
	 */
	private static int colour(ViewGroup dots, int i) {
		View dot = ((ViewGroup) dots.getChildAt(i)).getChildAt(0);
		return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor() & 0xffffff;
	}

	private static boolean shows(ViewGroup root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The PreAppID of each request to the tool-list server's path. */
	private List<String> asked(String path) {
		List<String> ids = new ArrayList<String>();
		for (LoopbackServer.Request r : server.requests(ToolListServer.HOST)) {
			if (r.path.equals(path)) {
				ids.add(r.params.get("PreAppID"));
			}
		}
		return ids;
	}

	@Test
	public void pagerShowsBannersInIndexOrderAndTapsFollowTheLinkType() throws Exception {
		ViewGroup root = show("2", 1, 1080, 1920);
		ViewPager pager = (ViewPager) root.getChildAt(0);
		ViewGroup dots = (ViewGroup) root.getChildAt(1);
		// Three banners give three pages and three dots. Each dot is height / 65 wide: 1920 / 65
		// is 29 in integer division.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(1920 / 65, ((ViewGroup) dots.getChildAt(0)).getChildAt(0).getLayoutParams().width);
		// The current page's dot is 0x333333 and the others are white.
		assertEquals(0x333333, colour(dots, 0));
		assertEquals(0xffffff, colour(dots, 1));

		tapPage(pager); // Index 1: link type 1 asks before the browser
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog starts an activity whose data is the banner's link.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Open this link in your browser?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.npsdk.example/shop", shadowOf(host).getNextStartedActivity().getDataString());

		// Moving to page 1 swaps the dot colours.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xffffff, colour(dots, 0));
		assertEquals(0x333333, colour(dots, 1));
		new AldaTiaEvent(host).logEvent("EventInit"); // the host app's first event
		tapPage(pager); // Index 2: link type 3 opens the link in the page
		// The in-page WebView is added as the root's last child.
		WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
		assertEquals("http://www.npsdk.example/news", shadowOf(web).getLastLoadedUrl());
		// Waits until an EventFiveStarTrackBanner event has reached the event host; it is posted
		// off the main thread.
		await(() -> server.requests("event.npsdk.example").toString().contains("EventFiveStarTrackBanner"));

		// After a link opens in the page, clickable is false (the third test checks this);
		// refreshPage makes banners tappable again.
		page.refreshPage();
		List<String> told = new ArrayList<String>();
		NPGameInfo.toollistPreListener = (code, message) -> told.add(code + " " + message);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		tapPage(pager); // Index 3: link type 4 asks the pre-registration, not bound (-103)
		// The pre-registration view replaces both the pager and the dots in the root.
		await(() -> shows(root, "Pre-register"));
		assertEquals(-1, root.indexOfChild(pager));
		assertEquals(-1, root.indexOfChild(dots));
		// Clicking the bind view's second child reports code 1 and pre-registration 20001 to the
		// listener. It then removes the bind view and puts the pager back, with the dots after it.
		View bind = root.getChildAt(root.getChildCount() - 1);
		((ViewGroup) bind).getChildAt(1).performClick();
		assertEquals("[1 20001]", told.toString());
		assertEquals(-1, root.indexOfChild(bind));
		assertTrue(root.indexOfChild(pager) >= 0 && root.indexOfChild(dots) > root.indexOfChild(pager));
		assertTrue(NPBannerFragment.clickable);
	}

	@Test
	public void listTypesShowTheFirstBannerBesideOrAboveTheOthersSizedByOrientation() throws Exception {
		// type, orientation, banner size, first image size, list image size
		int[][] cases = {{1, 2, 1920, 1080, 960, 1080, 960, 270}, {1, 1, 1080, 1920, 1080, 960, 1080, 240},
				{3, 2, 1920, 1080, 960, 1080, 960, 540}, {3, 1, 1080, 1920, 1080, 960, 1080, 480}};
		// In each case the first banner takes half the long side, e.g. 960x1080 in a 1920x1080
		// landscape. A list item's height is a quarter (type 1) or half (type 3) of the first
		// image's height: 270 or 540 from 1080, and 240 or 480 from 960. The list holds the other
		// two banners.
		for (int[] c : cases) {
			ViewGroup root = show(String.valueOf(c[0]), c[1], c[2], c[3]);
			LinearLayout divide = (LinearLayout) root.getChildAt(0);
			assertEquals(c[1] == 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, divide.getOrientation());
			ViewGroup.LayoutParams first = divide.getChildAt(0).getLayoutParams();
			assertEquals(c[4] + "x" + c[5], first.width + "x" + first.height);
			ListView list = list(root);
			assertEquals(2, list.getAdapter().getCount());
			ViewGroup.LayoutParams item = list.getAdapter().getView(0, null, list).getLayoutParams();
			assertEquals(c[6] + "x" + c[7], item.width + "x" + item.height);
		}
	}

	@Test
	public void tapGateBoundAnswerAndReplyWithoutBanners() throws Exception {
		// Stores a game uid that the pre-registration answer treats as already bound.
		host.getSharedPreferences(LocalData.PREFS, 0).edit().putString("NPGameUid", "7001").commit();
		ViewGroup root = show("1", 2, 1920, 1080);
		ViewGroup firstPart = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		firstPart.getChildAt(0).performClick(); // server's first banner: link type 3
		// Opening a link inside the page also clears the static clickable flag.
		assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof WebView);
		assertFalse(NPBannerFragment.clickable);
		ListView list = list(root);
		View preRegistration = list.getAdapter().getView(1, null, list); // Index 3: link type 4
		int views = root.getChildCount();
		// While clickable is false, tapping a banner adds no view.
		preRegistration.performClick();
		assertEquals(views, root.getChildCount());
		page.refreshPage();
		assertTrue(NPBannerFragment.clickable);
		preRegistration.performClick(); // uid 7001 is bound (1)
		// For the bound uid the page shows a view with a Close label.
		await(() -> shows(root, "Close"));

		// The server has no banners for AppID 10002, so the pager has no pages and no dots, and
		// the list of type 3 is empty.
		AuthHttpClient.AppID = "10002";
		ViewGroup pager = show("2", 2, 1920, 1080);
		assertEquals(0, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
		assertEquals(0, ((ViewGroup) pager.getChildAt(1)).getChildCount());
		assertEquals(0, list(show("3", 1, 1080, 1920)).getAdapter().getCount());

		AuthHttpClient.AppID = "10003"; // the server's first banner (Index 2) asks the pre-registration 20001
		firstPart = (ViewGroup) ((ViewGroup) show("1", 2, 1920, 1080).getChildAt(0)).getChildAt(0);
		// Earlier pre-registration queries are counted first, so only the request made by this tap
		// is checked.
		int queries = asked("/GetPreRegistration").size();
		firstPart.getChildAt(0).performClick();
		await(() -> asked("/GetPreRegistration").size() > queries);
		assertEquals("20001", asked("/GetPreRegistration").get(queries));

		NPPlayGameSDK.memo = "2"; // the player leaves before the banners arrive
		page = new NPBannerFragment();
		// The banner request is counted before the fragment is added and then at once removed; the
		// request still goes out.
		int before = asked("/GetToollistBanner").size();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		host.getFragmentManager().beginTransaction().remove(page).commitNow();
		await(() -> asked("/GetToollistBanner").size() > before);
		// Gives the late reply time to arrive on its background thread before the main looper runs
		// its callback.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle(); // the late reply runs here; a crash in it would be thrown
	}
}
