/*
 * Robolectric tests of the game's calls through PlatformSdk, the common SDK, the channel SDK and
 * the statistics plugin, driven through GameConsole. setUp clears the static statistics state, the
 * factory's sdk, the channel's call log and the paid and exit flags, then starts the server and
 * launches the game. Results are read from three places: ChannelSdk.calls, the Unity messages the
 * scripts would receive, and the reports at the loopback host. tearDown resets the two static
 * flags so a failed test cannot leak them.
 */
package com.obvifen.platform;

import static com.obvifen.x3dgame.GameConsole.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;

import com.obvifen.Stats;
import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.x3dgame.GameConsole;
import com.obvifen.x3dgame.X3DGameActivity;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import channel.ChannelSdk;
import server.LoopbackServer;
import server.LoopbackServer.Request;

/** The game's calls through PlatformSdk, the common SDK and its channel and plugin. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
	private static final String HOST = "sdk.collect.example";
	private LoopbackServer server;
	private X3DGameActivity game;

	@Before
	public void setUp() throws Exception {
		Stats.reset();
		Stats.set(CommonSdkFactory.class, "sdk", null);
		ChannelSdk.calls.clear();
		ChannelSdk.paid = false;
		PlatformInterfaceDelegation.exit_flag = false;
		server = LoopbackServer.start();
		game = GameConsole.launch();
	}

	@After
	public void tearDown() {
		server.stop();
		ChannelSdk.paid = false;
		PlatformInterfaceDelegation.exit_flag = false;
	}

	/** The text of the last message to GameMain.method, null if none. */
	private static String sent(String method) {
		String text = null;
		for (String m : UnityPlayer.sentMessages) {
			if (m.startsWith("GameMain." + method + "(")) {
				text = m.substring(method.length() + 10, m.length() - 1);
			}
		}
		return text;
	}

	private List<Request> await(String path, int n) throws Exception {
		return Stats.await(server, HOST, path, n);
	}

	@Test
	public void startInitsTheChannelAndThePluginReportsAndTheEndTellsTheChannel() throws Exception {
		// The channel's first call is init, code 1, with the app id and key.
		assertEquals("1 {appid=1234, appkey=b7e4c9f0a2d6}", ChannelSdk.calls.get(0));
		assertTrue(ShadowLog.getLogsForTag("GamePlatform").stream().anyMatch(l -> l.msg.equals("sdk do init success")));
		Request r = await("/collect/activate.php", 1).get(0);
		assertEquals("1087 1622", r.params.get("appid") + " " + r.params.get("ditch_id"));
		assertEquals("[init_game]", Stats.stages(await("/collect/client_lost_rate.php", 1)));
		// Destroying the game sends the channel code 1002 as its last call.
		GameConsole.game.pause().stop().destroy();
		assertEquals("1002", ChannelSdk.calls.get(ChannelSdk.calls.size() - 1));
	}

	@Test
	public void platformFunctionsAnswerAndReachTheChannel() throws Exception {
		// Each line returns the answer from the platform.
		assertEquals("1234 1622 1622 true", line("GetPlatformId") + " " + line("GetDitchId") + " " + line("GetChanelId")
				+ " " + line("AldaTiaDefineVisitor"));
		ChannelSdk.calls.clear();
		for (String name : new String[] { "UserRating", "AssociateAccount", "OfficialAccount", "LogoutOrBind",
				"NewPlayerTask", "ReceiveGold", "EveryDaySign", "FirstRecharge", "ShowVipDialog", "FirstCreateRole" }) {
			assertEquals("success", line("AldaTia" + name + " p"));
		}
		line("StartUserCenter {\"type\":49}");
		// The ten functions and StartUserCenter map in order to one channel code each, from 50 for
		// UserRating to 168 for FirstCreateRole and 4001 for StartUserCenter. Only some codes
		// carry the json argument.
		assertEquals("[50, 51, 52, 53, 21 {json=p}, 22 {json=p}, 165 {}, 166 {json=p}, 167 {}, 168 {}, 4001]",
				ChannelSdk.calls.toString());
		// One of these calls sent the scripts GameMain.logout() with empty text.
		assertEquals("", sent("logout"));
	}

	@Test
	public void loginIsSignedAndLogoutReachesTheScriptsUnlessTheGameAsked() throws Exception {
		line("OpenLogin");
		JSONObject login = new JSONObject(sent("LoginResult"));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] sign = md5.digest((login.getString("token") + login.getString("uid")).getBytes("UTF-8"));
		// The sign is the MD5 of token followed by uid, written as 32 lowercase hex digits with
		// leading zeros kept.
		assertEquals(String.format("%032x", new BigInteger(1, sign)), login.getString("sign"));
		assertEquals(login.getString("uid"), await("/collect/login.php", 1).get(0).params.get("uid"));
		assertEquals("[init_game, open_sdk, sdk_login]", Stats.stages(await("/collect/client_lost_rate.php", 3)));
		assertEquals(login.getString("uid"), await("/collect/account_lost_rate.php", 1).get(0).params.get("uid"));

		line("Logout a");
		// A logout the game asked for sends no logout message to the scripts.
		assertNull(sent("logout"));
		line("OpenLogin");
		line("AldaTiaLogoutOrBind");
		// AldaTiaLogoutOrBind after a login does send GameMain.logout().
		assertEquals("", sent("logout"));
	}

	@Test
	public void payIsUnpaidUnlessTheTestPays() throws Exception {
		line("OpenPay 1 10 60 2 3 4 pu Ann S3 gold 10 Ann o60 x y z");
		ChannelSdk.paid = true;
		// Only this second pay is paid, so exactly one charge is reported.
		line("OpenPay 1 10 70 2 3 4 pu Ann S3 gold 10 Ann o70 x y z");
		List<Request> charges = await("/collect/charge.php", 1);
		// The charge carries server name S3 and the description "10gold", which is joined directly
		// to the currency USD here.
		assertEquals("70 10 o70 S3 10goldUSD", charges.get(0).params.get("price") + " " + charges.get(0).params.get("amount")
				+ " " + charges.get(0).params.get("extra") + " " + charges.get(0).params.get("serverName") + " "
				+ charges.get(0).params.get("description") + charges.get(0).params.get("currency"));
		assertEquals(1, charges.size());
	}

	@Test
	public void roleReportsFollowTheUserInfo() throws Exception {
		// Sent before any role info is set.
		line("SendStatistic 1 1");
		line("setUserInfo 1 3 4 pu Ann \"\" Ann 1 \"\"");
		line("setUserInfo 1 3 4 pu Ann \"\" Ann 1 \"\"");
		line("SendStatistic 1 1");
		line("SendStatistic 1 2");
		List<Request> statis = await("/collect/statis.php", 2);
		assertEquals("[RoleLevelUp, createRole]", Stats.stages(statis));
		for (Request r : statis) {
			// An empty server name is reported as the server id followed by 服, here "3服".
			assertEquals("4 Ann 3 3服", r.params.get("role_id") + " " + r.params.get("role_name") + " "
					+ r.params.get("server_id") + " " + r.params.get("server_name"));
		}
		assertEquals("[enter_game]", Stats.stages(await("/collect/account_lost_rate.php", 1)));
		// Although setUserInfo runs twice, channel codes 2101 and 2001 are each called only once.
		assertEquals(1, ChannelSdk.calls.stream().filter(c -> c.startsWith("2101 ")).count());
		assertEquals(1, ChannelSdk.calls.stream().filter(c -> c.startsWith("2001 ")).count());
	}

	@Test
	public void backAsksTheChannelWhichHasTheExitConfirmedOrLeftToTheScripts() throws Exception {
		line("back");
		// Back asks the channel (code 17) and shows its exit confirmation dialog, which the next
		// line cancels.
		assertTrue(ChannelSdk.calls.contains("17"));
		assertEquals("是否確認退出遊戲？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		line("click 取消");
		line("SetExitFlag {\"flag\":true}");
		line("back");
		// Once the exit flag is set, back sends GameMain.exit_game() with empty text to the
		// scripts.
		assertEquals("", sent("exit_game"));
	}

	@Test
	public void channelOnlyCallbacksReachTheScripts() throws Exception {
		// The private static mSdk of PlatformHelper is read by reflection, so channel callbacks
		// can be called directly.
		Field f = PlatformHelper.class.getDeclaredField("mSdk");
		f.setAccessible(true);
		ICommonCallback callback = ((PlatformSdk) f.get(null)).callback;
		// Code 3000 with status 0 makes AldaTiaDefineVisitor answer "false"; status 1, further
		// down, makes it "true".
		callback.commonCallFunc(3000, 0, "", null);
		assertEquals("false", line("AldaTiaDefineVisitor"));
		// Clears the messages so only those from the callbacks below are compared.
		UnityPlayer.sentMessages.clear();
		callback.commonCallFunc(3001, 0, "", null);
		Bundle b = new Bundle();
		b.putString("result", "ok");
		b.putString("account", "a1");
		callback.commonCallFunc(3002, 0, "", b);
		callback.commonCallFunc(3200, 0, "", null);
		b = new Bundle();
		b.putString("user_type", "adult");
		b.putString("gift_qualification", "1");
		b.putString("canselect", "yes");
		callback.commonCallFunc(5001, 0, "", b);
		callback.commonCallFunc(2001, 0, "", b);
		// Each callback code maps to one or two script messages. 3001 gives done_rating_gift(),
		// and 3002 gives receive_account with "error" as the secret, since the bundle has none.
		// 3200 gives AldaTiaRequestReward(), 5001 gives Anti and Anti_gift from user_type and
		// gift_qualification, and 2001 gives selectS_call from canselect.
		assertEquals("[GameMain.done_rating_gift(), GameMain.receive_account({\"result\":\"ok\",\"account\":\"a1\",\"secret\":"
				+ "\"error\"}), GameMain.AldaTiaRequestReward(), GameMain.Anti(adult), GameMain.Anti_gift(1), "
				+ "GameMain.selectS_call(yes)]", UnityPlayer.sentMessages.toString());
		callback.commonCallFunc(3000, 1, "", null);
		assertEquals("true", line("AldaTiaDefineVisitor"));
	}
}
