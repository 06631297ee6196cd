/*
 * Robolectric tests of what X3DGameActivity offers the game scripts: lifecycle calls forwarded to
 * GameMain, CallPlatformFunc dispatch by name, quit confirmation, device, network and storage
 * facts, clipboard, dialogs and browser, the illegal-app check, HTTP GET, the launch intent and
 * image sharing. GameConsole.launch starts the activity. line() feeds console commands such as
 * back, click or grant, and settle() runs work posted to the main thread. Calls to the engine are
 * read back from UnityPlayer.sentMessages, which tests clear before the part they check.
 */
package com.obvifen.x3dgame;

import static com.obvifen.x3dgame.GameConsole.line;
import static com.obvifen.x3dgame.GameConsole.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import server.LoopbackServer;

/** The activity's own jobs, as the scripts and the player use them. */
@RunWith(RobolectricTestRunner.class)
public class X3DGameActivityTest {
	static List<String> sent() {
		// The list is static and shared across the whole process, so tests clear it before the
		// messages they assert.
		return UnityPlayer.sentMessages;
	}

	static AlertDialog dialog() {
		// Each dialog read through this helper is an AlertDialog: the quit confirmation, the
		// update alert and the illegal-app block.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void network(X3DGameActivity a, int type, int subtype) {
		// A negative type installs no active network, which is the "no network" case. Otherwise it
		// installs a connected network with the given type and subtype.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void startAndLifecycleStepsReachGameMain() throws Exception {
		GameConsole.launch();
		// Launching runs onStart then onResume, and each is forwarded as a GameMain call.
		assertEquals(Arrays.asList("GameMain.OnStart()", "GameMain.OnResume()"), sent());
		sent().clear();
		for (String step : new String[] {"pause", "stop", "restart", "resume"})
			line(step);
		// Android runs onRestart, then onStart, before onResume, so restart yields three messages.
		assertEquals(Arrays.asList("GameMain.OnPause()", "GameMain.OnStop()", "GameMain.OnRestart()", "GameMain.OnStart()",
				"GameMain.OnResume()"), sent());
	}

