/* Stand-in for Amazon In-App Purchasing: the answer to purchase (a failed one: nothing bought). */
package com.amazon.device.iap.model;

public class PurchaseResponse {
}
