/* Stand-in for the Google Play Billing Library: the outcome of a request. */
package com.android.billingclient.api;

public class BillingResult {
	private final int code;

	BillingResult(int code) {
		this.code = code;
	}

	public int getResponseCode() {
		return code;
	}
}
