/*
 * Bills through Amazon In-App Purchasing. The listener is registered with the application context,
 * and resume asks for user data and purchase updates; the answers arrive as callbacks. The
 * user-data answer sets available, and each successful update answer turns the non-cancelled
 * receipts into the owned set.
 */
package ixbevik.liband.mapaymentsgoogleplay;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;

/** Amazon Appstore billing through Amazon In-App Purchasing. */
public class MaPaymentsAmazon extends MaPayments implements PurchasingListener {

	public MaPaymentsAmazon(Activity a) {
		PurchasingService.registerListener(a.getApplicationContext(), this);
	}

	public void resume() {
		PurchasingService.getUserData();
		// true asks for the full purchase history, not only changes since the last request.
		PurchasingService.getPurchaseUpdates(true);
	}

	public void purchase(String sku) {
		PurchasingService.purchase(sku);
	}

	public void onUserDataResponse(UserDataResponse r) {
		available = r.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL;
	}

	public void onPurchaseResponse(PurchaseResponse r) {
		// Whatever the purchase result, the owned set is rebuilt from a fresh updates query.
		PurchasingService.getPurchaseUpdates(true);
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse r) {
		// A failed answer keeps the previous owned set.
		if (r.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return;
		ArrayList<String> skus = new ArrayList<String>();
		for (Receipt rc : r.getReceipts()) {
			if (!rc.isCanceled()) skus.add(rc.getSku());
		}
		setOwned(skus);
	}
}
