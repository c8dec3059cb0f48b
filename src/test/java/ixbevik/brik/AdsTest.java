/*
 * Drives the game with taps and back presses and checks how AndAppHelper handles ads. The rules
 * checked are an interstitial at most every 60 s and at most interstitialShowTimes per run,
 * banners hidden while a level is played, and no ads after ads:remove. orderBranches walks the ad
 * order strings one by one, putting loaded interstitials into private fields through reflection.
 * Each test starts with no owned SKUs and zero ad sizes, since these are static and shared between
 * tests.
 */
package ixbevik.brik;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubView;

import ixbevik.liband.AndAppHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** Banner and interstitial orders (AndAppHelper) as the game sends them. */
public class AdsTest extends GameTest {
	int shown;

	@Before
	public void reset() {
		BillingClient.owned.clear();
		AndAppHelper.adWidth = AndAppHelper.adHeight = 0;
	}

	/** An AdMob interstitial that is loaded (the stand-in never is), counting its shows. */
	void loadedInterstitial() throws Exception {
		// interstitialAdMob is private, so it is replaced through reflection; shown counts the
		// show calls.
		Field f = AndAppHelper.class.getDeclaredField("interstitialAdMob");
		f.setAccessible(true);
		f.set(brick, new InterstitialAd(brick) {
			public boolean isLoaded() {
				return true;
			}

			public void show() {
				shown++;
			}
		});
	}

	int answer(String order) {
		brick.order(order);
		return brick.getIAnswer();
	}

	@Test
	public void bannerAndInterstitialsFollowTheGame() throws Exception {
		begin();
		loadedInterstitial();
		MoPubView banner = brick.mAdView;
		tap("newgame");
		tap("galaxy-1");
		// Choosing the galaxy shows the first interstitial.
		assertEquals(1, shown);
		tap("level-l1");
		assertEquals("the first level drawn shows none", 1, shown);
		assertEquals(VISIBLE, banner.getVisibility());
		tap("startlevel");
		assertEquals(GONE, banner.getVisibility());
		back();
		back();
		assertEquals("selectlevel", g().round);
		assertEquals("at most one per 60 s", 1, shown);
		assertEquals(VISIBLE, banner.getVisibility());
		// Moving the last-shown time back 61 seconds passes the 60 s gap without waiting.
		brick.interstitialLastShown -= 61;
		tap("level-l1");
		assertEquals(2, shown);
		assertEquals(VISIBLE, banner.getVisibility());
		// With the limit at 2 and 2 already shown, the next chance shows nothing even after the
		// gap.
		brick.interstitialShowTimes = 2;
		brick.interstitialLastShown -= 61;
		tap("startlevel");
		back();
		back();
		assertEquals("at most interstitialShowTimes per run", 2, shown);
		back();
		frame(100);
		back();
		assertEquals("mainscreen", g().round);
		brick.order("ads:remove");
		frame(1);
		assertFalse(brick.viewAds);
		assertNull(brick.mAdView);
		assertNull(brick.amazonAdView);
		// Raising the limit and passing the gap leaves ads:remove as the only reason none is
		// shown.
		brick.interstitialShowTimes = 6;
		brick.interstitialLastShown -= 61;
		tap("newgame");
		tap("galaxy-1");
		assertEquals("none after ads:remove", 2, shown);
	}

	@Test
	public void orderBranches() throws Exception {
		begin();
		loadedInterstitial();
		int[] amazon = { 0 };
		Field f = AndAppHelper.class.getDeclaredField("amazonInterstitialAd");
		f.setAccessible(true);
		f.set(brick, new com.amazon.device.ads.InterstitialAd(brick) {
			public boolean showAd() {
				// Counts each show and reports success.
				return ++amazon[0] > 0;
			}
		});
		f = AndAppHelper.class.getDeclaredField("amazonIntLoaded");
		f.setAccessible(true);
		f.set(brick, true);
		// The first show uses Amazon's loaded interstitial; the second, after the gap, finds it
		// used up and falls back to AdMob.
		brick.order("ads:interstitial:show");
		brick.interstitialLastShown -= 61;
		brick.order("ads:interstitial:show");
		assertEquals("a shown Amazon interstitial is used up", 1, amazon[0]);
		assertEquals("AdMob's fills in", 1, shown);
		assertEquals(AndAppHelper.adHeight, answer("ads:height"));
		assertTrue(AndAppHelper.adHeight > 0);
		// adheight and adwidth answer 0 here; further down, after initAdmob and one frame, they
		// give the AdMob banner's size.
		assertEquals(0, answer("adheight"));
		assertEquals(0, answer("adwidth"));
		MoPubView m = brick.mAdView;
		brick.order("ads:hide");
		assertEquals(GONE, m.getVisibility());
		// Hiding twice in a row must not stop the next show from restoring the banner.
		brick.order("ads:hide");
		brick.order("ads:show");
		assertEquals(VISIBLE, m.getVisibility());
		assertEquals(GONE, brick.amazonAdView.getVisibility());
		// An Amazon banner load takes the MoPub banner's place, and ads:height then reports the
		// Amazon view's height.
		brick.onAdLoaded(null, null);
		assertEquals(VISIBLE, brick.amazonAdView.getVisibility());
		assertEquals(GONE, m.getVisibility());
		assertEquals(brick.amazonAdView.getHeight(), answer("ads:height"));
		brick.order("ads:hide");
		brick.order("ads:show");
		assertEquals(VISIBLE, brick.amazonAdView.getVisibility());
		assertEquals(GONE, m.getVisibility());
		brick.order("ads:hide");
		// A refresh while hidden turns Amazon banners off and must not make the MoPub banner
		// visible.
		brick.order("ads:refresh");
		assertFalse(brick.amazonAdEnabled);
		assertEquals("no banner while hidden", GONE, m.getVisibility());
		brick.order("ads:show");
		assertEquals(VISIBLE, m.getVisibility());
		assertEquals(GONE, brick.amazonAdView.getVisibility());
		// With AdMob enabled, a failed banner load while hidden must leave the AdMob banner hidden
		// until the next show.
		brick.viewAdMobAds = true;
		brick.onAdLoaded(null, null);
		brick.order("ads:hide");
		brick.onAdFailedToLoad(null, null);
		assertEquals("no AdMob banner while hidden", GONE, brick.adView.getVisibility());
		brick.order("ads:show");
		assertEquals(VISIBLE, brick.adView.getVisibility());
		brick.initAdmob();
		frame(1);
		assertEquals(brick.adView.getHeight(), answer("adheight"));
		assertEquals(brick.adView.getWidth(), answer("adwidth"));
		brick.order("ads:remove");
		assertFalse(brick.viewAds);
		assertNull(brick.mAdView);
		assertNull(brick.amazonAdView);
		assertNull(brick.adView);
		// m still refers to the removed MoPub view, so its loads value shows whether anything
		// reloaded it.
		int loads = m.loads;
		frame(120);
		assertEquals("a removed banner is not reloaded", loads, m.loads);
	}
}
