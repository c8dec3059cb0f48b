/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): the ad that a listener is told about. */
package com.amazon.device.ads;

public interface Ad {
}
