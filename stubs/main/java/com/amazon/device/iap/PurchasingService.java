/*
 * Stand-in for Amazon In-App Purchasing: the service. It answers unpaid: the user is known,
 * nothing is owned and a purchase fails (as when the user cancels). Answers reach the listener on
 * the main thread.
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

public class PurchasingService {
	private static PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener l) {
		listener = l;
	}

	public static void getUserData() {
		post(new Runnable() {
			public void run() {
				listener.onUserDataResponse(new UserDataResponse());
			}
		});
	}

	public static void getPurchaseUpdates(boolean reset) {
		post(new Runnable() {
			public void run() {
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new ArrayList<Receipt>()));
			}
		});
	}

	public static void purchase(String sku) {
		post(new Runnable() {
			public void run() {
				listener.onPurchaseResponse(new PurchaseResponse());
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
