/* Stand-in for the Amazon Mobile Ads SDK: properties of a loaded ad (none load here). */
package com.amazon.device.ads;

public class AdProperties {
}
