/* Stand-in for the Amazon Mobile Ads SDK: why a load failed (here always: no ad). */
package com.amazon.device.ads;

public class AdError {
}
