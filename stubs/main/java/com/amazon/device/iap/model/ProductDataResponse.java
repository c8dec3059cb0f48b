/* Stand-in for Amazon In-App Purchasing: the answer to getProductData (never asked here). */
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
