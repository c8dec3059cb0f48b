/*
 * Bills through the Play Billing Library. The constructor opens the BillingClient connection, and
 * a successful setup marks billing available and reads the owned in-app SKUs with queryPurchases.
 * Each purchase update repeats that same query instead of using the list it is given, so the owned
 * set always comes from one place.
 */
package ixbevik.liband.mapaymentsgoogleplay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/** Google Play billing through the Play Billing Library. */
public class MaPaymentsGooglePlay extends MaPayments implements PurchasesUpdatedListener, BillingClientStateListener {

	private final Activity activity;
	private final BillingClient client;

	// key: the app's licence key, for checking purchase signatures on the device; not checked here.
	public MaPaymentsGooglePlay(Activity a, String key) {
		activity = a;
		client = BillingClient.newBuilder(a).setListener(this).enablePendingPurchases().build();
		client.startConnection(this);
	}

	public void onBillingSetupFinished(BillingResult r) {
		// resume runs even after a failed setup; it then returns at once because available is
		// false.
		available = r.getResponseCode() == BillingClient.BillingResponseCode.OK;
		resume();
	}

	public void onBillingServiceDisconnected() {
		// Until another setup succeeds, resume returns at once and the owned set stays as it was.
		available = false;
	}

	public void resume() {
		if (!available) return;
		Purchase.PurchasesResult r = client.queryPurchases(BillingClient.SkuType.INAPP);
		if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
		ArrayList<String> skus = new ArrayList<String>();
		for (Purchase p : r.getPurchasesList()) {
			// Pending purchases are left out, so a SKU counts as owned only once it is paid.
			if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) skus.add(p.getSku());
		}
		setOwned(skus);
	}

	public void purchase(String sku) {
		// Shows the store's purchase screen over the activity; the outcome arrives through
		// onPurchasesUpdated.
		client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build());
	}

	public void onPurchasesUpdated(BillingResult r, List<Purchase> purchases) {
		resume();
	}
}
