/*
 * Stand-in for the Amazon Mobile Ads SDK: the banner view. It shows nothing; a load is answered
 * "no ad" through the listener on the main thread once the timeout has passed, as a device
 * without network would.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {
	private AdListener listener;
	public int loads, timeout;

	public AdLayout(Context context, AdSize size) {
		super(context);
	}

	public void setTimeout(int millis) {
		timeout = millis;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		loads++;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(AdLayout.this, new AdError());
			}
		}, timeout);
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
