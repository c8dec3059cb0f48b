/* Stand-in for Amazon In-App Purchasing: the answer to getPurchaseUpdates, the user's receipts. */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	private final List<Receipt> receipts;

	public enum RequestStatus {
		SUCCESSFUL
	}

	public PurchaseUpdatesResponse(List<Receipt> receipts) {
		this.receipts = receipts;
	}

	public RequestStatus getRequestStatus() {
		return RequestStatus.SUCCESSFUL;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}
}
