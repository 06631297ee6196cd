/*
 * Builds the JSON body of an event. One process-wide instance reads the app's version code and
 * name from the package manager on the first getInstance. getEventParameters then adds the event
 * name, the value, the saved user uid, the package name, the version and the current time,
 * followed by every extra in the bundle.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class NPParametersBuilder {
    private static String TAG = "NPParametersBuilder";
    private static NPParametersBuilder mInstance;
    private static Context mAppContext;
    public static int versionCode = 0;
    private static String versionName = "";

    public static NPParametersBuilder getInstance(Activity act, boolean appsflyer) {
        // The application context is replaced on every call, even once the instance exists, so
        // getAppContext gives the latest caller's application.
        mAppContext = act.getApplicationContext();
        if (mInstance == null) {
            mInstance = new NPParametersBuilder();
            try {
                PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
            } catch (Exception e) {
                // If the package lookup fails, versionCode stays 0 and versionName stays empty,
                // and events are still built with those values.
                Log.e(TAG, e.toString());
            }
        }
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public JSONObject getEventParameters(Activity act, String eventName, double valueToSum, Bundle bundle) throws Exception {
        JSONObject params = new JSONObject();
        params.put("EventCommand", eventName);
        params.put("Value", valueToSum);
        params.put("UID", Saveaccountandpassword.getUserUid(act));
        params.put("PackageName", act.getPackageName());
        params.put("VersionCode", versionCode);
        params.put("VersionName", versionName);
        params.put("UtcTimeStamp", System.currentTimeMillis());
        // Bundle keys are put after the fixed fields, so a bundle key such as "UID" overwrites the
        // fixed value. JSONObject.wrap turns arrays, collections and maps into JSON types. The
        // bundle must not be null.
        for (String key : bundle.keySet()) {
            params.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return params;
    }
}
