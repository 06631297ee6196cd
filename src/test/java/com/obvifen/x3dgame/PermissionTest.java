/*
 * Tests of the runtime permissions asked at launch and on demand, and of the PermissionHelper
 * preferences that decide the asking. Dialogs are read from ShadowDialog, and answers go through
 * GameConsole.line's click, grant and deny. Each test checks dialog texts, which permission was
 * requested last and the stored preferences.
 */
package com.obvifen.x3dgame;

import static com.obvifen.x3dgame.GameConsole.line;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;

import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The runtime permissions the game asks for, and the preferences that rule the asking. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	final Application app = RuntimeEnvironment.getApplication();

	static String shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Throws when there is no dialog at all, so a check for none reads ShadowDialog directly.
		return d.isShowing() ? shadowOf((AlertDialog) d).getTitle() + "|" + shadowOf((AlertDialog) d).getMessage() : null;
	}

	String pref(String key) {
		return PermissionHelper.readPreferences(app, key);
	}

	static String requested(X3DGameActivity a) {
		// The first permission of the activity's last request.
		return shadowOf(a).getLastRequestedPermission().requestedPermissions[0];
	}

	@Test
	public void startAsksForEachPermissionAfterTheLast() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		assertEquals("存儲權限|遊戲需要存儲權限來保存遊戲資源、截圖和語音。", shown());
		line("click 確認");
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, requested(a));
		// The grant also grants read storage, so no request for it follows.
		line("grant");
		// reading storage follows without a word; the camera comes next
		assertEquals("相機權限|遊戲需要相機權限來拍攝照片作為頭像。", shown());
		line("click 確認");
		line("grant");
		assertEquals(Manifest.permission.CAMERA, requested(a));
		line("click 確認");
		line("grant");
		assertEquals(Manifest.permission.RECORD_AUDIO, requested(a));
		assertNull(shown());
		// After the whole round, count_items is 3, and the camera and read storage keys hold NO.
		assertEquals("3", pref("count_items"));
		assertEquals("NO", pref("permission.CAMERA"));
		assertEquals("NO", pref("permission.READ_EXTERNAL_STORAGE"));
	}

	@Test
	public void launchesCountDownAndTheSwitchEndsTheAsking() throws Exception {
		// A count of 1 is lowered to 0 by the launch, and the asking still happens.
		PermissionHelper.writePreferences(app, "count_items", "1");
		GameConsole.launch();
		assertEquals("0", pref("count_items"));
		assertNotNull(shown());
		// all_items NO stops all asking at launch.
		PermissionHelper.writePreferences(app, "all_items", "NO");
		GameConsole.launch();
		assertNull(ShadowDialog.getLatestDialog());
		PermissionHelper.writePreferences(app, "all_items", "YES");
		PermissionHelper.writePreferences(app, "permission.WRITE_EXTERNAL_STORAGE", "NO");
		X3DGameActivity a = GameConsole.launch();
		assertEquals("相機權限", shown().split("\\|")[0]); // a key set to NO is not asked again
		line("click 確認");
		assertEquals(Manifest.permission.CAMERA, requested(a));
	}

	@Test
	public void deniedInTheBatchOffersSettingsAndNeverAgainOnlyAfterTheCountdown() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		line("click 確認");
		line("deny");
		assertEquals("權限被拒絕|部分權限已被拒絕，遊戲功能可能受限。請前往設定開啟權限。", shown());
		// Right after a batch denial, no never-again button is offered.
		assertNull(GameConsole.walk(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不再提示", new StringBuilder()));
		line("click 前往設定");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, GameConsole.started.get(GameConsole.started.size() - 1).getAction());
		assertTrue(ChoiceDialog.resumeFromChoiceDialog);
		line("pause");
		// Returning from the settings clears the flag and starts the asking again from storage.
		line("resume"); // back from the settings: asked again
		assertFalse(ChoiceDialog.resumeFromChoiceDialog);
		assertEquals("存儲權限", shown().split("\\|")[0]);

		// With the countdown at 0, the never-again button can appear.
		PermissionHelper.writePreferences(app, "count_items", "0");
		GameConsole.launch();
		line("click 確認");
		// While the rationale should still be shown, a denial asks again with the denied texts.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		line("deny"); // the player may still be asked: asked again with the denied texts
		assertEquals("權限被拒絕|遊戲需要此權限才能正常運行，請允許。", shown());
		line("click 確認");
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		line("deny");
		// Never again followed by cancel stores all_items NO.
		line("click 不再提示");
		line("click 取消");
		assertEquals("NO", pref("all_items"));
	}

	@Test
	public void aSingleDeniedPermissionOffersSettingsAndCanBeSilenced() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		a.openCamera();
		// An empty line only settles, letting the camera request's dialog appear.
		line("");
		assertEquals("相機權限|遊戲需要相機權限來拍攝照片作為頭像。", shown());
		line("click 確認");
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		line("deny");
		assertEquals("權限被拒絕|相機權限已被拒絕，無法拍照。請前往設定開啟相機權限。", shown());
		// For a single permission, never again stores NO under that permission's own key.
		line("click 不再提示");
		line("click 取消");
		assertEquals("NO", pref("permission.CAMERA"));
	}
}
