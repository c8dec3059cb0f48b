/*
 * Sets the design size and centring margins into MaApp, wraps the libGDX view in a RelativeLayout
 * so other views can sit beside it, and answers the game's string orders. Orders that return a
 * value leave it in iAnswer, which the game reads through getIAnswer right after calling order.
 * Billing orders go to payments, which may be null, so each billing branch checks it first. Work
 * that needs the UI thread, such as a purchase or a toast, is posted with runOnUiThread.
 */
package ixbevik.liband;

import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaPlatform;
import ixbevik.liband.mapaymentsgoogleplay.MaPayments;

/**
 * Activity base: builds the libGDX view inside globalLayout, answers the platform orders that
 * AndAppHelper does not (billing, device id, toast, share) and keeps the ad switches.
 */
public class AndPremium extends AndroidApplication implements MaPlatform {

	public boolean viewAds;
	public boolean viewAmazonAds;
	public boolean viewMoPubAds;
	public boolean viewAdMobAds;
	public boolean viewAppBrain;
	public boolean initAppBrain;
	public MaPayments payments;
	public RelativeLayout globalLayout;
	/**
	 * Holds the answer of the last value-returning order; orders that return nothing leave it
	 * unchanged.
	 */
	public int iAnswer;

	public int getIAnswer() {
		return iAnswer;
	}

	public void prepareView(MaApp app, int wid, int hei, boolean gl2) {
		prepareView(app, wid, hei, gl2, wid, hei);
	}

	public void prepareView(MaApp app, int wid, int hei, boolean gl2, int guiWid, int guiHei) {
		prepare(app, wid, hei, gl2, guiWid, guiHei);
		setContentView(globalLayout);
	}

	/**
	 * Builds the view without showing it; prepareView follows this with setContentView.
	 */
	public void prepare(MaApp app, int wid, int hei, boolean gl2, int guiWid, int guiHei) {
		MaApp.width = wid;
		MaApp.height = hei;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MaApp.realwi = dm.widthPixels;
		// The game's ExtendViewport(wid, hei) widens the world to the screen's shape; px and py
		// centre the design area in it.
		float s = Math.min((float) dm.widthPixels / wid, (float) dm.heightPixels / hei);
		// px and py are zero or negative: the extra world space is split evenly on both sides. For
		// example, a 720x1280 design on a 1080x2400 screen gives s = min(1.5, 1.875) = 1.5, so
		// height 2400/1.5 = 1600, py = -(1600-1280)/2 = -160, and px = 0.
		MaApp.px = -(dm.widthPixels / s - wid) / 2;
		MaApp.py = -(dm.heightPixels / s - hei) / 2;
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		View v = initializeForView(app, config);
		globalLayout = new RelativeLayout(this);
		globalLayout.addView(v);
	}

	public void onCreateDefault(int requestedOrientation) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(requestedOrientation);
		// initAppBrain copies viewAppBrain as it stands at this call, so viewAppBrain must be set
		// before it.
		initAppBrain = viewAppBrain;
	}

	public void order(final String s) {
		// "isend" needs nothing here: no connection or file is held open.
		if (s.equals("billing:store")) {
			iAnswer = payments != null && payments.available ? 1 : 0;
		} else if (s.equals("billing:wasUpdated")) {
			iAnswer = payments != null && payments.wasUpdated() ? 1 : 0;
		} else if (s.startsWith("billing:has:")) {
			// substring(12) drops "billing:has:"; the answer is has()'s 1, 0 or -1, or 0 when
			// there is no payments object.
			iAnswer = payments != null ? payments.has(s.substring(12)) : 0;
		} else if (s.startsWith("billing:purchase:")) {
			if (payments != null) runOnUiThread(new Runnable() {
				public void run() {
					// substring(17) drops "billing:purchase:". No answer is set here; a completed
					// purchase shows up later through billing:wasUpdated and billing:has.
					payments.purchase(s.substring(17));
				}
			});
		} else if (s.equals("getDeviceID")) {
			// Answers an int hash of the Android ID; String.valueOf turns a null ID into "null"
			// before hashing.
			iAnswer = String.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).hashCode();
		} else if (s.startsWith(":")) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(AndPremium.this, s.substring(1), Toast.LENGTH_SHORT).show();
				}
			});
		} else if (s.startsWith("@|")) {
			// The limit of 3 keeps any further "|" inside the body text. For example,
			// "@|Subject|Body" gives the subject and chooser title "Subject" and the text "Body".
			String[] p = s.split("\\|", 3);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, p[1]);
			i.putExtra(Intent.EXTRA_TEXT, p[2]);
			startActivity(Intent.createChooser(i, p[1]));
		}
	}

	// Callers run these on the UI thread; the ad views are null while their network is unused.
	public void hideView(View v) {
		if (v != null) v.setVisibility(View.GONE);
	}

	public void showView(View v) {
		if (v != null) v.setVisibility(View.VISIBLE);
	}

	public String[] getTestDevices() {
		return new String[0];
	}
}
