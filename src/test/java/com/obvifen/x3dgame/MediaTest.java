/*
 * Tests of photos, voice recording and location through X3DGameActivity, started with
 * GameConsole.launch. Permission answers and activity results go through GameConsole.line, and
 * settle runs the app before each check. Results are read from what the game sends to UnityPlayer,
 * from the files written, and from Robolectric's media player, recorder and location shadows.
 */
package com.obvifen.x3dgame;

import static com.obvifen.x3dgame.GameConsole.line;
import static com.obvifen.x3dgame.GameConsole.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Photos, voice recording and location, through the activity. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/** The text of the last UnitySendMessage to method. */
	static String last(String method) {
		// Scans every sent message and keeps the last match, or null when there is none.
		String found = null;
		for (String m : UnityPlayer.sentMessages)
			if (m.startsWith("GameMain." + method + "("))
				found = m.substring(method.length() + 10, m.length() - 1);
		return found;
	}

	static String size(String path) {
		Bitmap b = BitmapFactory.decodeFile(path);
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void photosFromCameraAndGalleryAreResizedAndSaved() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		String dir = a.getCacheDir().getPath(), cache = a.getSdcardRootPath();
		// The finish message names the photo relative to the folder given here.
		a.TakePhoto(dir + "/shots");
		line("result ok");
		assertTrue(new File(dir + "/shots", last("ImagePicker_OnPickFinish")).isFile());
		a.TakePhoto(dir + "/shots");
		line("result cancel");
		// A cancelled pick is reported with an empty name.
		assertEquals("", last("ImagePicker_OnPickFinish"));
		// No lib activity may stay open after a result.
		assertEquals(1, GameConsole.stack.size());

		// The number of started activities before openCamera, so any new start shows up.
		int n = GameConsole.started.size();
		a.openCamera();
		settle();
		assertEquals(n, GameConsole.started.size()); // no camera without the permission
		line("grant CAMERA");
		a.openCamera();
		line("result ok");
		// openCamera's result is named relative to getSdcardRootPath; 640x480 is
		// GameConsole.photo's size, kept as is.
		assertEquals("640x480", size(cache + last("ImagePicker_OnPickFinish")));

		line("grant WRITE_EXTERNAL_STORAGE");
		line("grant READ_EXTERNAL_STORAGE");
		a.openPhotoLibrary();
		File picked = GameConsole.photo(dir + "/picked.jpg", 800, 600);
		line("result ok " + picked);
		assertEquals("800x600", size(cache + last("ImagePicker_OnPickFinish")));

		// 800x600 into a 400x400 box keeps the aspect: scale 0.5 gives 400x300.
		assertTrue(a.resizeJpegImage(picked.getPath(), dir + "/small.jpg", 400, 400, 80));
		assertEquals("400x300", size(dir + "/small.jpg"));
		// Height is the limit here: 300/600 is 0.5, again giving 400x300.
		assertTrue(a.resizeJpegImage(picked.getPath(), dir + "/tall.jpg", 1000, 300, 80));
		assertEquals("400x300", size(dir + "/tall.jpg"));
		// A box larger than the picture leaves it at 800x600, not enlarged.
		assertTrue(a.resizeJpegImage(picked.getPath(), dir + "/same.jpg", 1000, 1000, 80));
		assertEquals("800x600", size(dir + "/same.jpg"));

		a.updatePhoto(dir + "/small.jpg");
		settle();
		assertEquals("截圖已保存到相冊中", ShadowToast.getTextOfLatestToast());
		assertEquals("400x300", size(GameConsole.Gallery.rows.get(0).getPath()));
		// Saving to the gallery moves the picture: the source file is gone.
		assertFalse(new File(dir + "/small.jpg").exists());
		int toasts = ShadowToast.shownToastCount();
		// A gallery whose insert fails must end without the saved toast.
		Robolectric.setupContentProvider(FullGallery.class, "media");
		a.updatePhoto(picked.getPath());
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** A gallery that takes no more pictures (its storage is full). */
	public static class FullGallery extends GameConsole.Gallery {
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	/** The device's recorder stopped before any sound arrived: stop fails. */
	@Implements(MediaRecorder.class)
	public static class EarlyStop extends ShadowMediaRecorder {
		/**
		 * Counts release calls; the test resets it before recording.
		 */
		static int released;

		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed");
		}

		@Implementation
		protected void release() {
			released++;
			super.release();
		}
	}

	@Test
	public void recordsAndPlaysVoice() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		String dir = a.getCacheDir().getPath();
		a.startRecord(dir);
		a.stopRecord();
		settle();
		// Without RECORD_AUDIO nothing is recorded, so no finish message is sent.
		assertNull(last("SoundRecorderHelper_OnRecordFinish"));
		line("grant RECORD_AUDIO");
		a.startRecord(dir);
		settle();
		assertTrue(new File(dir + "/record/local").isDirectory());
		a.stopRecord();
		settle();
		String[] finished = last("SoundRecorderHelper_OnRecordFinish").split("@");
		assertTrue(finished[0].matches("record_android_\\d+\\.amr") && finished[1].matches("\\d+"));

		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects player shadows in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A 2000 ms media entry lets the player prepare that file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/record/local/" + finished[0]),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		a.playRecord(finished[0], dir + "/record/local");
		settle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Playing the same record again must end the first player.
		a.playRecord(finished[0], dir + "/record/local");
		settle();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// endRecord ends the second player.
		a.endRecord();
		settle();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	@Config(shadows = EarlyStop.class)
	public void aRecordingStoppedAtOnceIsReleased() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		line("grant RECORD_AUDIO");
		EarlyStop.released = 0;
		a.startRecord(a.getCacheDir().getPath());
		a.stopRecord();
		settle();
		// The recorder is released exactly once even though stop threw.
		assertEquals(1, EarlyStop.released);
	}

	@Test
	public void locationIsUnsetWithoutAFixAndDistanceIsComputed() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		a.startUpdatingLocation();
		// Without the location permission, latitude and longitude stay 0.
		assertEquals(0, a.getLatitude(), 0);
		assertEquals(0, a.getLongitude(), 0);
		line("grant ACCESS_FINE_LOCATION");
		a.startUpdatingLocation();
		settle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.03);
		fix.setLongitude(121.56);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		assertEquals(25.03, a.getLatitude(), 0);
		assertEquals(121.56, a.getLongitude(), 0);
		assertTrue(a.isPendingUpdate());
		// One degree of latitude at the equator is about 110574 m, within 1 m.
		assertEquals(110574, a.calcGPSDistance(0, 0, 1, 0), 1);
		assertEquals(0, a.calcGPSDistance(25.03f, 121.56f, 25.03f, 121.56f), 0);
	}
}
