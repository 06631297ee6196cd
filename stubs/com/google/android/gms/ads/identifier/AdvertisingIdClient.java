// Stand-in for Play services' advertising id (com.google.android.gms.ads.identifier.AdvertisingIdClient):
// not available without the Play services package; otherwise the device's id, made once and kept.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Any thread may call this stub, whereas Play services throws IllegalStateException when this
	 * is called on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new GooglePlayServicesNotAvailableException(1);
		}
		SharedPreferences prefs = context.getSharedPreferences("adid", Context.MODE_PRIVATE);
		if (!prefs.contains("id")) {
			prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
		}
		return new Info(prefs.getString("id", ""));
	}
}
