// Stand-in for the billing helper's SKU details (com.aldatia.util.SkuDetails): id, formatted price and
// currency code.
package com.aldatia.util;

public class SkuDetails {
	private final String sku;
	private final String price;
	private final String priceCurrencyCode;

	public SkuDetails(String sku, String price, String priceCurrencyCode) {
		this.sku = sku;
		this.price = price;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
