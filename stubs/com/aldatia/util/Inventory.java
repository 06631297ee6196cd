// Stand-in for the billing helper's inventory (com.aldatia.util.Inventory): the SKU details queried,
// and no purchases (unpaid).
package com.aldatia.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}
}
