/*
 * Robolectric tests of the statistics the common SDK sends to the loopback host
 * collect.stats-sdk.example. Each test first resets the process-wide statistics state and starts a
 * fresh server and activity. One test plays a whole game session through GameConsole: launch,
 * login, role info, statistics and pay. Others call XComLostReporter directly for each funnel
 * code, check that missing ids stop reporting, and check XQdHttpRequest.doRequest's retry count.
 */
package com.obvifen.commonsdk;

import static com.obvifen.x3dgame.GameConsole.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.obvifen.Stats;
import com.obvifen.statistic.UtilMessage;
import com.obvifen.x3dgame.GameConsole;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import channel.ChannelSdk;
import server.LoopbackServer;
import server.LoopbackServer.Request;

/** The common SDK's statistics of the game's start, login, role and pay reach collect.stats-sdk.example; doRequest's tries. */
@RunWith(RobolectricTestRunner.class)
public class CommonStatisticsTest {
	private static final String HOST = "collect.stats-sdk.example";
	private LoopbackServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Stats.reset();
		server = LoopbackServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Waits for at least n requests to the path and returns the n-th in arrival order.
	 */
	private Request last(String path, int n) throws Exception {
		List<Request> got = Stats.await(server, HOST, path, n);
		return got.get(n - 1);
	}

	@Test
	public void startLoginRoleAndPayOfTheGameAreReported() throws Exception {
		// Clearing the factory's static sdk makes the launch build a fresh one.
		Stats.set(CommonSdkFactory.class, "sdk", null);
		// With ChannelSdk.paid set, the pay below completes and a charge is reported. The flag is
		// static, so the finally block resets it.
		ChannelSdk.paid = true;
		try {
			GameConsole.launch();
			Request r = last("/collect/activate.php", 1);
			assertEquals("1087 1622", r.params.get("appid") + " " + r.params.get("ditch_id"));
			line("OpenLogin");
			// The uid is taken from the last Unity message, GameMain.LoginResult(json): the regex
			// keeps the text between the parentheses.
			String uid = new JSONObject(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)
					.replaceFirst("^GameMain.LoginResult\\((.*)\\)$", "$1")).getString("uid");
			assertEquals(uid, last("/collect/login.php", 1).params.get("uid"));
			line("setUserInfo 1 3 4 pu Ann S3 Ann 5 \"\"");
			// With the role info set, this statistic yields two reports, createRole and
			// enterServer, each carrying the role, server and uid.
			line("SendStatistic 1 1");
			List<Request> statis = Stats.await(server, HOST, "/collect/statis.php", 2);
			assertEquals("[createRole, enterServer]", Stats.stages(statis));
			for (Request s : statis) {
				assertEquals("4 Ann 3 S3 " + uid, s.params.get("role_id") + " " + s.params.get("role_name") + " "
						+ s.params.get("server_id") + " " + s.params.get("server_name") + " " + s.params.get("uid"));
			}
			assertEquals("[enter_game, init_game, login_game]",
					Stats.stages(Stats.await(server, HOST, "/collect/client_lost_rate.php", 3)));
			List<Request> account = Stats.await(server, HOST, "/collect/account_lost_rate.php", 2);
			// account.get(1) is the second account report in arrival order; it carries the login
			// uid.
			assertEquals("[enter_game, login_game] " + uid, Stats.stages(account) + " " + account.get(1).params.get("uid"));

			// The pay line's fields reach the charge report as price 60, amount 10 and extra o60,
			// with currency USD.
			line("OpenPay 1 10 60 2 3 4 pu Ann S3 gold 10 Ann o60 x y z");
			r = last("/collect/charge.php", 1);
			assertEquals("60 10 o60 USD 1087 " + uid, r.params.get("price") + " " + r.params.get("amount") + " "
					+ r.params.get("extra") + " " + r.params.get("currency") + " " + r.params.get("appid") + " "
					+ r.params.get("uid"));
		} finally {
			ChannelSdk.paid = false;
		}
	}

	@Test
	public void everyFunnelStageReportsToItsEndpoints() throws Exception {
		UtilMessage.Gameid = "1087";
		UtilMessage.Ditchid = "1622";
		UtilMessage.updateUid("u8");
		XComLostReporter reporter = XComLostReporter.Getinstance(activity);
		// The nine codes 100 to 108 give eight distinct client stages and four account stages, so
		// some codes report to both endpoints.
		for (int code = 100; code <= 108; code++) {
			reporter.doLostReport(code);
		}
		List<Request> client = Stats.await(server, HOST, "/collect/client_lost_rate.php", 8);
		List<Request> account = Stats.await(server, HOST, "/collect/account_lost_rate.php", 4);
		assertEquals("[create_role, enter_game, init_game, load_resource, login_game, open_sdk, sdk_login, select_server]",
				Stats.stages(client));
		assertEquals("[create_role, enter_game, init_login, login_game]", Stats.stages(account));
		for (Request r : client) {
			// Client reports send no uid parameter, which the map returns as null; account reports
			// carry u8.
			assertEquals("1087 1622 null", r.params.get("game_id") + " " + r.params.get("ditch_id") + " " + r.params.get("uid"));
		}
		for (Request r : account) {
			assertEquals("1087 1622 u8", r.params.get("game_id") + " " + r.params.get("ditch_id") + " " + r.params.get("uid"));
		}
	}

	@Test
	public void missingIdsAreToldAndNothingIsReported() throws Exception {
		// After reset the ids are empty, so the activity form returns null, while the no-argument
		// form still returns a reporter.
		assertNull(XComLostReporter.Getinstance(activity));
		XComLostReporter.Getinstance().doLostReport(XComLostReporter.INIT_GAME);
		assertEquals("Appid Or Ditchid Is NUll", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests(HOST).size());
	}

	@Test
	public void doRequestTriesAgainUpToTries() throws Exception {
		final int[] calls = { 0 };
		server.route("flaky.example", new LoopbackServer.Endpoint() {
			@Override
			public String answer(Request request) {
				// Answers null to the first two calls and "ok3" to the third, so doRequest with 3
				// tries succeeds on its last try.
				return ++calls[0] < 3 ? null : "ok" + calls[0];
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("k", "v w");
		assertEquals("ok3", XQdHttpRequest.doRequest("http://flaky.example/a", params, 3));
		// The space in "v w" arrives intact in the third request's decoded parameters.
		assertEquals("v w", server.requests("flaky.example").get(2).params.get("k"));
		// From -10 every call stays below 3, so all four tries fail and doRequest returns null.
		// The total is 3 + 4 = 7 requests.
		calls[0] = -10;
		assertNull(XQdHttpRequest.doRequest("http://flaky.example/b", params, 4));
		assertEquals(7, server.requests("flaky.example").size());
	}
}
