/*
 * Lets Unity get a picture from either the camera or a gallery picker and receive it as a JPEG
 * file name inside Unity3DHelper's SD-card cache folder. openCamera and openPhotoLibrary check
 * permissions, then start an activity for result on the UI thread with one of the two request
 * codes. onPickFinish handles that result and sends the file name, or an empty string, to
 * GameMain. The camera flow stores its target file in static fields that onPickFinish reads. init
 * must supply the Activity before either open method runs, and resizeJpegImage is a separate
 * utility.
 */
package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImagePickerHelper {
	/**
	 * Request codes that onPickFinish uses to tell the camera flow from the gallery flow.
	 */
	public static final int INTENT_TAKE_PICTURE = 1001;
	public static final int INTENT_GET_PHOTO = 1002;
	
	private static final String TAG = ImagePickerHelper.class.getName();
	/**
	 * Set inside openCamera's UI-thread runnable and cleared before it is posted, so a path left
	 * from an earlier capture is not reused.
	 */
	private static String sTempFilePath = null;
	private static String sTempFileName = null;
	private static Context sContext = null;
	
	/**
	 * True when at least one activity resolves the action with the default category.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
	
	public static void init(Context context) {
		sContext = context;
	}
	
	public static boolean openPhotoLibrary() {
		boolean result = false;
		// checking external storage permissions
		int ret = PermissionHelper.getPermissionStatus(sContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		if (ret == PackageManager.PERMISSION_GRANTED) {
			// READ_EXTERNAL_STORAGE exists from API 16 onward; ret then holds the read status, so
			// both permissions must be granted to continue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ret = PermissionHelper.getPermissionStatus(sContext, Manifest.permission.READ_EXTERNAL_STORAGE, true);
			}
		}
		if (ret == PackageManager.PERMISSION_GRANTED) {
			((Activity)sContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent getPhotoIntent = new Intent();
					getPhotoIntent.setType("image/*");
					getPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
					((Activity)sContext).startActivityForResult(getPhotoIntent, INTENT_GET_PHOTO);	
				}
			});
			// True means the picker was requested, not that an image was chosen.
			result = true;
		}
		
		return result; 
	}
	
	public static boolean openCamera() {
		boolean result = false;
		int ret = PermissionHelper.getPermissionStatus(sContext, Manifest.permission.CAMERA, true);
		// Returns false when the permission is denied, the device has no camera feature, or no
		// activity handles image capture.
		if (ret == PackageManager.PERMISSION_GRANTED) {
			if (((Activity)sContext).getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				sTempFilePath = null;
				sTempFileName = null;
				if (sContext != null && isIntentAvailable(sContext, MediaStore.ACTION_IMAGE_CAPTURE)) {
					((Activity)sContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Names use whole seconds, so two captures within the same second
							// share a name and the later one overwrites the earlier.
							long timestamp = System.currentTimeMillis() / 1000;
					        String tmp_file_name = String.format("imagepicker_%s.jpg", timestamp);
					        String tmp_file_path = Unity3DHelper.getSdcardCachePath() + File.separator + tmp_file_name;
					        Uri tmp_file_uri = Uri.fromFile(new File(tmp_file_path));
					        sTempFilePath = tmp_file_path;
					        sTempFileName = tmp_file_name;
					        Log.d("_____", "HELLO ->"+sTempFilePath+" "+sTempFileName);
					        // With EXTRA_OUTPUT set, the camera app writes the full image to this
					        // file instead of returning a thumbnail.
					        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmp_file_uri);
					        ((Activity)sContext).startActivityForResult(takePictureIntent, INTENT_TAKE_PICTURE);
						}
					});
					result = true;
				}
			}
		}
		
		return result;
	}
	
    public static void permissionCallback() {
    }
    
	/**
	 * Sends only the file name, not the full path. It sends an empty string on cancel, on an
	 * unknown request code and on any failure.
	 */
	public static void onPickFinish(int requestCode, int resultCode, Intent data) {
		String tmp_file_name = "";
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			if (requestCode == INTENT_TAKE_PICTURE) {
				if (sTempFilePath != null && sTempFileName != null) {
					File f = new File(sTempFilePath);
					// The camera's image is used in place; only its existence is checked.
					if (f.exists()) {
						tmp_file_name = sTempFileName;
					} else {
						Log.e(TAG, "file " + sTempFilePath + " does not exist");
					}
				} else {
					Log.e(TAG, "uri and file name is null");
				}
			} else if (requestCode == INTENT_GET_PHOTO) {
				Uri selectedImage = data.getData();
				try {
					InputStream inputstream = ((Activity)sContext).getContentResolver().openInputStream(selectedImage);
					try  {
					    // Decodes the whole image at full size; an OutOfMemoryError is caught and
					    // leaves bitmap null.
					    bitmap = BitmapFactory.decodeStream(inputstream);
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
					inputstream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					long timestamp = System.currentTimeMillis() / 1000;
			        tmp_file_name = String.format("imagepicker_%s.jpg", timestamp);
			        String tmp_file_path = Unity3DHelper.getSdcardCachePath() + File.separator + tmp_file_name;
			        Log.d("___", "HELLO -> onpickfinish ->"+tmp_file_path);
			        File tmp_file = new File(tmp_file_path);
			        try (BufferedOutputStream output_stream = 
								new BufferedOutputStream(new FileOutputStream(tmp_file))) {
						// Re-encodes the picked image as JPEG at quality 100, whatever its source
						// format.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output_stream);
						output_stream.flush();
					} catch (Exception e) {
						e.printStackTrace();
						// Clearing the name sends Unity an empty string instead of a partly
						// written file.
						tmp_file_name = "";
					}
				} else {
					Log.e(TAG, "onPickFinish bitmap is null!!!");
				}
			}
		} else {
			Log.e(TAG, "resultCode = " + resultCode);
		}
		Log.d("______", "HELLO ->"+tmp_file_name);
		UnityPlayer.UnitySendMessage("GameMain", "ImagePicker_OnPickFinish", tmp_file_name);
	}
	
	/**
	 * Scales the image to fit within newWidth by newHeight while keeping its aspect ratio, and
	 * never enlarges it. It returns false only when decoding or scaling fails; a failed write
	 * still returns true.
	 */
	static public boolean resizeJpegImage(String src_jpeg_file_path, String dest_jpeg_file_path, int newWidth, int newHeight, int quality) {
		boolean result = true;
		Bitmap bitmap = null;
		try  {
		    bitmap = BitmapFactory.decodeFile(src_jpeg_file_path);
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			result = false;
			Log.d("__", "HELLO -> bitmap is null");
		} else {
			int srcWidth = bitmap.getWidth();
	        int srcHeight = bitmap.getHeight();
	        int destWidth = newWidth;
	        int destHeight = newHeight;
	        if (srcWidth > newWidth || srcHeight > newHeight)
	        {
	            // Compares aspect ratios by cross-multiplying integers. For a 4000x3000 source in
	            // a 1024x1024 box, 4000*1024 > 3000*1024, so width limits: destHeight =
	            // 1024*3000/4000 = 768 and destWidth stays 1024.
	            if (srcWidth * newHeight > srcHeight * newWidth)
	            {
	                destHeight = newWidth * srcHeight / srcWidth;
	            }
	            else
	            {
	                // Integer division truncates, so the computed side can be up to one pixel
	                // short.
	                destWidth = newHeight * srcWidth / srcHeight;
	            }
	        }
	        else
	        {
	            //  src_width <= new_width && src_height <= new_height
	            destWidth = srcWidth;
	            destHeight = srcHeight;
	        }
	        // With filter false, scaling uses no bilinear filtering.
	        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
	        if (resizedBitmap == null) {
	        	result = false;
	        	Log.d("__", "HELLO -> resize bitmap is null");
	        } else {
	        	File tmp_file = new File(dest_jpeg_file_path);
				try (BufferedOutputStream output_stream = 
						new BufferedOutputStream(new FileOutputStream(tmp_file))) {
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output_stream);
					output_stream.flush();
				} catch (Exception e) {
					Log.d("__", "HELLO -> exception");
					e.printStackTrace();
				}
	        }
		}
		return result;
	}
}
