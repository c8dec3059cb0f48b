/*
 * Stand-in for Amazon In-App Purchasing: the service. It answers unpaid: the user is known,
 * nothing is owned and a purchase fails (as when the user cancels). Answers reach the listener on
 * the main thread. Only a test writes `owned` (SKUs the user owns).
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchasingService {
	public static final Set<String> owned = new HashSet<String>();
	private static PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener l) {
		listener = l;
	}

	public static void getUserData() {
		post(() -> listener.onUserDataResponse(new UserDataResponse()));
	}

	public static void getPurchaseUpdates(boolean reset) {
		List<Receipt> receipts = new ArrayList<Receipt>();
		for (String sku : owned) receipts.add(new Receipt(sku));
		post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(receipts)));
	}

	public static void purchase(String sku) {
		post(() -> listener.onPurchaseResponse(new PurchaseResponse()));
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
