/* Stand-in for Amazon In-App Purchasing: the answer to getUserData (a known user). */
package com.amazon.device.iap.model;

public class UserDataResponse {
	public enum RequestStatus {
		SUCCESSFUL
	}

	public RequestStatus getRequestStatus() {
		return RequestStatus.SUCCESSFUL;
	}
}
