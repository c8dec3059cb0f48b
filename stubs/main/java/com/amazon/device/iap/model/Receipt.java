/* Stand-in for Amazon In-App Purchasing: the receipt of an owned SKU. */
package com.amazon.device.iap.model;

public class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public boolean isCanceled() {
		return false;
	}
}
