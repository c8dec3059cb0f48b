/* Stand-in for the Amazon Mobile Ads SDK: the app key registry. */
package com.amazon.device.ads;

public class AdRegistration {
	public static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
