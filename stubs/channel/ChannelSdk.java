// Stand-in for the channel's sign-in and billing SDK behind the common SDK (the "sdk" class that
// assets/commonsdk.json names). Init answers 100 (101 without app id or key); a login (2, or 18 for its
// own login screen, a guest kept in preferences) answers 110, status 10, with a uid and a token derived
// from the account; logout (10, 53) 120; quit (17) 144; pay (7) unpaid (131) unless a test's own call
// set paid, then 130 with the purchase. Every call is kept in calls and printed.
package channel;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.ComSDKAbstract;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ChannelSdk extends ComSDKAbstract {
	/** "type params" of every call. */
	public static final List<String> calls = new ArrayList<String>();
	/** Set only by a test: pay answers paid. */
	public static boolean paid = false;
	private int logins = 0;

	@Override
	protected void callFunc(int type, Map<String, Object> params, Runnable run) {
		String call = type + (params == null ? "" : " " + params);
		synchronized (calls) {
			calls.add(call);
		}
		System.out.println("channel: " + call);
		switch (type) {
			case 1:
				callBack(empty(params, "appid") || empty(params, "appkey") ? 101 : 100, 0, "init", null);
				break;
			case 2:
			case 18:
				login(type == 2 && !empty(params, "username") ? (String) params.get("username") : guest());
				break;
			case 10:
			case 53:
				callBack(120, 0, "logout", null);
				break;
			case 17:
				callBack(144, 0, "quit", null);
				break;
			case 7:
				pay(params);
				break;
			default:
				Log.i("ChannelSdk", "kept " + call);
		}
	}

	private static boolean empty(Map<String, Object> params, String key) {
		return params == null || params.get(key) == null || "".equals(params.get(key));
	}

	private void login(String account) {
		logins++;
		Bundle b = new Bundle();
		b.putString("uid", md5(account).substring(0, 12));
		b.putString("token", md5(account + "#" + logins));
		System.out.println("channel: login " + account);
		callBack(110, 10, "login", b);
	}

	private String guest() {
		SharedPreferences prefs = mContext.getSharedPreferences("channel", 0);
		String guest = prefs.getString("guest", null);
		if (guest == null) {
			guest = "guest-" + UUID.randomUUID();
			prefs.edit().putString("guest", guest).commit();
		}
		return guest;
	}

	private void pay(Map<String, Object> p) {
		if (!paid) {
			System.out.println("channel: pay " + p.get("price") + " unpaid");
			callBack(131, 0, "unpaid", null);
			return;
		}
		Bundle b = new Bundle();
		String[] keys = { "Price", "price", "Amount", "amount", "RID", "rid", "PlatformName", "platformUserName",
				"SID", "sid", "ServerName", "serverName", "MoneyName", "moneyName", "Exchange", "exchange",
				"RoleName", "roleName", "Description", "description", "Extra", "extra" };
		for (int i = 0; i < keys.length; i += 2) {
			b.putString(keys[i], (String) p.get(keys[i + 1]));
		}
		try {
			Locale locale = mContext.getResources().getConfiguration().getLocales().get(0);
			b.putString("Currenct", Currency.getInstance(locale).getCurrencyCode());
		} catch (IllegalArgumentException e) {
			Log.i("ChannelSdk", "no currency for the locale");
		}
		callBack(130, 0, "paid", b);
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
