// Stand-in for the AppsFlyer SDK's entry point (com.appsflyer.AppsFlyerLib): no attribution service
// here. It keeps what it is given; each start is an organic install whose conversion data
// (is_first_launch true only on the first start, kept in preferences) reaches the listener
// registered after the start through the SDK's own callback AppsFlyerLib$2.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	private static final String PREFS = "appsflyer-data";
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	/** The registered conversion listener. */
	static AppsFlyerConversionListener ˋॱ;

	/** Every tracked event, as "name {values}", in order. */
	public final List<String> events = new ArrayList<String>();
	public String devKey;
	public String currencyCode;
	private Map<String, String> conversion;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void startTracking(Application app, String key) {
		devKey = key;
		SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int launches = prefs.getInt("launches", 0);
		prefs.edit().putInt("launches", launches + 1).commit();
		conversion = new HashMap<String, String>();
		conversion.put("af_status", "Organic");
		conversion.put("is_first_launch", String.valueOf(launches == 0));
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		ˋॱ = listener;
		final Map<String, String> data = conversion;
		conversion = null;
		if (data != null) {
			final p.b callback = new AppsFlyerLib$2(this, new HashMap(), new WeakReference<Context>(context));
			new Handler(Looper.getMainLooper()).post(() -> callback.ˊ(data));
		}
	}

	public void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public void trackEvent(Context context, String name, Map<String, Object> values) {
		String event = name + " " + new TreeMap<String, Object>(values);
		Log.i("AppsFlyer", "trackEvent " + event);
		events.add(event);
	}

	static void access$8500(Map<String, String> data) {
		if (ˋॱ != null) {
			ˋॱ.onInstallConversionDataLoaded(data);
		}
	}

	static void access$9600(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
