/*
 * Android activity that sets the shared MaApp flags for a Google Play phone/tablet build,
 * configures ad options, and creates the BApp game and its view. It then attaches a payment
 * handler for the selected store and starts the Amazon interstitial if ads are shown. Orders
 * starting with "track:" go to the analytics helper, and all other orders go to the base class.
 * Losing window focus mutes and stops music, and regaining focus reloads the default prefs.
 */
package ixbevik.brick;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdSize;

import ixbevik.brik.BApp;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaSystem;
import ixbevik.liband.AndAnalytics;
import ixbevik.liband.AndAppHelper;
import ixbevik.liband.mapaymentsgoogleplay.MaPaymentsAmazon;
import ixbevik.liband.mapaymentsgoogleplay.MaPaymentsGooglePlay;

public class Brick extends AndAppHelper{
	
	BApp app;
	private AndAnalytics analytics = new AndAnalytics(); 	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// app stays null until onCreate assigns it, so focus changes before that do nothing.
		if(app!=null){
			if(hasFocus){
				app.reloadDefaultPrefs();
			}else{
				MaApp.isSoundOn = false;
				app.stopMusic();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        try{
            // Loads the AsyncTask class up front; a failure is only logged and not rethrown.
            Class.forName("android.os.AsyncTask");
        }catch(ClassNotFoundException e){
            Log.e("test","Unable to load AsyncTask class, I will crash soon(TM)",e);
        }
		
		MaApp.system = MaSystem.GooglePlay;
		MaApp.subsystem = MaSystem.PhoneTablet;
		MaApp.premium = false;
		
        moPubCode = "YOUR_MOPUB_AD_UNIT_ID";
        amazonCode = "YOUR_AMAZON_APP_KEY";
        adMobCode = "";
        interstitialAdMobCode = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        interstitialShowTimes = 6;
        
        //freemium
        viewAds = true;
        viewAmazonAds = true;
        viewMoPubAds = true;
        viewAdMobAds = false;
        viewAppBrain = true;
        amazonAdSize = AdSize.SIZE_AUTO;
        amazonAdWidth = -1;
        amazonAdHeight = -2;
        
        
        adsParam1 = RelativeLayout.ALIGN_PARENT_TOP;
        adsParam2 = RelativeLayout.CENTER_HORIZONTAL;
        
		// subsystem was just set to PhoneTablet, so the non-TV branch runs and passes 1.
		if(MaApp.subsystem!=MaSystem.TV)
			onCreateDefault(1);
		else
			onCreateDefault(0);
	      
		app = new BApp(this);
        
		// Both branches call prepareView with the same 800x1280 size; the TV branch only turns
		// viewAds off first.
		if(MaApp.subsystem!=MaSystem.TV)
			prepareView(app,800,1280,true);
		else{
			viewAds = false;
			prepareView(app,800,1280,true);
		}
		
        // Any exception during store setup leaves payments null. In either store, "removeads" is
        // registered as a managed item.
        try{
            if(MaApp.system == MaSystem.GooglePlay){
                payments = new MaPaymentsGooglePlay(this,"YOUR_GOOGLE_PLAY_LICENSE_KEY");
                payments.managed.add("removeads"); 
            }
            else if(MaApp.system == MaSystem.Amazon){
                payments = new MaPaymentsAmazon(this);
                payments.managed.add("removeads");
            }
        }
        catch(Exception e){
            payments = null;
        }
        
        // This check reads viewAds after the TV branch may have cleared it.
        if(viewAds) initAmazonInterstitial();
	}
	
	@Override
	public void order(String order){
		// The whole order, "track:" prefix included, goes to analytics.
		if(order.startsWith("track:")){
			analytics.track(order);
		}else{
			super.order(order);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// configId is set before analytics.onStart on every start.
		analytics.configId = R.xml.analytics;
		analytics.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		analytics.onStop(this);
	}
	
}
