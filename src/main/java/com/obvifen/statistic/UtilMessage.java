/*
 * Holds process-wide values shared by both reporters: ids checked at initialisation, current uid
 * read per request, fixed SDK version, and activation device fields.
 */
package com.obvifen.statistic;

import java.util.HashMap;
import java.util.Map;

public class UtilMessage {
    public static String Gameid = "";
    public static String Ditchid = "";
    public static String Uid = "";
    private static String sdkversion = "1.0.0";
    public static Map<String, String> DeviceInfo = new HashMap<String, String>();

    public static void updateUid(String uid) {
        Uid = uid;
    }

    public static String ToCommVersion() {
        return sdkversion;
    }
}
