/* Stand-in for the Google Play Billing Library: an owned purchase, and a query's list of them. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private final String sku;

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	public static class PurchasesResult {
		private final int code;
		private final List<Purchase> list;

		PurchasesResult(int code, List<Purchase> list) {
			this.code = code;
			this.list = list;
		}

		public int getResponseCode() {
			return code;
		}

		public List<Purchase> getPurchasesList() {
			return list;
		}
	}

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}
}
