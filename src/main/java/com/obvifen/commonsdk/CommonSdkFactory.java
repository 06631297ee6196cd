package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Makes the one common SDK object of the process, of the class that assets/commonsdk.json names
 * under "sdk", and hands it the latest activity and callback.
 */
public class CommonSdkFactory {
	private static ComSDKAbstract sdk = null;

	/**
	 * The class is made only once; the activity and callback are replaced on every call.
	 */
	public static synchronized ComSDKAbstract getSdk(Activity context, ICommonCallback callback) {
		if (sdk == null) {
			try {
				// Made by reflection, so the named class needs a public no-argument constructor.
				sdk = (ComSDKAbstract) Class.forName(config(context).getString("sdk")).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Can't create the common SDK", e);
			}
		}
		sdk.mContext = context;
		sdk.mCallback = callback;
		return sdk;
	}

	/**
	 * The file is read anew on every call and must be UTF-8 JSON.
	 */
	static JSONObject config(Context context) throws Exception {
		InputStream in = context.getAssets().open("commonsdk.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}
}
