/*
 * Runs banner and interstitial ads for an Android activity on top of the AndPremium base.
 * addAdView starts one banner network, and an Amazon banner failure switches to AdMob or MoPub
 * through onAdFailedToLoad. Game code drives everything through string commands sent to order,
 * which posts view changes to the UI thread and returns sizes through iAnswer. Interstitials try
 * Amazon first and load AdMob when Amazon fails. Shared flags such as viewAds, adsHidden and
 * amazonAdEnabled decide which banner view is visible.
 */
package ixbevik.liband;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.appbrain.AppBrain;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaHelper;

public class AndAppHelper extends AndPremium implements AdListener, MoPubView.BannerAdListener {

	/**
	 * AdMob banner ad unit id, passed to setAdUnitId in addAdmobView, so it must be set before
	 * AdMob banners start.
	 */
	public static String adMobCode = null;

	/**
	 * Amazon app key, registered in both initAmazon and initAmazonInterstitial.
	 */
	public static String amazonCode = null;

	public static String moPubCode = null;

	public static AdSize amazonAdSize = AdSize.SIZE_320x50;

	/**
	 * -100 means not set: initAmazon then fills width and height from 321x51 scaled by screen
	 * density, while a preset value is kept.
	 */
	public static int amazonAdWidth = -100;
	
	public static int amazonAdHeight = -100;
	
	/**
	 * Layout rules given to every new banner view, bottom-center by default; ads:top and
	 * ads:bottom replace the rules on existing views but leave these fields alone.
	 */
	public static int adsParam1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
	public static int adsParam2 = RelativeLayout.CENTER_HORIZONTAL;

	/**
	 * Pixel size computed by addAdmobView and initMoPub, zero until one of them runs; read by
	 * ads:height and by the ads:top and ads:bottom layouts.
	 */
	public static int adWidth = 0;

	public static int adHeight = 0;

	/**
	 * Set by the Amazon banner callbacks and cleared on failure; gates the reload in adRefresh and
	 * the Amazon branch of ads:height.
	 */
	public boolean amazonAdLoaded = false;

	/**
	 * True while Amazon is the active banner network; onAdFailedToLoad clears it, so fallback runs
	 * once until onAdLoaded sets it again.
	 */
	public boolean amazonAdEnabled = false;

	public AdLayout amazonAdView = null;

	public AdView adView = null;
	
	public MoPubView mAdView = null;
	
	/**
	 * Makes ads:hide and ads:show act only on a real change, and keeps fallback banners hidden
	 * while ads are hidden.
	 */
	private boolean adsHidden = false;
	
	/**
	 * Counts MoPub banner failures over the activity's life.
	 */
	public int watchdogMopub = 0;
	
	private InterstitialAd amazonInterstitialAd;
	
	/**
	 * Set when the Amazon interstitial loads and cleared when shown, so each load is shown at most
	 * once.
	 */
	private boolean amazonIntLoaded = false;

	/**
	 * Counts AdMob interstitial load failures; retries stop once it reaches 50.
	 */
	int watchdog = 0;
	
	com.google.android.gms.ads.InterstitialAd interstitialAdMob;

	public String interstitialAdMobCode = "";

	/**
	 * Stops loadAdMobInterstitial from starting a second request while one is pending; the
	 * listener and initAdMobInterstitial reset it.
	 */
	boolean interstitialAdmobLoading = false;
	
	/**
	 * Interstitials shown by either network, checked against interstitialShowTimes; nothing in
	 * this class resets it.
	 */
	int interstitialShown = 0;
	
	public int interstitialShowTimes = 2;
	
	/**
	 * Time of the last interstitial from ads:interstitial:show, from MaHelper.getUnixtime; the
	 * initial 0 lets the first show pass.
	 */
	public long interstitialLastShown = 0L;
	
	/**
	 * Starts one banner network by priority: Amazon, then MoPub, then AdMob.
	 */
	protected void addAdView() {
		if (viewAds) {
			if (viewAmazonAds) {
				initAmazon();
			} else if (viewMoPubAds) {
				initMoPub();
			} else if (viewAdMobAds) {
				initAdmob();
			}
		}
	}

