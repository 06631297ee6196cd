// Stand-in for the Google Play in-app billing helper (com.aldatia.util.IabHelper): no Play billing
// service here. It answers unpaid (no purchases) and reports billing unavailable unless a test's own
// call to setAvailable makes it available with the SKU details given.
package com.aldatia.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static Map<String, SkuDetails> catalogue;
	private boolean setupDone;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Makes billing available with these SKU details; with none, unavailable again. */
	public static void setAvailable(SkuDetails... details) {
		catalogue = null;
		if (details.length > 0) {
			catalogue = new LinkedHashMap<String, SkuDetails>();
			for (SkuDetails d : details) {
				catalogue.put(d.getSku(), d);
			}
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = catalogue != null;
		listener.onIabSetupFinished(setupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	/**
	 * Answers on the calling thread before returning, unlike the helper, which queries inventory
	 * on a background thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
		Inventory inv = new Inventory();
		if (querySkuDetails && moreItemSkus != null) {
			for (String sku : moreItemSkus) {
				if (catalogue.containsKey(sku)) {
					inv.addSkuDetails(catalogue.get(sku));
				}
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void dispose() {
		setupDone = false;
	}
}
