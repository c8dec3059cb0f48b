/*
 * Stand-in for the MoPub SDK: the banner view. It shows nothing; a load is answered NO_FILL
 * through the listener on the main thread a second later, as a device without network would.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener listener;
	public String adUnitId;
	public int loads;

	public MoPubView(Context context) {
		super(context);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void loadAd() {
		loads++;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (listener != null) listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
			}
		}, 1000);
	}

	public void destroy() {
		listener = null;
	}
}
