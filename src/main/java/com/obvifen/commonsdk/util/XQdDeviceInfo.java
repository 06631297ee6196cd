/*
 * Collects device and network attributes as strings, substituting "default" (or "PermissionDenied"
 * / "ErrorCatched") when a value is missing or cannot be read. The class is a singleton:
 * getInstance(Context) must run first to bind a Context, and getInstance() throws until it has.
 * getDeviceInfo gathers most getters into one map. The IMEI and the derived device id are read
 * once from the system, then cached in the "PermissionDialog" SharedPreferences file through
 * readPreferences and writePreferences, so later calls read the stored value.
 */
package com.obvifen.commonsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XQdDeviceInfo {
	private static final String TAG = XQdDeviceInfo.class.getName();
	/**
	 * Set once, by the first getInstance(Context) call, and never cleared.
	 */
	private static XQdDeviceInfo instance = null;
	private Context mContext = null;

	private XQdDeviceInfo(Context context){
		mContext = context;
	}

	/**
	 * Throws NullPointerException if getInstance(Context) has not yet created the instance.
	 */
	public static XQdDeviceInfo getInstance(){
		if(instance == null){
			Log.e(TAG, "QdDeviceInfo has not been initialized!");
			throw new NullPointerException();
		}
		return instance;
	}

	/**
	 * Only the first call stores its context. Later calls log an error and return the existing
	 * instance, ignoring the context they pass.
	 */
	public static XQdDeviceInfo getInstance(Context context) {
		if (instance != null) {
			Log.e(TAG, "QdDeviceInfo has been initialized!");

		} else {
			instance = new XQdDeviceInfo(context);
		}
		return instance;
	}

	/**
	 * Besides reading values, this can write preferences, because getIMEI and getDeviceId cache
	 * what they read the first time.
	 */
	public Map<String, String> getDeviceInfo() {
		Map<String, String> reg = new HashMap<String, String>();

		reg.put("device_type", getDevType());
		reg.put("system_version", getSystemVersion());
		reg.put("network_type", getNetworkType());
		reg.put("imei", getIMEI());
		reg.put("serialnumber", getSerialNumber());
		reg.put("client_uuid", getDeviceId());

		reg.put("mac_addr", getLocalMacAddress());
		return reg;
	}


	/**
	 * Uses the Wi-Fi connection MAC unless it is null, empty or one of the listed placeholder
	 * forms. Otherwise it falls back to the interface scan. The result is never null, because
	 * getMACAddress itself returns "default" or a built string.
	 */
	public String getLocalMacAddress() {
		String Mac = "default";
		final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo info = wifi.getConnectionInfo();
		Log.e("TESTMAC", "mac:" + info.getMacAddress());

		if (info.getMacAddress() != null && !info.getMacAddress().equals("")
				&& !info.getMacAddress().equals("02:00:00:00:00:00")
				&& !info.getMacAddress().equals("00:00:00:00:00:00")
				&& !info.getMacAddress().equals(":::::"))
			Mac = info.getMacAddress();
		else if (XQdDeviceInfo.getMACAddress() != null && !XQdDeviceInfo.getMACAddress().equals("")) {
			Mac = XQdDeviceInfo.getMACAddress();
		}

		return Mac;
	}

	/**
	 * Walks the interfaces in enumeration order and returns the first non-empty hardware address
	 * as colon-joined uppercase hex pairs. Any exception, including one from listing the
	 * interfaces, is swallowed, and the current value ("default" or the last built string) is
	 * returned.
	 */
	public static String getMACAddress() {
		String macaddress = "default";
		try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            byte[] mac = intf.getHardwareAddress();
	            if (mac == null) continue;

	            StringBuilder buf = new StringBuilder();
	            for (int idx=0; idx<mac.length; idx++){
	                // For a byte, %X formats negative values as unsigned, so bytes {0x0A, -1}
	                // build "0A:FF:" before the trailing colon is removed.
	                buf.append(String.format("%02X:", mac[idx]));
	            }
				// An empty hardware address leaves the buffer empty, with no colon to remove.
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				macaddress = buf.toString();
				Log.e("getMACAddress", macaddress);
				if (!macaddress.equals("")) {
					return macaddress;
				}
	        }
	    } catch (Exception ex) {}
	    return macaddress;
	}

	public static String getSystemVersion() {
		return ((Build.VERSION.RELEASE != null)
				&& !Build.VERSION.RELEASE.equals("")) ? Build.VERSION.RELEASE
				: "default";
	}

	public static String getDevType() {
		return ((Build.MODEL != null) && !Build.MODEL.equals("")) ? android.os.Build.MODEL
				: "default";
	}


	/**
	 * Calls the hidden SystemProperties.get(key, default) through reflection; the receiver passed
	 * to invoke is ignored because the method is static. A missing property yields "unknown". A
	 * reflection failure leaves null, which becomes "default".
	 */
	public static String getSerialNumber() {
		String serialnumber = null;
		try {
	        Class<?> c =Class.forName("android.os.SystemProperties");
	        Method get =c.getMethod("get", String.class, String.class );
	        serialnumber = (String)(get.invoke(c, "ro.serialno", "unknown"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serialnumber == null) {
			serialnumber = "default";
		}
		return serialnumber;
	}


	/**
	 * Both preference helpers share the "PermissionDialog" file. A key that was never written
	 * reads back as "".
	 */
	public static String readPreferences(Context mcontext, String item) {
		SharedPreferences prefs = mcontext.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		return prefs.getString(item, "");
	}

	public static void writePreferences(Context mcontext, String item, String value) {
		SharedPreferences sharedPre = mcontext.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(item, value);
		// commit writes synchronously, so the cached value is on disk before getIMEI or
		// getDeviceId return.
		editor.commit();
	}

	/**
	 * On API 23 and above, a denied READ_PHONE_STATE returns "PermissionDenied" without caching,
	 * so a later call retries once permission is granted. An empty system id is cached as
	 * "default", so it is not queried again. An exception returns "ErrorCatched" and caches
	 * nothing.
	 */
	public String getIMEI() {
		String _imei = readPreferences(mContext, "imei");
		if (_imei == null || _imei.equals("")) {
			Log.e("Permissions", "oss read imei but get a null value");
			int ret = PackageManager.PERMISSION_GRANTED;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ret = mContext.checkSelfPermission("android.permission.READ_PHONE_STATE");
				Log.d("Permissions", "Check READ_PHONE_STATE result: " + ret);
				if (ret != PackageManager.PERMISSION_GRANTED) {
					Log.e("Permissions", "READ_PHONE_STATE is negative, oss will return with \"PermissionDenied\"");
					return "PermissionDenied";
				}
			}
			if (ret == PackageManager.PERMISSION_GRANTED) {
				try {
					TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = telephonyManager.getDeviceId();
					if (IMEI == null || IMEI.equals("")) {
						IMEI = "default";
						writePreferences(mContext, "imei", IMEI);
					}
					else {
						writePreferences(mContext, "imei", IMEI);
					}
					_imei = IMEI;
				}
				catch (Exception e) {
					Log.e("Permissions", "get imei error");
					return "ErrorCatched";
				}
			}
			else _imei = "PermissionDenied";
		}
		else Log.d("Permissions", "oss get imei : " + _imei);
		return _imei;
	}

	/**
	 * Follows the same cache-then-query flow as getIMEI, but caches a UUID built from three
	 * identifiers instead of the raw device id. Denial and exceptions return their sentinels
	 * without caching.
	 */
	public String getDeviceId() {
		String _deviceid = readPreferences(mContext, "deviceid");
		if (_deviceid == null || _deviceid.equals("")) {
			Log.e("Permissions", "oss read deviceid but get a null value");
			String DeviceId = "default";
			int ret = PackageManager.PERMISSION_GRANTED;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ret = mContext.checkSelfPermission("android.permission.READ_PHONE_STATE");
				Log.d("Permissions", "Check READ_PHONE_STATE result: " + ret);
				if (ret != PackageManager.PERMISSION_GRANTED) {
					Log.e("Permissions", "READ_PHONE_STATE is negative, oss will return with \"PermissionDenied\"");
				}
			}
			if (ret == PackageManager.PERMISSION_GRANTED) {
				try {
					final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					// Concatenating with "" turns a null result into the text "null", so hashCode
					// never sees null.
					final String tmDevice = "" + tm.getDeviceId();
					final String tmSerial = "" + tm.getSimSerialNumber();
					final String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					// The high 64 bits come from the ANDROID_ID hash. The low 64 bits come from
					// the device id hash in the upper 32 bits and the SIM serial hash in the lower 32.
					final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

					if (deviceUuid.toString() == null || deviceUuid.toString().equals("")) {
						DeviceId = "default";
						writePreferences(mContext, "deviceid", DeviceId);
					} else {
						DeviceId = deviceUuid.toString();
						writePreferences(mContext, "deviceid", DeviceId);
					}
				}
				catch (Exception e) {
					Log.e("Permissions", "get deviceid error");
					return "ErrorCatched";
				}
			}
			else return "PermissionDenied";

			_deviceid = DeviceId;
		}
		else Log.d("Permissions", "oss get deviceid : " + _deviceid);
		return _deviceid;
	}

	/**
	 * With no active network the result is "default", with Wi-Fi it is "wifi", and mobile subtypes
	 * map to "2g", "3g" or "4g". Other network types, such as Ethernet, also stay "default".
	 */
	public String getNetworkType() {
		String _strNetworkType = "default";

		String _strSubTypeName = "default";
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null) {
			_strNetworkType = "default";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			_strNetworkType = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE
					|| subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| subType == TelephonyManager.NETWORK_TYPE_IDEN) {
				_strNetworkType = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
					|| subType == TelephonyManager.NETWORK_TYPE_HSPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
					|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
					|| subType == TelephonyManager.NETWORK_TYPE_HSUPA) {
				_strNetworkType = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				_strNetworkType = "4g";
			} else {
				// Subtypes not listed above are classified by name. Three 3G names give uppercase
				// "3G", and any other name is returned as-is.
				_strSubTypeName = info.getSubtypeName();

				if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
						|| _strSubTypeName.equalsIgnoreCase("WCDMA")
						|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
					_strNetworkType = "3G";
				} else {
					_strNetworkType = _strSubTypeName;
				}

				if (_strNetworkType.equals("") || _strNetworkType == null) {
					_strNetworkType = "default";
				}
			}
		}

		return _strNetworkType;
	}

	public String getOperatorName() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return (name != null && !name.equals("")) ? name : "default";
	}

	/**
	 * Builds width then height in pixels, for example "1080*1920".
	 */
	public String getPhoneResolution() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getAndroidId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (id != null && !id.equals("")) ? id : "default";
	}

	/**
	 * Prefixes the model with the manufacturer when one is set, for example "M" and "X1" give "M
	 * X1".
	 */
	public String getDevTypeEx() {
		return ((Build.MANUFACTURER != null) && !Build.MANUFACTURER.equals("")) ? Build.MANUFACTURER + " " + getDevType()
				: getDevType();
	}

	/**
	 * Unlike getIMEI, this queries the line number on every call and caches nothing.
	 */
	public String getTel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
			return "PermissionDenied";
		}
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String tel = tm.getLine1Number();
			return (tel != null && !tel.equals("")) ? tel : "default";
		} catch (Exception e) {
			Log.e("Permissions", "get tel error");
			return "ErrorCatched";
		}
	}
}