	@Override
	public void prepareView(MaApp app, int wid, int hei, boolean gl2,int guiWid,int guiHei) {
		// The init methods add their views to globalLayout, so the banner is attached before the
		// layout becomes the content view.
		prepare(app,wid,hei,gl2,guiWid,guiHei);
		
		if (viewAds) {
			addAdView();
		}
		this.setContentView(globalLayout);
	}

	@Override
	protected void onPause() {
		// Only the AdMob banner is paused and resumed here.
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (payments != null) {
			payments.resume();
		}
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onCreateDefault(int requestedOrientation) {
		super.onCreateDefault(requestedOrientation);
		if (initAppBrain) {
			AppBrain.init(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first; the base handler runs only when it reports it
		// did not handle it.
		if (payments != null) {
			if (!payments.onActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void order(String command) {
		if (command.equals("adRefresh") || command.equals("ads:refresh")) {
			// When the Amazon banner exists but is not visible, the switch to the fallback network
			// is posted to the UI thread, while the Amazon reload below runs at once on the
			// calling thread.
			if (viewAds && viewAmazonAds && amazonAdView != null && amazonAdView.getVisibility() != View.VISIBLE) {
				runOnUiThread(new Runnable() {
					public void run() {
						AndAppHelper.this.onAdFailedToLoad(null, null);
					}
				});
				try {
					if (amazonAdEnabled && amazonAdLoaded) {
						amazonAdView.loadAd(new AdTargetingOptions());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (command.equals("init")) {
			// Acts like an Amazon failure so the fallback banner is set up; onAdFailedToLoad does
			// so only while amazonAdEnabled is true.
			if (viewAmazonAds) {
				runOnUiThread(new Runnable() {
					public void run() {
						AndAppHelper.this.onAdFailedToLoad(null, null);
					}
				});
			}
		}else if(command.equals("ads:interstitial:show")){
			if(viewAds){
				runOnUiThread(new Runnable() {
					public void run() {
						// viewAds is checked again because ads:remove may clear it before this
						// runnable runs.
						if(viewAds){
							// Needs a gap of more than 60 since the last show: shown at 1000, a
							// call at 1050 is ignored and one at 1061 goes ahead. Amazon is tried
							// before AdMob, and both count toward the same cap, 2 by default.
							if((MaHelper.getUnixtime()-interstitialLastShown)>60){
								if(amazonIntLoaded && amazonInterstitialAd!=null && interstitialShown<interstitialShowTimes){
									amazonInterstitialAd.showAd();
									amazonIntLoaded = false;
									interstitialShown++;
									interstitialLastShown = MaHelper.getUnixtime();
								}else if(interstitialAdMob!=null && interstitialAdMob.isLoaded() && interstitialShown<interstitialShowTimes){
									interstitialAdMob.show();
									interstitialShown++;
									interstitialLastShown = MaHelper.getUnixtime();
								}else{
									if(interstitialAdMob!=null && !interstitialAdMob.isLoaded()){
										Gdx.app.log("test", "notloaded");
									}
								}
							}
						}
					}
				});
			}
		}else if(command.equals("ads:interstitial:load")){
			if(viewAds){
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		}else if(command.equals("ads:interstitial:admob:show")){
			// Shows AdMob directly, with no time gap check and no update to interstitialLastShown,
			// but it still counts toward the cap.
			if(viewAds){
				runOnUiThread(new Runnable() {
					public void run() {
						if(viewAds){
							if(interstitialAdMob!=null && interstitialAdMob.isLoaded() && interstitialShown<interstitialShowTimes){
								interstitialAdMob.show();
								interstitialShown++;
							}
						}
					}
				});
			}
		}else if(command.equals("ads:interstitial:admob:load")){
			if(viewAds){
				runOnUiThread(new Runnable() {
					public void run() {
						// Does nothing until initAdMobInterstitial has created the ad object.
						if(interstitialAdMob!=null && viewAds){
							loadAdMobInterstitial();
						}
					}
				});
			}
		}else if (command.equals("ads:remove")) {
			// Cleared at once on the calling thread so later commands stop now; the views are
			// destroyed and set to null on the UI thread, so later show, hide and layout commands
			// skip them.
			viewAds = false;
			runOnUiThread(new Runnable() {
				public void run() {
					viewAmazonAds = false;
					amazonAdEnabled = false;
					if (amazonAdView != null) {
						viewAmazonAds = false;
						amazonAdEnabled = false;
						amazonAdView.setEnabled(false);
						amazonAdView.destroy();
						amazonAdView = null;
					}
					if (adView != null) {
						adView.setEnabled(false);
						adView.destroy();
						adView = null;
					}
					if(mAdView!=null){
						mAdView.setEnabled(false);
						mAdView.destroy();
						mAdView = null;
					}
					viewAds = false;
				}
			});
		} else if (command.equals("ads:height")) {
			// Gives the measured Amazon height while Amazon is loaded and active, else the
			// computed adHeight; the answer goes through iAnswer.
			if (amazonAdEnabled && amazonAdLoaded && amazonAdView != null) {
				iAnswer = amazonAdView.getHeight();
			} else {
				iAnswer = adHeight;
			}
		}else if (command.equals("ads:hide")) {
			if(!adsHidden){
				adsHidden = true;
				runOnUiThread(new Runnable() {
					public void run() {
						// The Amazon view is always hidden; the other banners are hidden only when
						// Amazon is not the active network.
						hideView(amazonAdView);
						if(!viewAmazonAds || !amazonAdEnabled){
							hideView(adView);
						}
						if(!viewAmazonAds || !amazonAdEnabled){
							hideView(mAdView);
						}
					}
				});
			}
		} else if (command.equals("ads:show")) {
			if(adsHidden){
				adsHidden = false;
				runOnUiThread(new Runnable() {
					public void run() {
						// Only one side is made visible: the fallback banners when Amazon is
						// inactive, otherwise the Amazon view.
						if(!viewAmazonAds ||  !amazonAdEnabled){
							showView(adView);
						}
						if(!viewAmazonAds ||  !amazonAdEnabled){
							showView(mAdView);
						}
						if(viewAmazonAds && amazonAdEnabled){
							showView(amazonAdView);
						}
					}
				});
			}
		} else if (command.equals("adstobottom") || command.equals("ads:bottom")) {
			if (viewAds) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Replaces the rules that came from adsParam1 and adsParam2, and uses
						// adWidth and adHeight for all three views.
						RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
						adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						if (adView != null) {
							adView.setLayoutParams(adParams);
						}
						if(mAdView!=null){
							mAdView.setLayoutParams(adParams);
						}
						if (amazonAdView != null) {
							amazonAdView.setLayoutParams(adParams);
						}
					}
				});
			}
		} else if (command.equals("adstotop") || command.equals("ads:top")) {
			if (viewAds) {
				runOnUiThread(new Runnable() {
					public void run() {
						RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
						adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						if (adView != null) {
							adView.setLayoutParams(adParams);
						}
						if(mAdView!=null){
							mAdView.setLayoutParams(adParams);
						}						
						if (amazonAdView != null) {
							amazonAdView.setLayoutParams(adParams);
						}
					}
				});
			}
		} else if (command.equals("adheight")) {
			// Measures only the AdMob banner and answers 0 when it does not exist; an Android view
			// reports 0 until it has been laid out.
			if (adView != null) {
				iAnswer = adView.getHeight();
			} else {
				iAnswer = 0;
			}
		} else if (command.equals("adwidth")) {
			if (adView != null) {
				iAnswer = adView.getWidth();
			} else {
				iAnswer = 0;
			}
		} else {
			super.order(command);
		}
	}

	protected void initAmazon() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		if(amazonAdWidth == -100){
			// Density scaling, for example density 2.0 gives 642x102 pixels.
			amazonAdWidth = (int) (321f * displaymetrics.density);
			amazonAdHeight = (int) (51f * displaymetrics.density);
		}
		AdRegistration.setAppKey(amazonCode);
		amazonAdView = new AdLayout(this, amazonAdSize);
		amazonAdView.setTimeout(1000);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(amazonAdWidth, amazonAdHeight);
		lp.addRule(adsParam1);
		lp.addRule(adsParam2);
		// This activity listens for load and failure, so onAdLoaded and onAdFailedToLoad switch
		// networks; amazonAdEnabled is set before loadAd so an early failure still starts the
		// fallback.
		amazonAdView.setListener(this);
		globalLayout.addView(amazonAdView, lp);
		amazonAdEnabled = true;

		amazonAdView.loadAd(new AdTargetingOptions());
	}

	public void initAdmob() {
		// An existing view is reused, so a repeat call only sends a new request; its visibility
		// follows adsHidden.
		if (adView == null) {
			addAdmobView();
		}
		adView.setVisibility(adsHidden ? View.GONE : View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// Views are destroyed but their fields keep the references.
		super.onDestroy();
		if(mAdView!=null) {
			mAdView.destroy();
		}
		if(adView!=null) {
			adView.destroy();
		}
		if(amazonAdView!=null) {
			amazonAdView.destroy();
		}
	}
	
	public void addAdmobView() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// 321x51 scaled by density; this overwrites adWidth and adHeight on every call.
		adWidth = (int) (321f * displaymetrics.density);
		adHeight = (int) (51f * displaymetrics.density);
		Gdx.app.log("test", "addingAdView");

		adView = new AdView(this);
		adView.setAdUnitId(adMobCode);
		adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		// Color 0 is fully transparent, so the game shows through around the banner.
		adView.setBackgroundColor(0);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		adParams.addRule(adsParam1);
		adParams.addRule(adsParam2);

		globalLayout.addView(adView, adParams);
	}

	protected void initMoPub() {
		// Built only once; later calls, including Amazon fallback, neither rebuild nor reload an
		// existing MoPub banner.
		if(mAdView==null){
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			adWidth = (int) (321f * displaymetrics.density);
			adHeight = (int) (51f * displaymetrics.density);
			
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			adParams.addRule(adsParam1);
			adParams.addRule(adsParam2);
			
			mAdView = new MoPubView(this);
			this.globalLayout.addView(mAdView, adParams);
			this.globalLayout.requestLayout();
			mAdView.setBannerAdListener(this);
			mAdView.setAdUnitId(moPubCode);		
			mAdView.loadAd();
		}
	}

	/**
	 * Same teardown as ads:remove, but on the calling thread and without clearing the Amazon
	 * flags.
	 */
	public void removeAds() {
		if (adView != null) {
			adView.setEnabled(false);
			adView.destroy();
			adView = null;
		}
		if (amazonAdView != null) {
			amazonAdView.setEnabled(false);
			amazonAdView.destroy();
			amazonAdView = null;
		}
		if (mAdView != null) {
			mAdView.setEnabled(false);
			mAdView.destroy();
			mAdView = null;
		}
		viewAds = false;
	}

	/**
	 * Any Amazon banner interaction counts as loaded, which allows adRefresh to reload.
	 */
	@Override
	public void onAdCollapsed(Ad ad) {
		amazonAdLoaded = true;
	}

	@Override
	public void onAdDismissed(Ad ad) {
		amazonAdLoaded = true;
	}

	@Override
	public void onAdExpanded(Ad ad) {
		amazonAdLoaded = true;
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		Gdx.app.log("test", "FailedToLoadAmazonAds. Trying different network.");
		amazonAdLoaded = false;
		if (amazonAdEnabled) {
			amazonAdEnabled = false;
			if (viewAdMobAds) {
				Gdx.app.log("test", "ViewingAdMob");

				if (adView != null && !adsHidden) {
					showView(adView);
				}
				hideView(amazonAdView);
				initAdmob();
			}else if(viewMoPubAds){
				Gdx.app.log("test", "ViewingMoPub");

				if (mAdView != null) {
					Gdx.app.log("test", "ViewingMoPub2");
				}
				if (mAdView != null && !adsHidden) {
					showView(mAdView);
				}
				hideView(amazonAdView);
				initMoPub();
			}
		}
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
		// Making Amazon active again hides the fallback banners and lets a later failure fall back
		// again.
		amazonAdLoaded = true;
		amazonAdEnabled = true;
		if (adView != null) {
			hideView(adView);
		}
		if(mAdView!=null){
			hideView(mAdView);
		}
		if (!adsHidden) {
			showView(amazonAdView);
		}
	}
	
	/**
	 * Replaces any earlier Amazon interstitial; its listener reloads after dismissal and backfills
	 * with AdMob on failure.
	 */
	public void initAmazonInterstitial(){
		Gdx.app.log("test", "Amazon interestitial: init");
		AdRegistration.setAppKey(amazonCode);
		amazonInterstitialAd = new InterstitialAd(this);
		amazonInterstitialAd.setListener(new MyCustomAdListener());
		amazonInterstitialAd.loadAd();
	}
	
	class MyCustomAdListener extends DefaultAdListener {
		
		@Override
    	public void onAdLoaded(final Ad ad, AdProperties adProperties) {
			Gdx.app.log("test", "Amazon interestitial: loaded");
    	   // The identity check ignores events from a replaced ad object.
    	   if (ad == amazonInterstitialAd) {
    		   amazonIntLoaded = true;
    	   }
    	}
    	
    	/**
    	 * Each Amazon failure builds a fresh AdMob interstitial through initAdMobInterstitial.
    	 */
    	@Override
    	public void onAdFailedToLoad(Ad ad, AdError error) {
    		Gdx.app.log("test", "Amazon interestitial: failed, going for adMob");
    	  // call for backfill (manually load a different ad network)
    		initAdMobInterstitial();
    	}
    	
    	@Override
    	public void onAdDismissed(Ad ad) {
			// amazonIntLoaded was cleared when the ad was shown and is set again once this reload
			// succeeds.
			Gdx.app.log("test", "Amazon interestitial: dismissed, loading next one");
    		amazonInterstitialAd.loadAd();
    	}
	}
	
	
	public void initAdMobInterstitial(){
		Gdx.app.log("test", "Admob interstitial: init");
		// Replaces any earlier AdMob interstitial and clears the loading guard, so an older
		// pending request does not block this load.
		interstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAdMob.setAdListener(new InterstitialAdmobListener());
		interstitialAdMob.setAdUnitId(interstitialAdMobCode);
		interstitialAdmobLoading = false;
		loadAdMobInterstitial();
	}
	
	
	public void loadAdMobInterstitial(){
		// Marks the emulator and each id from getTestDevices as a test device.
		if(interstitialAdmobLoading == false && interstitialAdMob!=null){
			interstitialAdmobLoading = true;
			Gdx.app.log("test", "Admob interstitial: loading");
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adRequestBuilder.addTestDevice("C7B5FC93401EF835CDE77E510517D558");
			String[] s = getTestDevices();			
			for(int a=0;a<s.length;a++){
				adRequestBuilder.addTestDevice(s[a]);
			}
			interstitialAdMob.loadAd(adRequestBuilder.build());
		}
	}
	
	class InterstitialAdmobListener extends com.google.android.gms.ads.AdListener {
		/**
		 * Preloads the next interstitial once the current one closes, so the next show request
		 * finds a loaded ad.
		 */
		public void onAdClosed(){
			Gdx.app.log("test", "ai:closed");
			interstitialAdmobLoading = false;
			loadAdMobInterstitial();
		}
		/**
		 * Retries at once after each failure: the first failure makes watchdog 1 and reloads, the
		 * 50th makes it 50 and stops, so at most 49 retries happen.
		 */
		public void onAdFailedToLoad(int errorCode){
			Gdx.app.log("test", "ai:failed");
			interstitialAdmobLoading = false;
			watchdog++;
			if(watchdog<50){
				loadAdMobInterstitial();
			}
		}
		public void onAdLoaded(){
			Gdx.app.log("test", "ai:loaded");
		}
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		// Retries up to 50 failures in total, reloading 100 ms later without holding the callback
		// thread; a banner that ads:remove destroyed meanwhile is not reloaded. The counter is
		// never reset here.
		watchdogMopub++;
		if(watchdogMopub<=50){
			banner.postDelayed(new Runnable() {
				public void run() {
					if(mAdView!=null) mAdView.loadAd();
				}
			}, 100);
		}
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
	}

}
