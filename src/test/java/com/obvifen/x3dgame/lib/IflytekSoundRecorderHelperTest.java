/*
 * Tests of IflytekSoundRecorderHelper as the activity uses it. SpeechRecognizer.hear sets the text
 * the next session is recognized as, and say() runs one VoiceStart/VoiceStop session, returning
 * the last message sent. With a path set, the audio is kept as PCM and encoded to a numbered AMR
 * file, and the finish message carries file@seconds@text. Without a path, the WXVoiceHelper
 * messages carry only the text. The tests also check how partial results are merged by sn and how
 * bad JSON is parsed.
 */
package com.obvifen.x3dgame.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Voice recognition as the activity calls it, and the rules the voice result rests on. */
@RunWith(RobolectricTestRunner.class)
public class IflytekSoundRecorderHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The helper's state is static and the path is taken once per process: start each test unset.
		for (String name : new String[] { "pathName", "mIsRecord", "mClipCount" }) {
			Field f = IflytekSoundRecorderHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			// Booleans are reset to false, ints to 0 and anything else to null, matching the three
			// fields named above.
			f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? (Object) 0 : null);
		}
		host.AmrEncoder.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IflytekSoundRecorderHelper.init(activity);
		// Cleared so that each test sees only the messages its own sessions send.
		UnityPlayer.sentMessages.clear();
	}

	private String say(String heard) {
		SpeechRecognizer.hear(heard);
		IflytekSoundRecorderHelper.VoiceStart();
		IflytekSoundRecorderHelper.VoiceStop();
		// The finish report is the last message a session sends.
		return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
	}

	@Test
	public void voiceIsRecordedRecognizedAndReported() throws Exception {
		File dir = tmp.getRoot();
		IflytekSoundRecorderHelper.SetPath(dir.getPath());
		// This second path is ignored because the path is taken once, so files still land under
		// dir.
		IflytekSoundRecorderHelper.SetPath(tmp.newFolder("other").getPath());
		// "file@seconds@text"; the seconds are the wall clock's.
		String finish = say("hello big world");
		// The first session's file is numbered 0.
		assertTrue(finish, finish.matches("GameMain.IflytekVoiceHelper_OnVoiceFinish\\(record_android_0.amr@\\d+@hello big world\\)"));
		// Volume changes are reported during the session too; 7 is the level sent here.
		assertTrue(UnityPlayer.sentMessages.contains("GameMain.IflytekVoiceHelper_OnVolumeChange(7)"));
		assertEquals("hello big world", IflytekSoundRecorderHelper.YourSaid);
		File local = new File(dir, "record/local");
		// At least 15 characters of 200 ms at 8000 Hz, 16-bit.
		long pcm = new File(local, "record_android.pcm").length();
		// 200 ms at 8000 Hz is 1600 samples, at 2 bytes each, so 15 of them make 48000 bytes.
		assertTrue(pcm >= 15 * 1600 * 2);
		byte[] amr = Files.readAllBytes(new File(local, "record_android_0.amr").toPath());
		// The header, then one frame per 20 ms of PCM.
		assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
		// 20 ms of 16-bit PCM is 320 bytes, and each begun block adds one byte after the 6-byte
		// header: 48000 bytes give 6 + 150 = 156.
		assertEquals(6 + (pcm + 319) / 320, amr.length);

		// A cancelled session reports nothing; the next one is numbered on.
		UnityPlayer.sentMessages.clear();
		IflytekSoundRecorderHelper.VoiceStart();
		IflytekSoundRecorderHelper.VoiceCancel();
		// A cancelled session sends no finish, yet its number is used up, so the next file is _1.
		IflytekSoundRecorderHelper.VoiceStop();
		assertTrue(UnityPlayer.sentMessages.isEmpty());
		assertTrue(say(null).matches("GameMain.IflytekVoiceHelper_OnVoiceFinish\\(record_android_1.amr@\\d+@\\)"));
		// The null-heard session's PCM holds only zero bytes.
		for (byte b : Files.readAllBytes(new File(local, "record_android.pcm").toPath())) {
			assertEquals(0, b);
		}
	}

	@Test
	public void withoutPathTheWeChatMessagesCarryTheTextAndErrorsAreReported() throws Exception {
		// Without a path the finish carries only the text, and an empty result sends empty
		// parentheses.
		assertEquals("GameMain.WXVoiceHelper_OnVoiceFinish(你好)", say("你好"));
		assertTrue(UnityPlayer.sentMessages.contains("GameMain.WXVoiceHelper_OnVolumeChange(7)"));
		assertEquals("GameMain.WXVoiceHelper_OnVoiceFinish()", say(""));

		// No app id: the session fails, "" without a path, "error" with one.
		SpeechUtility.createUtility(activity, "appid=");
		assertEquals("GameMain.WXVoiceHelper_OnVoiceFinish()", say("lost"));
		IflytekSoundRecorderHelper.SetPath(tmp.getRoot().getPath());
		UnityPlayer.sentMessages.clear();
		// With a path, the failure reports "error" exactly once and leaves no AMR file behind.
		assertEquals("GameMain.IflytekVoiceHelper_OnVoiceFinish(error)", say("lost"));
		assertEquals(1, UnityPlayer.sentMessages.stream().filter(m -> m.contains("Finish")).count());
		assertFalse(new File(tmp.getRoot(), "record/local/record_android_0.amr").exists());
	}

	@Test
	public void partialResultsJoinBySnAndBadJsonKeepsTheWordsRead() {
		IflytekSoundRecorderHelper.mIatResults.clear();
		// Words within a result are joined: sn 1 gives "ab", and sn 2 is appended to make "abc".
		assertEquals("ab", IflytekSoundRecorderHelper.GetResult(result(1, "a", "b")));
		assertEquals("abc", IflytekSoundRecorderHelper.GetResult(result(2, "c")));
		// A repeated sn replaces its text in place.
		assertEquals("xc", IflytekSoundRecorderHelper.GetResult(result(1, "x")));
		// Parsing stops at the entry whose cw is empty, keeping the "x" already read and dropping
		// "z". Only the first candidate of each entry counts, so "y" is never taken.
		assertEquals("x", IflytekSoundRecorderHelper.parseIatResult(
				"{\"ws\":[{\"cw\":[{\"w\":\"x\"},{\"w\":\"y\"}]},{\"cw\":[]},{\"cw\":[{\"w\":\"z\"}]}]}"));
		// Text that is not JSON yields "".
		assertEquals("", IflytekSoundRecorderHelper.parseIatResult("not json"));
		// A new session starts from nothing.
		assertEquals("GameMain.WXVoiceHelper_OnVoiceFinish(new)", say("new"));
	}

	private static RecognizerResult result(int sn, String... words) {
		StringBuilder ws = new StringBuilder();
		for (String w : words) {
			// Each word becomes one ws entry holding a single cw candidate, with commas between
			// entries.
			ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(w).append("\"}]}");
		}
		// ls false marks the result as not the session's last.
		return new RecognizerResult("{\"sn\":" + sn + ",\"ls\":false,\"ws\":[" + ws + "]}");
	}
}
