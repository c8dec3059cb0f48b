/* Stand-in for the Amazon Mobile Ads SDK: banner sizes. */
package com.amazon.device.ads;

public class AdSize {
	public static final AdSize SIZE_AUTO = new AdSize();
	public static final AdSize SIZE_320x50 = new AdSize();
}
