/*
 * The photo's file is chosen before the camera starts and kept in a field, because the camera's
 * result intent is never read. onActivityResult decides success from the result code and whether
 * the file exists.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Takes one photo with the camera into the directory given as the extra "type" and reports its
 * file name to Unity ("" when cancelled or failed), then finishes.
 */
public class ImagePicker extends Activity {
	private static final String TAG = ImagePicker.class.getName();
	private static final int INTENT_TAKE_PICTURE = 1;
	private File mPhotoFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(getIntent().getStringExtra("type"));
		dir.mkdirs();
		// The file is named after the seconds since the epoch, as imagepicker_<seconds>.jpg.
		long timestamp = System.currentTimeMillis() / 1000;
		mPhotoFile = new File(dir, String.format("imagepicker_%s.jpg", timestamp));
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
		try {
			startActivityForResult(takePictureIntent, INTENT_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no camera app");
			// Calling the result handler directly means that a device without a camera app still
			// answers Unity with an empty name and then finishes.
			onActivityResult(INTENT_TAKE_PICTURE, RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String name = "";
		// Both conditions must hold: RESULT_OK alone is not taken as proof that the camera wrote
		// the file.
		if (resultCode == RESULT_OK && mPhotoFile.exists()) {
			name = mPhotoFile.getName();
		} else {
			Log.e(TAG, "resultCode = " + resultCode + ", " + mPhotoFile + " exists: " + mPhotoFile.exists());
		}
		UnityPlayer.UnitySendMessage("GameMain", "ImagePicker_OnPickFinish", name);
		finish();
	}
}
