/*
 * Hosts the Unity game on Android and is the object the game script calls into. Most public
 * methods pass straight through to static helper classes: the platform SDK, images, voice
 * recording, location, device and network info, notifications and the soft keyboard. onCreate
 * initialises those helpers with this activity, starts and binds the push service, and registers a
 * battery receiver. It also registers named string functions that CallPlatformFunc later
 * dispatches by key. Lifecycle callbacks notify the Unity object "GameMain" through
 * UnitySendMessage and then PlatformHelper. Methods that show UI compare the current thread with
 * the one captured in onCreate and post through runOnUiThread when called from elsewhere.
 */
package com.obvifen.x3dgame;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obvifen.platform.PlatformSdk;
import com.obvifen.x3dgame.lib.BatteryReceiver;
import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.DoNetRequest;
import com.obvifen.x3dgame.lib.IflytekSoundRecorderHelper;
import com.obvifen.x3dgame.lib.ImagePicker;
import com.obvifen.x3dgame.lib.ImagePickerHelper;
import com.obvifen.x3dgame.lib.LocationHelper;
import com.obvifen.x3dgame.lib.NotificationHelper;
import com.obvifen.x3dgame.lib.PermissionCallback;
import com.obvifen.x3dgame.lib.PermissionHelper;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterface;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.obvifen.x3dgame.lib.ShareHelper;
import com.obvifen.x3dgame.lib.SoundRecorderHelper;
import com.obvifen.x3dgame.lib.Unity3DHelper;
import com.obvifen.x3dgame.lib.WebViewHelper;
import com.obvifen.x3dgame.lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class X3DGameActivity extends UnityPlayerActivity {
	private Context mContext = null;
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy nulls it after
	 * unregistering, so a second onDestroy does not unregister the same receiver again.
	 */
	private static BatteryReceiver batteryReceiver = null;
	private static String TAG = "x3dgame";
	/**
	 * The thread onCreate ran on, which isInUIThread compares against; it stays null until
	 * onCreate has run.
	 */
	private Thread m_uiThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		mContext = this;
		// Captured before any helper or registered function can call isInUIThread, which needs it
		// to choose between running a dialog inline and posting it.
		m_uiThread = Thread.currentThread();

		// Each helper receives this activity before the game script can reach the forwarding
		// methods below, which call those helpers statically.
		ImagePickerHelper.init(this);
		Unity3DHelper.init(this);
		SoundRecorderHelper.init(this);
		LocationHelper.init(this);
		DoNetRequest.init(this);
		IflytekSoundRecorderHelper.init(this);
		ShareHelper.Init(this);
		ShareHelper.InitJShare(getApplication());
		qdKeyBoardHelper.getInstance().init(mContext);
		PlatformHelper.init(new PlatformSdk(this), this);

		final X3DGameActivity activity = this;
		// runOnUiThread runs the action at once when the caller is already on the UI thread, as
		// onCreate is, so permissions are initialised during creation; onResume repeats the same
		// call after a return from ChoiceDialog.
		this.runOnUiThread(new Runnable() {
			public void run() {
				PermissionHelper.init(activity);
			}
		});

		// 启动推送
		Intent i = new Intent(this, PushService.class);
		// The same intent is both started and bound, so the service keeps running after the
		// binding ends; the extra carries this class's package name.
		i.putExtra("Name", X3DGameActivity.class.getPackage().getName());
		startService(i);
		// The connection hands the binder to NotificationHelper on connect and passes null on
		// disconnect, so NotificationHelper never keeps a binder for a dead service.
		mPushServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				NotificationHelper.setNotificationService(name, null);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				NotificationHelper.setNotificationService(name, service);
				NotificationHelper.setForgroundProcName("com.obvifen.x3dgame");
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not yet running when the binding is made.
		bindService(i, mPushServiceConnection, Context.BIND_AUTO_CREATE);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state as soon as it is registered, not only on the next change.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		//Add Receiver
		registerReceiver(batteryReceiver, intentFilter);


		// Initialised before the functions are registered; exitDialog later reads
		// PlatformInterfaceDelegation.exit_flag to decide who handles quitting.
		PlatformInterfaceDelegation.Init(this);
		// Each registration maps a key to a handler that CallPlatformFunc looks up later; these
		// handlers ignore the callback argument and return their answer synchronously as a string.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNetWorkType",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return Unity3DHelper.GetNetWorkType();
					}
				});
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						// Answers the versionName from the package info, or null when it is
						// missing or the package lookup throws.
						PackageManager pm = mContext.getPackageManager();
						try {
							PackageInfo packInfo = pm.getPackageInfo(
									mContext.getPackageName(), 0);
							String versionName = packInfo.versionName;
							if (versionName != null) {
								return versionName;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						return null;
					}
				});

		// SetLight and ResetLight are registered as handlers that do nothing and answer null,
		// matching the empty brightness methods further down.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLight",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return null;
					}
				});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("ResetLight",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return null;
					}
				});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetPlatformId",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return PlatformHelper.getPlatformAppId();
					}
				});

		// GetDitchId and GetChanelId both answer PlatformHelper.getChannelId(), so a script can
		// ask under either key and get the same value.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetDitchId",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return PlatformHelper.getChannelId();
					}
				});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetChanelId",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return PlatformHelper.getChannelId();
					}
				});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetInputMethod",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {

						// DEFAULT_INPUT_METHOD holds a component string of the form
						// "package/class"; taking the text before the first "/" answers the
						// package, e.g. "com.example.ime/.ImeService" gives "com.example.ime".
						String inputMethodId = Settings.Secure.getString(mContext.getContentResolver(),
								Settings.Secure.DEFAULT_INPUT_METHOD);
						return inputMethodId.substring(0,inputMethodId.indexOf("/"));
					}
				});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetInputMethod",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {

						// Stores the raw data string on the keyboard helper singleton without
						// parsing it, and always answers "yes".
						qdKeyBoardHelper.getInstance().inputmethod_list = data;
						return "yes";
					}
				});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckIllegalApp",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {

						// data is a "#"-separated list of names; when any of them matches, the
						// blocking dialog is shown on the UI thread. The handler answers null
						// whether or not a match was found.
						boolean hasIllegalApp = isRunningIllegalApp(data);
						if (hasIllegalApp) {
							if (isInUIThread()) {
								FindIllegalAppHandler.run();
							}
							else {
								runOnUiThread(FindIllegalAppHandler);
							}
						}
						return null;
					}
				});

		// The key keeps the spelling "SetDefaultLigt"; the handler does nothing and answers "yes".
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetDefaultLigt",
				new PlatformInterface() {
					@Override
					public String PlatformFunc(String data, String callback) {
						return "yes";
					}
				});

	}

	/**
	 * Answers false for every thread when called before onCreate, because m_uiThread is still null
	 * then.
	 */
	public boolean isInUIThread() {
		return m_uiThread == Thread.currentThread();
	}

	/**
	 * Answers the device id from Unity3DHelper, whatever the method name says.
	 */
	public String getOsType() {
		return Unity3DHelper.getDeviceId();

	}

	public String getDeviceModel() {
		return Unity3DHelper.getDeviceModelWithManu();
	}

	public void DoGetRequest(String url){
		Log.e("x3dgame", "DoGetRequest url = "+url);
		DoNetRequest.DoGetRequest(url);
	}

	public void OpenLogin(){
		PlatformHelper.openLogin();
	}

	public void OpenYYBLogin(int type){
		PlatformHelper.openYYBLogin(type);
	}

	public void Logout(String username){
		PlatformHelper.logout(username);
	}

	public void SendStatistic(int type, String msg) {
		PlatformHelper.sendSDKStatistic(type, msg);
	}

	public void OpenUserPanel(){
		PlatformHelper.openUserPanel();
	}

	public void OpenPay(int chargeId,int amount,int price,int pid,int sid,int rid,
						String platformUserId,String platformUserName,String serverName,String moneyName,float exchange, String roleName,String extra,String ext1,String ext2,String ext3){
		PlatformHelper.openPay(chargeId,amount,price,pid,sid,rid,platformUserId,platformUserName,serverName,moneyName,exchange,roleName,extra,ext1,ext2,ext3);
	}



	public void setUserInfo(int pid,int sid,int rid,String platformUserId,String platformUserName,String serverName, String roleName,int roleLevel,String extraInfo){
		PlatformHelper.setUserInfo(pid,sid,rid,platformUserId,platformUserName,serverName,roleName,roleLevel,extraInfo);
	}

	public String getChannelId(){
		return PlatformHelper.getChannelId();
	}



	/**
	 * The launch intent is started before System.exit ends this process, so the game comes back
	 * from its launcher activity in a new process.
	 */
	public void RebootApplication(){
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		System.exit(0);
	}

	/**
	 * Confirm-to-quit dialog. The positive button sends QuitGame to GameMain and then ends the
	 * process; the negative button only dismisses the dialog.
	 */
	private Runnable exitDialogHandler = new Runnable() {
		@Override
		public void run() {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("是否確認退出遊戲？");
			builder.setTitle("提示");
			builder.setPositiveButton("確認",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Log.e(TAG, "GameMain -- > QuitGame");
							UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
							System.exit(0);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	};

	/**
	 * There are three exit paths. If the platform SDK has its own exit, its quit flow runs and
	 * only tells GameMain to quit, with no System.exit here. Otherwise, if exit_flag is set, the
	 * script's "exit_game" function handles it. Otherwise the native confirm dialog is shown on
	 * the UI thread.
	 */
	public void exitDialog(){
		Log.d("Jave diaoyong", "exitdialog");
		if(PlatformHelper.isSdkExit()){
			PlatformHelper.doSdkQuit(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
				}
			});
		}
		else{
			if(PlatformInterfaceDelegation.exit_flag){
				PlatformInterfaceManager.Instance().CallScriptFunc("exit_game","");
			}
			else{
				if (isInUIThread()) {
					exitDialogHandler.run();
				} else {
					runOnUiThread(exitDialogHandler);
				}
			}
		}
	}

	public void scheduleNotification(int idx, int fireInMinutes, String alertTitle, String alertBody, int minuteInterval) {
		NotificationHelper.scheduleNotification(idx, fireInMinutes, alertTitle, alertBody, minuteInterval);
	}

	public void unscheduleNotification(int idx) {
		NotificationHelper.unscheduleNotification(idx);
	}

	public void unscheduleAllNotifications() {
		NotificationHelper.unscheduleAllNotifications();
	}

	public void readyForNotificationService() {
		NotificationHelper.readyForNotificationService();
	}

	/**
	 * Starts the ImagePicker activity with the given path in the "type" extra; the result goes to
	 * that activity, not to onActivityResult here.
	 */
	public void TakePhoto(String toPath) {// 拍照

		Log.e(TAG, "takePhoto begin and type = " + toPath);
		Intent intent = new Intent(mContext, ImagePicker.class);
		intent.putExtra("type", toPath);
		startActivity(intent);
	}
	public void openPhotoLibrary(){
		Log.d("_________", "HELLO -> openPhotoLibrary");
		ImagePickerHelper.openPhotoLibrary();
	}
	public void openCamera(){
		Log.d("_________", "HELLO -> openCamera");
		ImagePickerHelper.openCamera();
	}
	public boolean resizeJpegImage(String src_jpeg_file_path, String dest_jpeg_file_path, int newWidth, int maxHeight, int maxSize){
		Log.d("_________", "HELLO -> resizeJpegImage");
		Log.d("____", "HELLO ->" + src_jpeg_file_path + "   "+dest_jpeg_file_path);
		return ImagePickerHelper.resizeJpegImage(
				src_jpeg_file_path,  dest_jpeg_file_path,  newWidth,  maxHeight,  maxSize);
	}

	public void VoiceSetPath(String path){
		IflytekSoundRecorderHelper.SetPath(path);
	}
	public void VoiceStart (){
		IflytekSoundRecorderHelper.VoiceStart();
	}
	public void VoiceStop (){
		IflytekSoundRecorderHelper.VoiceStop();
	}
	public void VoiceCancel (){
		IflytekSoundRecorderHelper.VoiceCancel();
	}
	public void startRecord(String path){
		SoundRecorderHelper.startRecord(path);
	}
	public void stopRecord(){
		SoundRecorderHelper.stopRecord();
	}
	public void playRecord(String path,String data){
		SoundRecorderHelper.playRecord(path,data);
	}
	public void endRecord(){
		SoundRecorderHelper.endRecord();
	}

	//亮度调节
	public void SetLight(int rate) {
	}
	public void SetDefaultLigt(int low, int defaultl) {
	}
	public void ResetLight() {
	}
	/**
	 * Brightness control is disabled: the setters around here are empty and this always answers
	 * the fixed value 200.
	 */
	public int getSystemBrightness(){
		return 200;
	}
	public void setBrightnesss(int brightness) {
	}
	public static void saveBrightness(ContentResolver resolver, int brightness) {
	}

	// 位置
	public void startUpdatingLocation(){
		LocationHelper.startUpdatingLocation();
	}
	public void stopUpdatingLocation(){
		LocationHelper.stopUpdatingLocation();
	}
	public double getLatitude(){
		return LocationHelper.getLatitude();
	}
	public double getLongitude(){
		return LocationHelper.getLongitude();
	}
	public boolean isPendingUpdate(){
		return LocationHelper.isPendingUpdate();
	}
	public void setPendingUpdate(boolean isPending){
		LocationHelper.setPendingUpdate(isPending);
	}
	public double calcGPSDistance(float lat1,float lng1,float lat2,float lng2){
		return LocationHelper.calcGPSDistance(lat1,lng1,lat2,lng2);
	}
	
	/**
	 * Both image request codes are sent to ImagePickerHelper, which completes the photo flow;
	 * every other request code goes to PlatformHelper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case ImagePickerHelper.INTENT_TAKE_PICTURE:
			case ImagePickerHelper.INTENT_GET_PHOTO:
				Log.d(String.valueOf(requestCode) + " " +  String.valueOf(resultCode), ">>>>> onActivityResult");
				ImagePickerHelper.onPickFinish(requestCode, resultCode, intent);
				break;
			default:
				PlatformHelper.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private ContentObserver BrightnessMode = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	};

	public void setScrennManualMode() {
	}

	// 硬件信息  begin
	public int getNumberOfCPUCores() {
		return Unity3DHelper.getNumberOfCPUCores();
	}

	public int getCPUMaxFreqKHz() {
		return Unity3DHelper.getCPUMaxFreqKHz();
	}
	
	public long getNativeHeapAllocateSize() {
		return Unity3DHelper.getNativeHeapAllocateSize();
	}
	
	public long getNativeHeapSize() {
		return Unity3DHelper.getNativeHeapSize();
	}
	
	public long getNativeHeapFreeSize() {
		return Unity3DHelper.getNativeHeapFreeSize();
	}
	
	public String getSdcardRootPath() {
		return Unity3DHelper.getSdcardRootPath();
	}

	/**
	 * 从Assets读取文件流
	 */
	public byte[] readBytesFromAssets(String fileName) {
		return Unity3DHelper.readBytesFromAssets(fileName);
	}

	public long getSDCardAvailaleSize() {
		return Unity3DHelper.getSDCardAvailaleSize();
	}
	
	public boolean checkSDCardUsable() {
		return Unity3DHelper.checkSDCardUsable();
	}

	public long getVailMemory() {
		return Unity3DHelper.getVailMemory();
	}

	public boolean exportResourceFile2OtherPath(String sourceFileName, String desFileName, boolean overwrite){
		return Unity3DHelper.exportResourceFile2OtherPath(sourceFileName, desFileName, overwrite);
	}

	public boolean exportResourceFile(String assetsFileName, boolean isOverride) {
		return Unity3DHelper.exportResourceFile(assetsFileName, isOverride);
	}
	
	public boolean exportResourceDirectory(String assetsDirectoryName, boolean isOverride){
		return Unity3DHelper.exportResourceDirectory(assetsDirectoryName, isOverride);
	}

	public float getScreenWidth() {
		return Unity3DHelper.getScreenWidth();
	}

	public float getScreenHeight() {
		return  Unity3DHelper.getScreenHeight();
	}
	
	public float getScreenMetricsWidth(){
		return  Unity3DHelper.getScreenMetricsWidth();
	}
	
	public float getScreenMetricsHeight(){
		return  Unity3DHelper.getScreenMetricsHeight();
	}

	public float getScreenInches() {
		return Unity3DHelper.getScreenInches();
	}

	public int getDPI() {
		return Unity3DHelper.getDPI();
	}

	public String getLocalIpAddress() {
		return Unity3DHelper.getLocalIpAddress();
	}

	public String getMacAddress() {
		return Unity3DHelper.getMacAddress();
	}
	public void openLink(String url){
		Unity3DHelper.openLink(url);
	}
	// 硬件信息  end

	public boolean isWifiConnected() {
		return Unity3DHelper.isWifiConnected();
	}

	public boolean is3GConnected() {
		return Unity3DHelper.is3GConnected();
	}
	
	public boolean is2GConnected() {
		return Unity3DHelper.is2GConnected();
	}
	
	public boolean is4GConnected() {
		return Unity3DHelper.is4GConnected();
	}

	public boolean isInternetConnected() {
		return Unity3DHelper.isInternetConnected();
	}

	public String getSdkVersion(){
		return Unity3DHelper.getSdkVersion();
	}

	public String getAndroidVersion(){
		return Unity3DHelper.getAndroidVersion();
	}
	
	/**
	 * Any exception while checking, as well as a missing file, yields false.
	 */
	public boolean IsFileExist(String strFileName){
		boolean bflg = false;
		try {  
			File file=new File(strFileName);  
			if(file.exists())  
			{  
				bflg = true;  
			} 
		} catch (Exception e) {  
			;
		}  
		return bflg;
	}
	
	/**
	 * This is the dispatch point for the functions registered in onCreate. For example, key
	 * "GetPlatformId" reaches the handler that answers PlatformHelper.getPlatformAppId(), and data
	 * and callback are passed to the handler unchanged.
	 */
	public String CallPlatformFunc(String key, String data, String callback)
	{
		return PlatformInterfaceManager.Instance().CallPlatformFunc(key, data, callback);
	}

	/**
	 * Answers this app's package name read from its own package info, or null if that lookup
	 * throws.
	 */
	public String getPkgName(){
		String strRet = null;
		
		try {
			final PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			strRet = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	public void showProgress(String msg){
		Unity3DHelper.showProgress(msg);
	}

	public void closeProgress(){
		Unity3DHelper.closeProgress();
	}

	public String getManufacturer(){
		return Build.MANUFACTURER;
	}

	/**
	 * In each lifecycle callback the superclass runs first, then the Unity script is told by name,
	 * then the platform SDK; the same order is used in onPause, onStop, onRestart and onResume.
	 */
	@Override
	protected void onStart(){
		Log.v(TAG, "OnStart");
		super.onStart();
		UnityPlayer.UnitySendMessage("GameMain", "OnStart", "");

		PlatformHelper.onStart();
	}

	@Override
	protected void onPause(){
		Log.v(TAG, "OnPause");
		super.onPause();
		UnityPlayer.UnitySendMessage("GameMain", "OnPause", "");

		PlatformHelper.onPause();
	}

	@Override
	protected void onStop(){
		Log.v(TAG, "OnStop");
		super.onStop();
		UnityPlayer.UnitySendMessage("GameMain", "OnStop", "");

		PlatformHelper.onStop();
	}

	@Override
	protected void onRestart(){
		Log.v(TAG, "OnRestart");
		super.onRestart();
		UnityPlayer.UnitySendMessage("GameMain", "OnRestart", "");

		PlatformHelper.onRestart();
	}

	/**
	 * The last window focus value delivered to this activity, read by onResume.
	 */
	private boolean m_hasFocus = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		m_hasFocus = hasFocus;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionCallback.getPermissions(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "OnResume");
		super.onResume();
		UnityPlayer.UnitySendMessage("GameMain", "OnResume", "");

		// When the window is not focused at resume, the superclass sees a focus gain followed by
		// the stored loss, so it ends unfocused but has still seen a gain after resuming.
		if (!m_hasFocus) {
			super.onWindowFocusChanged(true);
			super.onWindowFocusChanged(m_hasFocus);
		}

		PlatformHelper.onResume();
		// ChoiceDialog.resumeFromChoiceDialog is a static flag. It is cleared before the
		// permission check is posted, so the check reruns only once for each return from that
		// dialog.
		if (ChoiceDialog.resumeFromChoiceDialog) {
			Log.d("Permissions", "Run permission checking on resume from ChoiceDialog");
			ChoiceDialog.resumeFromChoiceDialog = false;
			final X3DGameActivity activity = this;
			this.runOnUiThread(new Runnable() {
				public void run() {
					PermissionHelper.init(activity);
				}
			});
		}
	}
	
	public void copyToClipBoard(String text) {
		Log.d("x3dgame", "copyToClipBoard text = "+text);
		final String clipText = text;
		// The clipboard is written on the UI thread; a caller on another thread returns before the
		// text has been copied.
		runOnUiThread(new Runnable() {
			public void run(){
				android.content.ClipboardManager c = (android.content.ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(clipText);
			}
		});
	}

	/**
	 * Returns null when the clipboard has no primary clip, and also shows a toast on the UI
	 * thread. Otherwise it returns the text of every item joined with no separator, which is ""
	 * if there are zero items.
	 */
	public String getTextFormClipBoard() {
		Log.d("x3dgame", "getTextFormClipBoard");
		android.content.ClipboardManager clipBoard = (android.content.ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		String result = "";
		if (!clipBoard.hasPrimaryClip()) {
			runOnUiThread(new Runnable() {
				public void run(){
					Toast.makeText(mContext, "剪貼板爲空", Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		} else {
			ClipData clipData = clipBoard.getPrimaryClip();
			int count = clipData.getItemCount();
			for (int i = 0; i < count; ++i) {
				ClipData.Item item = clipData.getItemAt(i);
				// coerceToText turns non-text items, such as URIs or intents, into text, so every
				// item contributes something to the result.
				CharSequence str = item.coerceToText(mContext);
				result += str;
			}
		}
		return result;
	}

	public int GetBatteryLevel(){
		return Unity3DHelper.getLevel();
	}
	
	/**
	 * The update alert is shown directly on the UI thread or posted there from other threads; the
	 * final parameters let the posted runnable capture them.
	 */
	public void popUpdateAlertView(final String title, final String message, 
			final String okString, final String cancelString, final String url){
		if (isInUIThread()) {
			Unity3DHelper.popUpdateAlertView(title, message, okString, cancelString, url);
		} else {
			runOnUiThread(new Runnable() {
				public void run(){
					Unity3DHelper.popUpdateAlertView(title, message, okString, cancelString, url);
				}
			});
		}
	}

	public void openCrashReport(){
	}

	/**
	 * The url travels in a Bundle under the key "url", and WebViewHelper is started on the UI
	 * thread.
	 */
	public void OpenBowser(String url){
		Log.e("openBrowser", "url = "+url);
		final Intent i = new Intent(this, WebViewHelper.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		i.putExtras(bundle);
		this.runOnUiThread(new Runnable() {
			public void run() {
				startActivity(i);
			}
		});
	}
	
	/**
	 * The back key is always consumed: it starts the exit flow and returns true. Every other key
	 * goes to the superclass's handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bServe = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDialog();

			bServe = true;
			break;
		}

		boolean ret = false;

		if (!bServe) {
			ret = super.onKeyDown(keyCode, event);
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * The order here undoes onCreate: the battery receiver is unregistered, NotificationHelper
	 * drops its service before the connection is unbound, the SDK is told about destruction and
	 * exit, and the superclass runs last.
	 */
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");

		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}

		NotificationHelper.unbindService();
		if (mPushServiceConnection != null) {
			unbindService(mPushServiceConnection);
			mPushServiceConnection = null;
		}

		PlatformHelper.onDestory();
		PlatformHelper.exit();

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Static, so it outlives a single activity instance; it is set in onCreate and nulled in
	 * onDestroy after unbinding, so it is unbound only once.
	 */
	private static ServiceConnection mPushServiceConnection = null;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PlatformHelper.onNewIntent(intent);
	}

	/**
	 * Copies an image file into the gallery and then deletes the source file, because
	 * getDiskBitmap deletes it once decoded. If the file is missing or cannot be decoded, nothing
	 * happens; if the gallery does not take it, nothing more happens.
	 */
	public void updatePhoto(String imagepath) {
		Log.e(TAG, "updatephoto : " + imagepath);
		final String path = imagepath;
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run(){
				// This runs on the UI thread, so the full-size decode and the gallery insert both
				// happen there.
				Bitmap bitmap = getDiskBitmap(path);
				if (bitmap != null) {
					String url = MediaStore.Images.Media.insertImage(
							mContext.getContentResolver(),
							bitmap, "myPhoto", "");
					Log.e(TAG, "save to library url : " + url);
					// insertImage answers null when the gallery did not take the image.
					if (url == null)
						return;

					Intent intent =
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					// The scan broadcast carries the content URI that insertImage returned; the
					// toast is shown only after that URI exists.
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					mContext.sendBroadcast(intent);

					Toast.makeText(mContext, "截圖已保存到相冊中",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	/**
	 * Answers the DATA column path only when the query returns exactly one row. It answers null
	 * for a null uri or any other row count, and throws IllegalArgumentException when the query
	 * gives no cursor. The cursor is closed in every case.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (c == null) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	/**
	 * The file is deleted whenever it exists, even when decodeFile cannot read it and answers
	 * null. Any exception is logged and gives null.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Collects the names of running processes and running services, then checks each non-empty
	 * requested name for a substring match. A match calls the script's CatchIllegalApp with that
	 * name, and the inner break reports each name at most once. For example, "abc#xyz" against a
	 * process "com.abc.tool" reports "abc" and answers true.
	 */
	public boolean isRunningIllegalApp(String PackagesString) {
		String packages[] = PackagesString.split("#");

		//正在运行的进程列表
		ArrayList<String> running_process_list = new ArrayList<String>();

		boolean ret = false;
		try {
			// An empty list names nothing; split would give it the single name "", which is a
			// substring of every process name.
			if(PackagesString.length() <= 0)
				return ret;

			ActivityManager actMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> process_list = actMgr.getRunningAppProcesses();
			if (process_list != null) {
				for (int i=0; i<process_list.size(); i++) {
					String apk_name = process_list.get(i).processName;
					running_process_list.add(apk_name);
					Log.d(TAG, "runningProcess : "+apk_name);
				}
			}

			// Service entries are capped at 64 by this argument; the process name of each service
			// is what gets matched.
			List<ActivityManager.RunningServiceInfo> service_list = actMgr.getRunningServices(64);
			if (service_list != null) {
				for (int i=0; i<service_list.size(); i++) {
					String service_name = service_list.get(i).process;
					running_process_list.add(service_name);
					Log.d(TAG, "runningService : "+service_name);
				}
			}

			for (int i=0; i<packages.length; i++) {
				String name = packages[i];
				// Consecutive separators give an empty name, which names nothing.
				if (name.length() <= 0)
					continue;
				for (int j=0; j<running_process_list.size(); j++) {
					String process_name = running_process_list.get(j);
					if (process_name.contains(name)) {
						ret = true;
						PlatformInterfaceManager.Instance().CallScriptFunc("CatchIllegalApp", name);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any exception during the check makes the result false, even if a match was already
			// found.
			ret = false;
			Log.e(TAG, "error : "+e.getStackTrace());
		}

		return ret;
	}

	//若为true，则表示debug版本，否则表示release版本
	public boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}
	/**
	 * The dialog cannot be cancelled and its only button ends the process, so the game cannot
	 * continue once it is shown.
	 */
	private Runnable FindIllegalAppHandler = new Runnable() {
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("检测到您的手机上正在运行外挂程序，请关闭后再运行游戏？");
			builder.setCancelable(false);
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					});
			builder.create().show();
		}
	};

	// 键盘
	public boolean qdkeyboardIsDone(){
		return false;
	}

	public String qdkeyboardGetText(){
		return qdKeyBoardHelper.getInstance().GetText();
	}

	public void qdkeyboardSetText(String str){
		qdKeyBoardHelper.getInstance().SetText(str);
	}

	public boolean qdkeyboardIsActive(){
		return qdKeyBoardHelper.getInstance().IsActive();
	}

	public void qdkeyboardSetActive(boolean active){
		qdKeyBoardHelper.getInstance().SetActive(active);
	}

	public int qdKeyboardGetHeight(){
		return qdKeyBoardHelper.getInstance().GetHeight();
	}

	/**
	 * Passes every soft-input option unchanged to qdKeyBoardOpen on the singleton initialised in
	 * onCreate.
	 */
	protected void showSoftInput(String initialText, int characterLimit,
								 boolean autocorrection, boolean multiline, boolean secure, boolean alert,
								 String placeholder, int keyboardType) {

		qdKeyBoardHelper.getInstance().qdKeyBoardOpen(initialText, characterLimit,
				autocorrection, multiline,  secure,  alert,
				placeholder, keyboardType);
	}
}
