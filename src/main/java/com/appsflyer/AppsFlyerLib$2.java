/*
 * Handles the outcome of a deep-link attribution lookup. On success it merges the returned pairs
 * into the attribution map, stores the map as JSON under "deeplinkAttribution", and passes it to
 * AppsFlyerLib.access$8500. On failure it stores the map unchanged and passes the message to
 * ˋॱ.onAttributionFailure. The context is held weakly, so a cleared reference only skips the save.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$2 implements p.b {
    private AppsFlyerLib lib;
    /**
     * Changed in place, so the caller's map sees the merged keys; a returned key that already
     * exists overwrites the old value.
     */
    private Map attribution;
    private WeakReference<Context> contextReference;

    AppsFlyerLib$2(AppsFlyerLib lib, Map map, WeakReference<Context> reference) {
        this.lib = lib;
        attribution = map;
        contextReference = reference;
    }

    @Override
    public final void ˊ(Map<String, String> map) {
        Iterator keys = map.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            this.attribution.put(key, map.get(key));
        }

        this.saveDeeplinkAttribution(this.attribution);
        com.appsflyer.AppsFlyerLib.access$8500(this.attribution);
    }

    @Override
    public final void ॱ(String message) {
        // If ˋॱ is null, a failure neither saves the map nor reports anything.
        if (com.appsflyer.AppsFlyerLib.ˋॱ != null) {
            this.saveDeeplinkAttribution(this.attribution);
            com.appsflyer.AppsFlyerLib.ˋॱ.onAttributionFailure(message);
        }

    }

    private void saveDeeplinkAttribution(Map<String, String> map) {
        if (this.contextReference.get() != null) {
            String json = (new JSONObject(map)).toString();
            AppsFlyerLib.access$9600(this.contextReference.get(), "deeplinkAttribution", json);
        }

    }
}
