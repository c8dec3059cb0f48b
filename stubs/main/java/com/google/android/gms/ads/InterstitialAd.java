/*
 * Stand-in for Google Play services ads: the interstitial. A load is answered "no fill" through
 * the listener on the main thread, so it never becomes loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;
	public String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(3); // AdRequest.ERROR_CODE_NO_FILL
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