	@Test
	public void platformFunctionsAnswerByName() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		network(a, ConnectivityManager.TYPE_WIFI, 0);
		assertEquals("WIFI", a.CallPlatformFunc("GetNetWorkType", "", ""));
		assertEquals("1.0.0", a.CallPlatformFunc("GetVersion", "", ""));
		assertEquals("com.android.inputmethod.latin", a.CallPlatformFunc("GetInputMethod", "", ""));
		// The '#'-joined list is stored unchanged in the keyboard helper, and the call answers
		// "yes".
		assertEquals("yes", a.CallPlatformFunc("SetInputMethod", "com.a#com.b", ""));
		assertEquals("com.a#com.b", qdKeyBoardHelper.getInstance().inputmethod_list);
		// An unknown function name yields null rather than an exception.
		assertNull(a.CallPlatformFunc("NoSuchFunc", "", ""));
	}

	@Test
	public void backAsksBeforeQuittingOrLeavesItToTheScripts() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		line("back");
		AlertDialog d = dialog();
		// The first back press asks before quitting, and the cancel button dismisses the dialog.
		assertEquals("是否確認退出遊戲？", shadowOf(d).getMessage());
		line("click 取消");
		assertFalse(d.isShowing());
		a.CallPlatformFunc("SetExitFlag", "{\"flag\":true}", "");
		// Text that is not JSON leaves the flag as the previous call set it (true), as the back
		// press below shows.
		a.CallPlatformFunc("SetExitFlag", "not json", "");
		sent().clear();
		line("back");
		// With the flag set, back raises no new dialog (the latest is still d) and leaves quitting
		// to the scripts through exit_game.
		assertSame(d, dialog());
		assertEquals(Arrays.asList("GameMain.exit_game()"), sent());
		a.CallPlatformFunc("SetExitFlag", "{\"flag\":false}", "");
		assertFalse(PlatformInterfaceDelegation.exit_flag);
	}

	@Test
	public void deviceNetworkAndStorageFacts() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		assertEquals(80, a.GetBatteryLevel());
		// The level is scaled by scale: 30 of 60 gives 50.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
		settle();
		assertEquals(50, a.GetBatteryLevel());
		// Without mounted external storage, the root is the cache directory plus "/". Once storage
		// is mounted, it switches to the external cache directory.
		assertEquals(a.getCacheDir() + "/", a.getSdcardRootPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(a.getExternalCacheDir() + "/", a.getSdcardRootPath());
		network(a, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		// A mobile network with the LTE subtype reports "4G" and does not count as Wi-Fi.
		assertEquals("4G", a.CallPlatformFunc("GetNetWorkType", "", ""));
		assertFalse(a.isWifiConnected());
		network(a, -1, 0);
		// No active network gives the string "null", not a null reference, and counts as no
		// internet.
		assertEquals("null", a.CallPlatformFunc("GetNetWorkType", "", ""));
		assertFalse(a.isInternetConnected());
		ShadowBuild.setManufacturer("Xyz");
		ShadowBuild.setModel("Xyz 5");
		// The result is in upper case, with the manufacturer prefixed only when the model lacks
		// it: "Xyz 5" gives "XYZ 5", and "A1" gives "XYZ A1".
		assertEquals("XYZ 5", a.getDeviceModel());
		ShadowBuild.setModel("A1");
		assertEquals("XYZ A1", a.getDeviceModel());
		// Without READ_PHONE_STATE the answer is "PermissionDenied". After the grant it is the
		// telephony device id.
		assertEquals("PermissionDenied", a.getOsType());
		line("grant READ_PHONE_STATE");
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", a.getOsType());
		// A delta of 0 is passed because the width comes back as a floating-point number.
		assertEquals(320, a.getScreenWidth(), 0);
		assertTrue(a.getNumberOfCPUCores() > 0);
	}

	@Test
	public void clipboardKeepsCopiedText() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		// An empty clipboard returns null and shows a toast.
		assertNull(a.getTextFormClipBoard());
		assertEquals("剪貼板爲空", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// Called off the main thread, the read still returns null, but its toast is posted. It
		// appears only after settle runs the main looper, adding one to the count.
		assertNull(Executors.newSingleThreadExecutor().submit(a::getTextFormClipBoard).get()); // from a script's own thread
		settle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		a.copyToClipBoard("邀請碼 hello");
		settle();
		assertEquals("邀請碼 hello", a.getTextFormClipBoard());
	}

	@Test
	public void updateAlertBrowserLinkAndProgress() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		// The arguments are title, message, confirm label, later label and the link that
		// confirming opens.
		a.popUpdateAlertView("發現新版本", "請更新", "更新", "稍後", "http://update.example/app");
		settle();
		assertEquals("發現新版本", shadowOf(dialog()).getTitle());
		line("click 更新");
		// Confirming starts an activity for the link, recorded in GameConsole.started.
		assertEquals("http://update.example/app", GameConsole.started.get(0).getDataString());
		a.openLink("http://forum.example/");
		settle();
		assertEquals(Intent.ACTION_VIEW, GameConsole.started.get(1).getAction());
		a.OpenBowser("http://news.example/a");
		settle();
		// OpenBowser pushes a second activity whose content view holds a WebView. Back finishes
		// it, leaving the stack at one.
		WebView web = (WebView) ((ViewGroup) GameConsole.stack.get(1).get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://news.example/a", shadowOf(web).getLastLoadedUrl());
		line("back");
		assertEquals(1, GameConsole.stack.size());
		a.showProgress("loading");
		settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		a.closeProgress();
		// On the main thread, closeProgress hides the dialog at once. From another thread, show
		// and close are posted in order, so after settle the dialog ends hidden.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Thread script = new Thread(() -> { a.showProgress("loading"); a.closeProgress(); });
		script.start();
		script.join();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void illegalAppsAreReportedOnceEachAndBlockTheGame() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = "com.cheat.speedhack";
		ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
		s.process = "org.gg.hack:remote";
		// The same process appears twice, and services are matched through their process name.
		shadowOf(am).setProcesses(Arrays.asList(p, p));
		shadowOf(am).setServices(Arrays.asList(s));
		sent().clear();
		// An empty list, names not running, and the empty pieces between or after '#' all match
		// nothing and report nothing.
		assertFalse(a.isRunningIllegalApp(""));
		assertFalse(a.isRunningIllegalApp("com.other#gg.cheat"));
		assertFalse(a.isRunningIllegalApp("com.other##gg.cheat#"));
		assertTrue(sent().isEmpty());
		// CheckIllegalApp returns null. After settle, each running entry is reported once, in list
		// order, and the absent one is skipped. A non-cancelable dialog then stays up.
		assertNull(a.CallPlatformFunc("CheckIllegalApp", "speedhack#gg.hack#absent", ""));
		settle();
		assertEquals(Arrays.asList("GameMain.CatchIllegalApp(speedhack)", "GameMain.CatchIllegalApp(gg.hack)"), sent());
		assertTrue(dialog().isShowing());
		assertFalse(shadowOf(dialog()).isCancelable());
	}

	@Test
	public void getRequestReachesTheServer() throws Exception {
		LoopbackServer server = LoopbackServer.start();
		try {
			X3DGameActivity a = GameConsole.launch();
			a.DoGetRequest("http://game.example/ping?uid=7");
			// The request runs in the background, so the test polls up to 500 times 10 ms, which
			// is 5 s.
			for (int i = 0; i < 500 && server.requests("game.example").isEmpty(); i++)
				Thread.sleep(10);
			LoopbackServer.Request r = server.requests("game.example").get(0);
			// Method, path without the query, and the parsed uid are joined so one comparison
			// checks all three.
			assertEquals("GET /ping 7", r.method + " " + r.path + " " + r.params.get("uid"));
		} finally {
			server.stop();
		}
	}

	// RebootApplication ends the process right after it starts the game anew; this checks the start.
	@Test
	public void rebootStartsTheGameAnew() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		// Starting the game anew depends on the launch intent resolving to this activity.
		Intent i = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
		assertEquals(X3DGameActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void imageGoesToTheInstalledClient() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		// With the client package not installed, sharing starts nothing.
		a.CallPlatformFunc("WechatImageShare", "/sdcard/shot.jpg", "");
		settle();
		assertTrue(GameConsole.started.isEmpty());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wechat);
		a.CallPlatformFunc("WechatMomentsImageShare", "/sdcard/shot.jpg", "");
		settle();
		Intent i = GameConsole.started.get(0);
		// The share is an ACTION_SEND aimed at the client's package, with a file URI built from
		// the given path as its stream.
		assertEquals(Intent.ACTION_SEND + " com.tencent.mm file:///sdcard/shot.jpg",
				i.getAction() + " " + i.getPackage() + " " + i.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
