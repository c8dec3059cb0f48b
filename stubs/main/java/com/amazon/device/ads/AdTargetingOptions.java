/* Stand-in for the Amazon Mobile Ads SDK: targeting options of a request. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
