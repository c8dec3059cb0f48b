/* Stand-in for the Google Play Billing Library: callbacks of BillingClient.startConnection. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
