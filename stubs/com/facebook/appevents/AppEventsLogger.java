// Stand-in for Facebook's app events logger (com.facebook.appevents.AppEventsLogger): no Facebook
// service here. It keeps every logged event.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
	/** Every logged event, as "name value {parameters}", in order. */
	public static final List<String> logged = new ArrayList<String>();

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * This and the Bundle form record a value of 0, whereas Facebook's SDK sends such events with
	 * no value to sum.
	 */
	public void logEvent(String eventName) {
		logEvent(eventName, 0, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		logEvent(eventName, 0, parameters);
	}

	public void logEvent(String eventName, double valueToSum) {
		logEvent(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				params.put(key, parameters.get(key));
			}
		}
		String event = eventName + " " + valueToSum + " " + params;
		Log.i("AppEventsLogger", event);
		logged.add(event);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		Bundle b = new Bundle();
		b.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, amount.doubleValue(), b);
	}
}
