package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$2 implements p.b {
    private AppsFlyerLib ˏ;
    private Map ॱ;
    private WeakReference<Context> ˊ;

    AppsFlyerLib$2(AppsFlyerLib lib, Map map, WeakReference<Context> reference) {
        ˏ = lib;
        ॱ = map;
        ˊ = reference;
    }

    @Override
    public final void ˊ(Map<String, String> map) {
        Iterator keys = map.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            this.ॱ.put(key, map.get(key));
        }

        this.ˎ(this.ॱ);
        com.appsflyer.AppsFlyerLib.access$8500(this.ॱ);
    }

    @Override
    public final void ॱ(String message) {
        if (com.appsflyer.AppsFlyerLib.ˋॱ != null) {
            this.ˎ(this.ॱ);
            com.appsflyer.AppsFlyerLib.ˋॱ.onAttributionFailure(message);
        }

    }

    private void ˎ(Map<String, String> map) {
        if (this.ˊ.get() != null) {
            String json = (new JSONObject(map)).toString();
            AppsFlyerLib.access$9600((Context)this.ˊ.get(), "deeplinkAttribution", json);
        }

    }
}
