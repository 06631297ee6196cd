/*
 * Static helpers that report facts about the Android device and copy bundled assets into app
 * storage. Most methods read the Context stored by init, so init must run first; the screen and
 * progress methods cast that Context to Activity, so it must be one there. CPU facts come from
 * parsing text files under /sys and /proc, memory and storage facts from platform services, and
 * network facts from ConnectivityManager, TelephonyManager and NetworkInterface. The exporters
 * build target paths from getSdcardRootPath and copy asset streams into files, and the directory
 * exporter walks AssetManager listings recursively.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Holds no instance state; every field is static and shared by all callers in the process.
 */
public class Unity3DHelper {

	/**
	 * Returned by the parsing helpers and by getDPI when no value can be found; getScreenWidth and
	 * getScreenHeight start from it but always overwrite it.
	 */
	public static final int DEVICEINFO_UNKNOWN = -1;
	/**
	 * Set only by init and null until then, so any method that dereferences it throws
	 * NullPointerException if called before init.
	 */
	private static Context sContext = null;
	private static String TAG = Unity3DHelper.class.getName();
	/**
	 * Holds whatever setLevel last stored; nothing in this class computes it, and it reads 0 until
	 * the first setLevel.
	 */
	private static int batteryLevel = 0;

	public static void setLevel(int mLevel) {
		batteryLevel = mLevel;
	}

	public static int getLevel() {
		return batteryLevel;
	}

	/**
	 * Must be called before any method that uses sContext; the Context stays referenced by this
	 * static field from then on.
	 */
	public static void init(Context pContext) {
		sContext = pContext;
	}

	/**
	 * Uses the external cache directory when storage is mounted read-write or read-only and the
	 * internal cache directory otherwise, then ensures a trailing slash so callers can append a
	 * file name directly, e.g. ".../cache" becomes ".../cache/".
	 */
	public static String getSdcardRootPath() {
		String ret = "";
		// 判断SD卡是否存在
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// SD卡已装入，具有读写权限
			File dir = sContext.getExternalCacheDir();
			ret = dir.getAbsolutePath();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			File dir = sContext.getExternalCacheDir();
			ret = dir.getAbsolutePath();
		} else {
			// 未装入SD卡
			File dir = sContext.getCacheDir();
			ret = dir.getAbsolutePath();
		}

		if (!ret.endsWith("/")) {
			ret += "/";
		}

