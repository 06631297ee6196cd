package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Build;

import com.obvifen.Stats;
import com.obvifen.statistic.UtilMessage;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LoopbackServer;
import server.LoopbackServer.Request;

/** J22: the common SDK's statistics reach collect.stats-sdk.example; doRequest's tries. */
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
		UtilMessage.Gameid = "1087";
		UtilMessage.Ditchid = "1622";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Request last(String path, int n) throws Exception {
		List<Request> got = Stats.await(server, HOST, path, n);
		return got.get(n - 1);
	}

	@Test
	public void activationLoginRoleAndPayAreReported() throws Exception {
		StaticMessageTo stats = StaticMessageTo.Getinstance(activity);
		stats.DoAdsActivateRequest();
		Request r = last("/collect/activate.php", 1);
		assertEquals("1087", r.params.get("appid"));
		assertEquals("1622", r.params.get("ditch_id"));
		assertEquals(Build.MODEL, r.params.get("device_type"));

		UtilMessage.updateUid("u7");
		stats.DoLogin();
		r = last("/collect/login.php", 1);
		assertEquals("u7", r.params.get("uid"));
		assertEquals(Build.MODEL, r.params.get("device_type"));

		stats.DoComStatis("createRole", "r1", "Ann", "3", "S3", "5");
		r = last("/collect/statis.php", 1);
		assertEquals("createRole r1 Ann 3 S3 5 u7", r.params.get("ac") + " " + r.params.get("role_id") + " "
				+ r.params.get("role_name") + " " + r.params.get("server_id") + " " + r.params.get("server_name")
				+ " " + r.params.get("level") + " " + r.params.get("uid"));

		stats.DoPay("6", "60", "o9", "Ann", "3", "S3", "gold", "10", "Ann", "60gold", "x1", "USD");
		r = last("/collect/charge.php", 1);
		assertEquals("6 60 o9 x1 USD 1087", r.params.get("price") + " " + r.params.get("amount") + " "
				+ r.params.get("rid") + " " + r.params.get("extra") + " " + r.params.get("currency") + " "
				+ r.params.get("appid"));
	}

	@Test
	public void everyFunnelStageReportsToItsEndpoints() throws Exception {
		UtilMessage.updateUid("u8");
		XComLostReporter reporter = XComLostReporter.Getinstance(activity);
		for (int code = 100; code <= 108; code++) {
			reporter.doLostReport(code);
		}
		List<Request> client = Stats.await(server, HOST, "/collect/client_lost_rate.php", 8);
		List<Request> account = Stats.await(server, HOST, "/collect/account_lost_rate.php", 4);
		assertEquals("[create_role, enter_game, init_game, load_resource, login_game, open_sdk, sdk_login, select_server]",
				Stats.stages(client));
		assertEquals("[create_role, enter_game, init_login, login_game]", Stats.stages(account));
		for (Request r : client) {
			assertEquals("1087 1622 null", r.params.get("game_id") + " " + r.params.get("ditch_id") + " " + r.params.get("uid"));
		}
		for (Request r : account) {
			assertEquals("1087 1622 u8", r.params.get("game_id") + " " + r.params.get("ditch_id") + " " + r.params.get("uid"));
		}
	}

	@Test
	public void doRequestTriesAgainUpToTries() throws Exception {
		final int[] calls = { 0 };
		server.route("flaky.example", new LoopbackServer.Endpoint() {
			@Override
			public String answer(Request request) {
				return ++calls[0] < 3 ? null : "ok" + calls[0];
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("k", "v w");
		assertEquals("ok3", XQdHttpRequest.doRequest("http://flaky.example/a", params, 3));
		assertEquals("v w", server.requests("flaky.example").get(2).params.get("k"));
		calls[0] = -10;
		assertNull(XQdHttpRequest.doRequest("http://flaky.example/b", params, 4));
		assertEquals(7, server.requests("flaky.example").size());
	}
}
