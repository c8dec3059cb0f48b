/*
 * Stand-in for the Google Play Billing Library (2.x): the client. It answers unpaid: the
 * connection succeeds, nothing is owned and a purchase comes back USER_CANCELED. Only a test
 * writes `owned` (SKUs the account owns); `flows` records each SKU a purchase was started for.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
	public static final Set<String> owned = new HashSet<String>();
	public static final List<String> flows = new ArrayList<String>();
	private final PurchasesUpdatedListener listener;

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener l) {
			listener = l;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	BillingClient(PurchasesUpdatedListener l) {
		listener = l;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener l) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> list = new ArrayList<Purchase>();
		for (String sku : owned) list.add(new Purchase(sku));
		return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		flows.add(params.getSku());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}
}
