// Stand-in for Facebook's app event names (com.facebook.appevents.AppEventsConstants); its presence
// tells the caller that Facebook app events can be logged.
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
