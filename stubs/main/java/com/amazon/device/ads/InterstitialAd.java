/*
 * Stand-in for the Amazon Mobile Ads SDK: the interstitial. A load is answered "no ad" through the
 * listener on the main thread, so nothing is ever shown.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(InterstitialAd.this, new AdError());
			}
		});
		return true;
	}

	public boolean showAd() {
		return true;
	}
}