		return ret;
	}

	/**
	 * 获得SD卡缓存目录
	 * 
	 * @return 缓存目录，与getSdcardRootPath相同
	 */
	public static String getSdcardCachePath() {
		return getSdcardRootPath();
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or -1 if failed to get result
	 */
	public static int getNumberOfCPUCores() {
		// On API 10 and below a single core is reported without touching the filesystem.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Gingerbread and older: assume a single core.
			return 1;
		} else {
			int cores = -1;
			try {
				// Counts entries in the cpu directory whose names pass CPU_FILTER; if listFiles
				// returns null the NullPointerException is caught and the result stays -1.
				cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
			} catch (SecurityException e) {
			} catch (NullPointerException e) {
			}

			return cores;
		}
	}

	/**
	 * Checks if a file is an instance of a cpu.
	 */
	private final static FileFilter CPU_FILTER = new FileFilter() {
		@Override
		public boolean accept(final File pathname) {
			// Accepts "cpu" followed only by digits, e.g. cpu0 or cpu12, and rejects names such as
			// cpufreq at the first non-digit; the bare name "cpu" also passes because the loop has
			// nothing to check.
			boolean matches = false;
			final String path = pathname.getName();
			if (path.startsWith("cpu")) {
				for (int i = 3; i < path.length(); i++) {
					if (path.charAt(i) < '0' || path.charAt(i) > '9') {
						return matches;
					}
				}
				matches = true;
			}

			return matches;
		}
	};

	/**
	 * Gets the highest reported frequency of any CPU core, or returns -1 on error
	 */
	public static int getCPUMaxFreqKHz() {
		int maxFreq = -1;
		try {
			// Probes cpu0 up to the core count, which is re-read from getNumberOfCPUCores on each
			// pass; a count of -1 skips the loop and goes straight to the /proc fallback.
			for (int i = 0; i < getNumberOfCPUCores(); i++) {
				final String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
				final File cpuInfoMaxFreqFile = new File(filename);
				if (cpuInfoMaxFreqFile.exists()) {
					final byte[] buffer = new byte[128];
					final FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
					try {
						// One read is used because the file holds one short number followed by a
						// newline, e.g. "1766400\n".
						stream.read(buffer);
						int endIndex = 0;
						// Trim the first number out of the byte buffer
						while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
							endIndex++;
						}
						final String str = new String(buffer, 0, endIndex);
						final Integer freqBound = Integer.parseInt(str);
						if (freqBound > maxFreq)
							maxFreq = freqBound;
					} catch (final NumberFormatException e) {
						// A core whose file doesn't start with digits is skipped; the finally
						// block still closes its stream.
						continue;
					} finally {
						stream.close();
					}
				}
			}

			// getting here from the loop means we couldn't find max freq in /sys/.../cpu#
			// instead settle with the old default, reading /proc/cpuinfo
			if (maxFreq == -1) {
				// Fallback when no per-core file gave a value: the "cpu MHz" field is in MHz, so
				// 998 becomes 998000 kHz. If the field is absent the helper returns -1, the
				// product -1000 is not greater than -1, and maxFreq stays -1.
				final FileInputStream stream = new FileInputStream("/proc/cpuinfo");
				try {
					final int freqBound = parseFileForValue("cpu MHz", stream) * 1000; // MHz -> kHz
					if (freqBound > maxFreq)
						maxFreq = freqBound;
				} finally {
					stream.close();
				}
			}
		} catch (final IOException e) {
			// An IOException from any open or read makes the whole result -1, even if some cores
			// were already read.
			maxFreq = -1; // Error while reading, it happens...
		}

		return maxFreq;
	}

	/**
	 * Helper method: scan buffer for textToMatch, extract the value, an integer terminated with a newline, and return it as an int
	 */
	private static int parseFileForValue(final String textToMatch, final FileInputStream stream) {
		// Only the bytes returned by one read, at most 1024, are searched, so a field further into
		// the file is not found.
		final byte[] buffer = new byte[1024];
		try {
			final int length = stream.read(buffer);
			for (int i = 0; i < length; i++) {
				// Matching starts only at the buffer start or just after a newline, so the text
				// must begin a line; on a newline the start index is moved past it.
				if (buffer[i] == '\n' || i == 0) {
					if (buffer[i] == '\n')
						i++;
					for (int j = i; j < length; j++) {
						// Position inside textToMatch that buffer[j] is compared against.
						final int textIndex = j - i;

						// Text doesn't match query at some point.
						if (buffer[j] != textToMatch.charAt(textIndex))
							break;

						// Text matches query here.
						if (textIndex == textToMatch.length() - 1)
							return extractValue(buffer, j);
					}
				}
			}
		} catch (final IOException e) {
			// Ignore any exceptions and fall through to return unknown value.
		} catch (final NumberFormatException e) {
		}
		// Reached when no line begins with the text, when the read fails, or when the digits can't
		// be parsed as an int.
		return DEVICEINFO_UNKNOWN;
	}

	/**
	 * Helper method: Given a starting index, extract a number from buffer by advancing index to the first numerical digit we see
	 * before the next newline, then advancing past its digits and converting them into an int
	 **/
	private static int extractValue(final byte[] buffer, int index) {
		// Skips non-digit bytes such as tabs and the colon after the key, but only up to the end
		// of the line; for "cpu MHz\t\t: 998.400" it collects "998", since the dot ends the digit
		// run, so any fractional part is dropped.
		while (index < buffer.length && buffer[index] != '\n') {
			if (Character.isDigit(buffer[index])) {
				final int start = index;
				index++;
				while (index < buffer.length && Character.isDigit(buffer[index]))
					index++;
				// This four-argument String constructor takes a high byte of 0 plus offset and
				// count, turning each ASCII byte into one char.
				final String str = new String(buffer, 0, start, index - start);
				return Integer.parseInt(str);
			}
			index++;
		}
		// A line with no digit yields -1.
		return DEVICEINFO_UNKNOWN;
	}

	// Memory infos
	public static long getNativeHeapAllocateSize() {
		// The three native-heap methods pass through android.os.Debug figures in bytes.
		return Debug.getNativeHeapAllocatedSize();
	}

	public static long getNativeHeapSize() {
		return Debug.getNativeHeapSize();
	}

	public static long getNativeHeapFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}

	public static long getVailMemory() {
		// Returns available system memory in bytes and logs it with the low-memory threshold in
		// MB, where >> 20 divides by 1048576; returns 0 when the service is unavailable.
		ActivityManager _ActivityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		if (_ActivityManager != null) {
			_ActivityManager.getMemoryInfo(minfo);
			Log.d(TAG, "checkMemoryWarning: availMem: " + (minfo.availMem >> 20) + "MB" + " threshold: " + (minfo.threshold >> 20) + "MB" + " lowMemory: " + minfo.lowMemory);
			return minfo.availMem;
		} else {
			Log.e(TAG, "checkMemoryWarning _ActivityManager is null");
			return 0;
		}
	}

	// end memory infos

	private static byte[] InputStreamToByte(InputStream is) throws IOException {
		// Copies one byte at a time until read returns -1; the stream is left open for the caller
		// to close.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	public static byte[] readBytesFromAssets(String name) {
		byte[] buff = null;
		// try-with-resources closes the asset stream on both paths; on IOException, such as a
		// missing asset name, the trace is printed and null is returned.
		try (InputStream inStream = sContext.getResources().getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int ch; (ch = inStream.read()) != -1;) {
				out.write(ch);
			}
			buff = out.toByteArray();
			out.close();
			return buff;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buff;
	}

	/**
	 * 获取SDCard可用空间
	 * @return
	 */
	public static long getSDCardAvailaleSize() {
		// Free bytes on primary external storage as available blocks times block size, e.g. 1000
		// blocks of 4096 bytes give 4096000; both factors are held as long, so the product is
		// computed in 64 bits.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 判断SDCard可以正常使用且有可用空间
	 * 
	 * @return
	 */
	public static boolean checkSDCardUsable() {
		// Needs a read-write mount, unlike getSdcardRootPath which also accepts read-only, plus
		// nonzero free space.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist && getSDCardAvailaleSize() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取屏幕像素密度
	 * 
	 * @return
	 */
	public static int getDPI() {
		// Derives dpi from the density scale: DENSITY_DEFAULT is 160, so density 2.0 gives 320 and
		// 1.5 gives 240. Returns -1 when sContext is null or no window manager or display is
		// available.
		if (sContext != null) {

			// 获得屏幕相关数据到DisplayMetrics类中,进一步取出像素密度
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = ((Activity) sContext).getWindowManager();
			if (wm != null) {
				Display d = wm.getDefaultDisplay();
				if (d != null) {
					d.getMetrics(metrics);
					int densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
					return densityDpi;
				}
			}
		}
		return DEVICEINFO_UNKNOWN;
	}

	/**
	 * 获取屏幕宽
	 * 
	 * @return
	 */
	public static float getScreenWidth() {
		float ret = DEVICEINFO_UNKNOWN;
		// Pixel width of the default display widened to float; sContext must be an Activity.
		WindowManager wm = ((Activity) sContext).getWindowManager();
		Display d = wm.getDefaultDisplay();
		ret = d.getWidth();
		return ret;
	}

	/**
	 * 获取屏幕高
	 * 
	 * @return
	 */
	public static float getScreenHeight() {
		// Same as getScreenWidth but for pixel height.
		float ret = DEVICEINFO_UNKNOWN;
		WindowManager wm = ((Activity) sContext).getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = wm.getDefaultDisplay();
		ret = d.getHeight();
		return ret;
	}

	/**
	 * 获取屏幕宽(英寸)
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static float getScreenMetricsWidth() {
		// Physical width in inches as width pixels over horizontal dots per inch, e.g. 1080 px at
		// 400 xdpi gives 2.7.
		DisplayMetrics metrics = new DisplayMetrics();
		Display d;
		WindowManager wm = ((Activity) sContext).getWindowManager();
		d = wm.getDefaultDisplay();
		d.getMetrics(metrics);
		return metrics.widthPixels / metrics.xdpi;
	}

	/**
	 * 获取屏幕高(英寸)
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static float getScreenMetricsHeight() {
		// Physical height in inches, e.g. 1920 px at 400 ydpi gives 4.8.
		DisplayMetrics metrics = new DisplayMetrics();
		Display d;
		WindowManager wm = ((Activity) sContext).getWindowManager();
		d = wm.getDefaultDisplay();
		d.getMetrics(metrics);
		return metrics.heightPixels / metrics.ydpi;
	}

	/**
	 * 获取屏幕尺寸(英寸)
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static float getScreenInches() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display d;
		WindowManager wm = ((Activity) sContext).getWindowManager();
		d = wm.getDefaultDisplay();
		d.getMetrics(metrics);

		// Diagonal by Pythagoras on the inch sizes, e.g. 2.7 and 4.8 give sqrt(7.29 + 23.04),
		// about 5.51.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);

		float screenInches = (float) Math.sqrt(x + y);// 屏幕尺寸
		return screenInches;
	}

	/**
	 * 获取IP
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in the order the platform lists
			// interfaces and their addresses; IPv6 addresses are skipped, and null comes back when
			// none is found or any exception occurs.
			List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nilist) {
				List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				for (InetAddress address : ialist) {
					String ip = address.getHostAddress();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return ip;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取mac地址
	 * 
	 * @return
	 */
	public static String getMacAddress() {
		String address = null;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// Finds the interface that owns the local IP and hex-encodes its hardware address
				// with no separators; any exception on this path leaves address null so the Wi-Fi
				// lookup below runs.
				NetworkInterface neinter = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
				byte[] mac = neinter.getHardwareAddress();
				address = byte2hex(mac);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The Wi-Fi fallback strips colons to match byte2hex's format, e.g. aa:bb:cc:dd:ee:ff
		// becomes aabbccddeeff. A missing service or connection info yields the literal string
		// "null", while a null MAC from WifiInfo is returned as a real null.
		if (address == null) {
			WifiManager wifiman = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiman == null) {
				return "null";
			}

			WifiInfo wifiInfo = wifiman.getConnectionInfo();
			if (wifiInfo == null) {
				return "null";
			}

			address = wifiInfo.getMacAddress();
			if (address != null) {
				address = address.replaceAll(":", "");
			}
		}

		return address;
	}

	/**
	 * 打开链接
	 * @param url
	 */
	public static void openLink(String url) {
		// Starts a view intent for the parsed URL from the stored Context.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		sContext.startActivity(browserIntent);
	}

	/**
	 * 弹出更新窗口
	 * @param title
	 * @param message
	 * @param okString
	 * @param cancelString
	 * @param url
	 */
	public static void popUpdateAlertView(String title, String message, String okString, String cancelString, final String url) {
		// Does nothing before init; otherwise shows a two-button dialog whose positive button
		// passes url to openLink and whose negative button only logs.
		if (sContext != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "clicked pos");
					openLink(url);
				}
			});
			
			builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "clicked neg");
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 判断网络是否连接上WIFI
	 * 
	 * @return
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager conMan = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only for the CONNECTED state, so a Wi-Fi link that is still connecting counts as
		// false, unlike in isInternetConnected.
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi != null && wifi == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * 判断网络是否连接上3G
	 * 
	 * @return
	 */
	public static boolean is3GConnected() {
		TelephonyManager mTelephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Classifies the radio technology TelephonyManager reports, not whether data is active;
		// this set matches the 3G branch of GetNetWorkType.
		switch (mTelephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 判断网络是否连接上2G
	 * 
	 * @return
	 */
	public static boolean is2GConnected() {
		TelephonyManager mTelephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Same set of types as the 2G branch of GetNetWorkType.
		switch (mTelephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 判断网络是否连接上4G
	 * 
	 * @return
	 */
	public static boolean is4GConnected() {
		TelephonyManager mTelephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		switch (mTelephonyManager.getNetworkType()) {
		// Only LTE counts as 4G here and in GetNetWorkType.
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return
	 */
	public static boolean isInternetConnected() {
		ConnectivityManager conMan = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return
	 */
	public static String GetNetWorkType() {
		String strNetworkType = "null";
		ConnectivityManager conMan = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// Yields "WIFI", "2G", "3G" or "4G", "unknown" for other transports or mobile subtypes,
		// and the literal string "null" when there is no active network or it is neither connected
		// nor connecting; mobile subtypes come from the active NetworkInfo rather than
		// TelephonyManager.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int networkType = netInfo.getSubtype();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					strNetworkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					strNetworkType = "4G";
					break;
				default:
					strNetworkType = "unknown";
				}
			} else {
				strNetworkType = "unknown";
			}
		} else {
			strNetworkType = "null";
		}

		return strNetworkType;
	}

	private static String byte2hex(byte[] b) {
		// Writes each byte as two lowercase hex digits: masking with 0xFF maps negative bytes into
		// 0..255, and single digits get a leading zero, e.g. {0x0A, (byte) 0xF3} gives "0af3".
		StringBuffer hexstring = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hexstring = hexstring.append("0").append(stmp);
			} else {
				hexstring.append(stmp);
			}
		}
		return String.valueOf(hexstring);
	}

	/**
	 * 获取Android系统版本
	 * @return
	 */
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取SDK版本
	 * 
	 * @return
	 */
	public static String getSdkVersion() {
		// API level as a decimal string, e.g. 21 becomes "21".
		return "" + Build.VERSION.SDK_INT;
	}

	/**
	 * Shared by showProgress and closeProgress and touched only inside runnables posted to the UI
	 * thread, so its null checks and assignments all happen on that one thread.
	 */
	private static DialogView progressDialog = null;
	public static void showProgress(final String msg) {
		((Activity) sContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Built on first use and reused by later calls until closeProgress clears it.
				if (progressDialog == null) {
					progressDialog = new DialogView((Activity) sContext);
				}
				progressDialog.showWaitingDialog();
			}
		});
	}

	/**
	 * Posted to the UI thread like showProgress, so it runs after a showProgress posted before it.
	 */
	public static void closeProgress() {
		((Activity) sContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clearing the field after cancelDialog makes the next showProgress build a fresh
				// DialogView; with nothing shown, closeProgress does nothing.
				if (progressDialog != null) {
					progressDialog.cancelDialog();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * 获取机器的IMEI号
	 * @return
	 */
	public static String getDeviceId() {
		// Returns the value cached under "imei" when it is non-empty. Otherwise, with
		// READ_PHONE_STATE granted, reads the telephony device id and caches it, or caches
		// "default" when the id is null or empty. "ErrorCatched" and "PermissionDenied" are
		// returned without caching, so a later call tries again.
		int permissionStatus = 0;
		String _imei = "";
		_imei = PermissionHelper.readPreferences(sContext, "imei");

		// use cached data
		if (_imei != null && !_imei.equals("")) {
			return _imei;
		} else {
			// try to read imei from api
			permissionStatus = PermissionHelper.getPermissionStatus(sContext, "android.permission.READ_PHONE_STATE", false);
			if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
				try {
					TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = telephonyManager.getDeviceId();
					if (IMEI == null || IMEI.equals("")){
						PermissionHelper.writePreferences(sContext, "imei", "default");
						_imei = "default";
					} else {
						PermissionHelper.writePreferences(sContext, "imei", IMEI);
						_imei = IMEI;
					}
				} catch (Exception e) {
					Log.e("Permissions", "get imei error");
					_imei = "ErrorCatched";
				}
			} else {
				_imei = "PermissionDenied";
			}
		}

		return _imei;
	}

	/**
	 * 获得设备的制造商/型号
	 * 
	 * @return
	 */
	public static String getDeviceModelWithManu() {
		// Avoids repeating the maker: with manufacturer "abc", model "abc X1" gives "ABC X1" and
		// model "X1" gives "ABC X1" too; the prefix test is case-sensitive and both forms are
		// upper-cased.
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		} else {
			return (manufacturer + " " + model).toUpperCase();
		}
	}

	/**
	 * Drops one leading slash because AssetManager paths are relative to the assets root: "/a/b"
	 * becomes "a/b", while "//a" becomes "/a".
	 */
	private static String DealString(String str) {
		if (str.startsWith("/")) {
			str = str.substring(1);
		}
		return str;
	}

	/**
	 * 解压资源目录文件到desFileName
	 * 
	 * @param sourceFileName - Assets目录的文件名
	 * @param desFileName - 目标文件名(相对于缓存目录上级的files目录)
	 * @param overwrite -是否覆盖目标文件
	 * @return
	 */
	public static boolean exportResourceFile2OtherPath(String sourceFileName,
			String desFileName, boolean overwrite) {
		String srcFilename = DealString(sourceFileName);
		
		desFileName = DealString(desFileName);
		// The target sits in the files directory beside the cache directory, reached with "../",
		// e.g. root ".../cache/" and "x.dat" give ".../cache/../files/x.dat".
		String desPath = getSdcardRootPath() + "../files/" + desFileName;
		
		Log.d(TAG, "try exporting file: " + srcFilename + " desFileName "
				+ desPath);
		File file = new File(desPath);
		// 5120 * 1024 is 5242880 bytes, and the buffer is allocated only after the early return,
		// so existing files skip the allocation.
		final int BUFFER_SIZE = 5120 * 1024;

		// if this file already exists and we aren't overwriting it, report success.
		if (file.exists() && overwrite == false) {
			return true;
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			AssetManager am = sContext.getResources().getAssets();
			InputStream in = am.open(srcFilename);
			// The copy length comes from available(), and the loop stops once that many bytes have
			// been written.
			int totalLength = in.available();
			int currentReadByte = 0;

			// To be sure parent folder exists
			try {
				File fp = new File(file.getParent());
				fp.mkdirs();
			} catch (Exception e) {
				Log.e(TAG, "create file failed!");
				e.printStackTrace();
			}
			FileOutputStream fs = new FileOutputStream(file);
			while (currentReadByte < totalLength) {
				int readByte = in.read(buffer);
				fs.write(buffer, 0, readByte);
				currentReadByte += readByte;
			}
			fs.flush();
			fs.close();
			in.close();

			return true;

		} catch (Exception e) {
			// Any failure, including a missing asset or an unwritable target, returns false.
			Log.d(TAG, "open asset file failed!" + e);
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 解压资源目录文件到SD卡缓存目录
	 * 
	 * @param filename - Assets目录下的文件路径
	 * @param overwrite -是否覆盖目标文件
	 * @return
	 */
	public static boolean exportResourceFile(String filename, boolean overwrite) {
		// Same copy as exportResourceFile2OtherPath, but the name is used unchanged as both the
		// asset path and the path under the cache root, without stripping a leading slash.
		Log.d(TAG, "try exporting file: " + filename);
		String fullPath = getSdcardRootPath() + filename;
		File file = new File(fullPath);
		final int BUFFER_SIZE = 5120 * 1024;

		// if this file already exists and we aren't overwriting it, report success.
		if (file.exists() && overwrite == false) {
			return true;
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			AssetManager am = sContext.getResources().getAssets();
			InputStream in = am.open(filename);
			int totalLength = in.available();
			int currentReadByte = 0;
			// To be sure parent folder exists
			try {
				File fp = new File(file.getParent());
				fp.mkdirs();
			} catch (Exception e) {
				Log.e(TAG, "create file failed!");
				e.printStackTrace();
			}
			FileOutputStream fs = new FileOutputStream(file);
			while (currentReadByte < totalLength) {
				int readByte = in.read(buffer);
				fs.write(buffer, 0, readByte);
				currentReadByte += readByte;
			}
			fs.flush();
			fs.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.d(TAG, "open asset file failed!");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 递归解压Assets目录文件到SD卡
	 * @param path
	 * @param overwrite
	 * @return
	 */
	private static boolean recursivelyExportAssetFiles(String path, boolean overwrite){
		boolean success = false;
		AssetManager am = sContext.getResources().getAssets();
        try {
				// Removes the storage root from path if present, treating it as a regular
				// expression; with the relative names from exportResourceDirectory, srcFilename
				// equals path.
				String srcFilename = new String(path.replaceAll(getSdcardRootPath(), ""));
				// A dot after the first character marks a file, so "ui/logo.png" is exported
				// without listing; names with no dot are listed, and an empty listing is also
				// treated as a file.
				int offset = srcFilename.lastIndexOf('.');
				if (offset > 0){
					// a file that fails to export fails the whole export
					return exportResourceFile(path, overwrite);
				}else{
					String[] list =  am.list(srcFilename);
					if (list.length>0){
						// Children are visited in listing order, and the first failure stops the
						// walk, leaving files already exported in place.
						for(String file : list){
							success = recursivelyExportAssetFiles(path + "/" + file, overwrite);
							if (!success){
								return success;
							}
						}
					}else{
						return exportResourceFile(path, overwrite);
					}
				}
	
		} catch (IOException e) {
				e.printStackTrace();
				return false;
		}
		// Reached only when every child of a non-empty directory exported successfully.
		return true;
	}
	
	/**
	 * 解压Assets目录文件到SD卡
	 * @param directoryName
	 * @param overwrite
	 * @return
	 */
	public static boolean exportResourceDirectory(String directoryName, boolean overwrite) {
		// Removes one trailing slash so child paths join as "dir/child" rather than "dir//child",
		// e.g. "data/" becomes "data".
		if (directoryName.endsWith("/")){
			directoryName = directoryName.substring(0, directoryName.lastIndexOf('/'));
		}		
		return recursivelyExportAssetFiles(directoryName, overwrite);
	}
}
