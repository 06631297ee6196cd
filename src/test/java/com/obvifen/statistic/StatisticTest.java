/*
 * Robolectric tests that drive the statistics classes of this package (StaticMessageTo,
 * ComLostReporterOversea) and their commonsdk counterparts against a LoopbackServer, then check
 * which requests reach which host and path. Each test starts from Stats.reset(), a fresh server
 * and a fresh activity, and sets UtilMessage's static ids before reporting. Assertions block on
 * Stats.await(server, host, path, count) and read the params of the requests it returns. In these
 * tests the package's classes post to HOST and the commonsdk ones post to COMMON.
 */
package com.obvifen.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvifen.Stats;
import com.obvifen.commonsdk.XComLostReporter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.LoopbackServer;
import server.LoopbackServer.Request;

/** The statistics the plugin uses reach sdk.collect.example; the rules both families keep. */
@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
	private static final String HOST = "sdk.collect.example";
	private static final String COMMON = "collect.stats-sdk.example";
	private LoopbackServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// UtilMessage's ids and uid are static fields that outlive a test, so shared state is
		// reset first to keep one test from seeing another's values.
		Stats.reset();
		server = LoopbackServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets both ids that reporting needs; noReportWithoutIdsNorPayWithoutExtra sets only Gameid to
	 * show that nothing is sent while Ditchid is missing.
	 */
	private void ids() {
		UtilMessage.Gameid = "1087";
		UtilMessage.Ditchid = "1622";
	}

	@Test
	public void activationLoginRoleLevelPayAndFunnelAreReported() throws Exception {
		ids();
		StaticMessageTo stats = StaticMessageTo.Getinstance(activity);
		stats.DoAdsActivateRequest();
		// await returns the requests logged for that path once the count is reached; get(0) is the
		// first.
		Request r = Stats.await(server, HOST, "/collect/activate.php", 1).get(0);
		// The three params are joined with spaces so one assert checks them together: 1087 and
		// 1622 come from ids().
		assertEquals("1087 1622 android", r.params.get("appid") + " " + r.params.get("ditch_id") + " "
				+ r.params.get("operate_system"));
		// Device params depend on Robolectric's simulated device, so they are only required to be
		// non-empty.
		for (String key : new String[] { "operator_name", "resolution", "android_id", "device_type_ex", "tel_num" }) {
			assertTrue(key, r.params.get(key).length() > 0);
		}
		// The uid set here is what the login, statis and charge requests below must carry.
		UtilMessage.updateUid("u1");
		stats.DoLogin();
		assertEquals("u1", Stats.await(server, HOST, "/collect/login.php", 1).get(0).params.get("uid"));
		stats.DoComStatis("createRole", "r1", "Ann", "3", "S3", "1");
		Stats.await(server, HOST, "/collect/statis.php", 1);
		stats.DoComStatis("RoleLevelUp", "r1", "Ann", "3", "S3", "2");
		// The count of 2 includes the createRole request sent just above, so get(1) is the
		// RoleLevelUp one.
		r = Stats.await(server, HOST, "/collect/statis.php", 2).get(1);
		assertEquals("RoleLevelUp 2 u1", r.params.get("ac") + " " + r.params.get("level") + " " + r.params.get("uid"));
		stats.DoPay("6", "60", "o9", "Ann", "3", "S3", "gold", "10", "Ann", "60gold", "x1", "USD");
		r = Stats.await(server, HOST, "/collect/charge.php", 1).get(0);
		assertEquals("6 x1 u1", r.params.get("price") + " " + r.params.get("extra") + " " + r.params.get("uid"));

		// The first Getinstance takes the activity; the later no-argument calls reuse that
		// reporter.
		ComLostReporterOversea.Getinstance(activity);
		// Nine codes, 100 through 108, must produce eight client and four account requests, so
		// some codes lead to more than one request.
		for (int code = 100; code <= 108; code++) {
			ComLostReporterOversea.Getinstance().doLostReport(code);
		}
		List<Request> client = Stats.await(server, HOST, "/collect/client_lost_rate.php", 8);
		List<Request> account = Stats.await(server, HOST, "/collect/account_lost_rate.php", 4);
		assertEquals("[create_role, enter_game, init_game, load_resource, login_game, open_sdk, sdk_login, select_server]",
				Stats.stages(client));
		assertEquals("[create_role, enter_game, init_login, login_game]", Stats.stages(account));
		assertEquals("1087 u1", account.get(0).params.get("game_id") + " " + account.get(0).params.get("uid"));
	}

	@Test
	public void noReportWithoutIdsNorPayWithoutExtra() throws Exception {
		// Only Gameid is set; Ditchid stays unset after the reset, so no class may send anything.
		UtilMessage.Gameid = "1087";
		StaticMessageTo.Getinstance(activity).DoAdsActivateRequest();
		StaticMessageTo.Getinstance().DoLogin();
		assertNull(ComLostReporterOversea.Getinstance(activity));
		ComLostReporterOversea.Getinstance().doLostReport(100);
		com.obvifen.commonsdk.StaticMessageTo.Getinstance(activity).DoLogin();
		// The commonsdk class reports the missing ids with a toast, where this package's class
		// stays silent.
		assertEquals("Appid Or Ditchid Is NUll", ShadowToast.getTextOfLatestToast());
		assertNull(XComLostReporter.Getinstance(activity));
		// Gives any background request time to reach the server before the total is checked to be
		// zero.
		Thread.sleep(300);
		assertEquals(0, server.requests(null).size());

		// A second, fresh phase: both ids are set, and only the pay extra decides whether a charge
		// is sent.
		Stats.reset();
		ids();
		// An empty extra and a null extra both send nothing from this package's class.
		StaticMessageTo.Getinstance(activity).DoPay("6", "60", "o9", "A", "3", "S3", "g", "10", "A", "d", "", "USD");
		StaticMessageTo.Getinstance().DoPay("6", "60", "o9", "A", "3", "S3", "g", "10", "A", "d", null, "USD");
		com.obvifen.commonsdk.StaticMessageTo common = com.obvifen.commonsdk.StaticMessageTo.Getinstance(activity);
		common.DoPay("6", "60", "o9", "A", "3", "S3", "g", "10", "A", "d", "", "USD");
		assertEquals("Extra Is NUll", ShadowToast.getTextOfLatestToast());
		StaticMessageTo.Getinstance().DoPay("7", "70", "o9", "A", "3", "S3", "g", "10", "A", "d", "x", "USD");
		common.DoPay("8", "80", "o9", "A", "3", "S3", "g", "10", "A", "d", "x", "USD");
		assertEquals("7", Stats.await(server, HOST, "/collect/charge.php", 1).get(0).params.get("price"));
		assertEquals("8", Stats.await(server, COMMON, "/collect/charge.php", 1).get(0).params.get("price"));
		// Exactly two requests in total: the two pays with extra "x", one to each host.
		assertEquals(2, server.requests(null).size());
	}

	@Test
	public void accountReportsCarryTheUidOfTheirTime() throws Exception {
		ids();
		// Both reporters are created before the uid exists; the reports must still carry the uid
		// set afterwards, at the time of reporting.
		ComLostReporterOversea.Getinstance(activity);
		XComLostReporter.Getinstance(activity);
		UtilMessage.updateUid("u2");
		ComLostReporterOversea.Getinstance().doLostReport(101);
		XComLostReporter.Getinstance().doLostReport(101);
		assertEquals("u2", Stats.await(server, HOST, "/collect/account_lost_rate.php", 1).get(0).params.get("uid"));
		assertEquals("u2", Stats.await(server, COMMON, "/collect/account_lost_rate.php", 1).get(0).params.get("uid"));
	}
}
