/* Stand-in for Amazon In-App Purchasing: the receipt of an owned SKU. */
package com.amazon.device.iap.model;

public class Receipt {
	private String sku;

	public String getSku() {
		return sku;
	}

	public boolean isCanceled() {
		return false;
	}
}
