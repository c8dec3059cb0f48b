package ixbevik.brik;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import ixbevik.brick.BrickDevice;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends GameTest {
	@Before
	public void reset() {
		BillingClient.owned.clear();
		BillingClient.flows.clear();
		BNewGame.todo.clear();
	}

	/** Brick's onCreate, then r (to set what Brick sets, e.g. MaApp statics), then the game. */
	static void start(BrickDevice t, Runnable r) {
		t.start(r);
		t.frame(60);
	}

	static boolean shows(Group g, String s) {
		for (Actor a : g.getChildren())
			if (a instanceof Label && ((Label) a).getText().toString().contains(s) || a instanceof Group && shows((Group) a, s)) return true;
		return false;
	}

	boolean lit(int i) {
		// A paddle button counts as lit when its region is the same object as the buttonlight
		// region.
		return ((MaInImage) g().specialElements.get("_paddle" + i)).region == g().getRegion("buttonlight");
	}

	@Test
	public void tuningShop() {
		begin();
		Gdx.app.getPreferences(g().getProgressCode()).putInteger("l1", 1).flush();
		g().saveCLong("ggm", 600);
		openLevel("s1");
		assertEquals("tuningshop", g().round);
		assertEquals("600", text("_gems"));
		assertTrue(lit(0));
		assertTrue(g().specialElements.get("_lockpaddle3").isVisible());
		// Paddle 3 costs 500, so 600 - 500 leaves 100 gems; the pref uPaddle3 turns false and
		// paddle 3 becomes current.
		tap("paddle3");
		assertTrue(shows(g().stage.getRoot(), "Unlock this paddle for 500 gems?"));
		tap("yes");
		assertEquals(100, g().loadCLong("ggm", 0));
		assertFalse(prefs("pref").getBoolean("uPaddle3", true));
		assertEquals(3, prefs("pref").getInt("currentPaddle", 0));
		assertNull(button("yes"));
		// Tapping an unlocked paddle only selects it and moves the light.
		tap("paddle0");
		assertEquals(0, prefs("pref").getInt("currentPaddle", 0));
		assertTrue(lit(0) && !lit(3));
		assertFalse(g().specialElements.get("_lockpaddle3").isVisible());
		tap("paddle3");
		assertEquals(3, prefs("pref").getInt("currentPaddle", 0));
		assertTrue(lit(3) && !lit(0));
		// Paddle 4 needs 1500, more than the 100 left, so only an ok dialog appears, and the gems,
		// uPaddle4 and the current paddle stay as they were.
		tap("paddle4");
		assertTrue(shows(g().stage.getRoot(), "Not enough gems to unlock this paddle. You need 1500"));
		assertNull(button("yes"));
		tap("ok");
		assertFalse(shows(g().stage.getRoot(), "Not enough gems"));
		assertEquals(100, g().loadCLong("ggm", 0));
		assertTrue(prefs("pref").getBoolean("uPaddle4", true));
		assertEquals(3, prefs("pref").getInt("currentPaddle", 0));
	}

	@Test
	public void gemBankControlSums() {
		begin();
		g().saveCLong("ggm", 12345);
		assertEquals(12345, g().loadCLong("ggm", 0));
		tap("newgame");
		assertEquals("12345", text("_gems"));
		// A raw value written into sh without its sum fails the check, so the load returns the
		// default: 7 here, and 0 on the gems screen.
		prefs("sh").edit().putLong("ggm", 99999).commit();
		assertEquals(7, g().loadCLong("ggm", 7));
		tap("back");
		tap("newgame");
		assertEquals("0", text("_gems"));
		// the sum: n*1250 + n/10 + n/100 - n/1000 - n/10000 + n%1230 + 116 - n%1000 + the device id
		brick.order("getDeviceID");
		int id = brick.getIAnswer();
		// For 12345: 15431250 + 1234 + 123 - 12 - 1 + 45 + 116 - 345 = 15432410; for 1: 1250 + 1 +
		// 116 - 1 = 1366; each then adds the device id.
		assertEquals(15432410L + id, g().controlSumLong(12345));
		assertEquals(1366L + id, g().controlSum(1));
		g().saveCLong("ggm", 500);
		g().saveCInt("isp", 1);
		// A new ANDROID_ID changes the device id in the sums, so values saved under the old id
		// load as their defaults.
		Settings.Secure.putString(brick.getContentResolver(), Settings.Secure.ANDROID_ID, "another device");
		assertEquals(0, g().loadCLong("ggm", 0));
		assertEquals(-1, g().loadCInt("isp", -1));
	}

	@Test
	public void nullPaymentsAnswerNo() {
		begin();
		brick.payments = null;
		for (String o : new String[] { "billing:store", "billing:wasUpdated", "billing:has:removeads" }) {
			// iAnswer is preset to 5, so reading 0 proves each order was handled and answered no.
			brick.iAnswer = 5;
			brick.order(o);
			assertEquals(o, 0, brick.getIAnswer());
		}
		tap("removeads");
		assertEquals("In-app payments not active", ShadowToast.getTextOfLatestToast());
		assertTrue(BillingClient.flows.isEmpty());
	}

	@Test
	public void removeAds() {
		begin();
		frame(60);
		assertEquals(0, g().loadCInt("isp", -1));
		// The tap starts a removeads billing flow, but nothing is owned yet, so premium stays off,
		// ads stay on and isp stays 0.
		tap("removeads");
		frame(60);
		assertEquals("removeads", BillingClient.flows.get(0));
		assertFalse(g().isPremium);
		assertTrue(brick.viewAds);
		assertNotNull(brick.amazonAdView);
		assertEquals(0, g().loadCInt("isp", -1));
		// Once the item is owned, resuming payments turns premium on and ads off and stores isp =
		// 1; MaApp.premium stays false and the remove ads button remains.
		BillingClient.owned.add("removeads");
		brick.payments.resume();
		frame(60);
		assertTrue(g().isPremium);
		assertFalse(brick.viewAds);
		assertNull(brick.amazonAdView);
		assertEquals(1, g().loadCInt("isp", -1));
		assertFalse(MaApp.premium);
		assertNotNull(button("removeads"));
		play("l1");
		assertEquals(0.15f, g().state.bonusProbability, 0);
	}

	/** The finish letter falls from above the paddle's centre, as tryDroppingFinish drops it. */
	void finish() {
		// The new brick only marks the drop point, 30 left of the paddle's centre and 130 above
		// its y.
		BBrick at = new BBrick();
		at.setPosition(g().paddle.getCenterX() - 30, g().paddle.getY() + 130);
		g().addToDo("dropFinish", at);
	}

	@Test
	public void extremeLevel() {
		// MaApp.premium is set inside the runnable, after onCreate and before the game starts.
		start(this, () -> MaApp.premium = true);
		play("l1");
		calm();
		touch(400, 700);
		Array<BBrick> stars = new Array<BBrick>();
		// Type -100 bricks are the stars. Each one is hit by a ball placed below it and moving up
		// at 25, and the test waits up to 20 frames for the star count to rise.
		for (BBrick b : g().bricks) if (b.type == -100) stars.add(b);
		assertEquals(3, stars.size);
		for (BBrick t : stars) {
			BBall b = g().balls.first();
			b.setPosition(t.getX() + t.getWidth() / 2 - 15, t.getY() - 35);
			b.physPredate(MaPhys.multiplier);
			b.body.setLinearVelocity(0, 25);
			int n = g().state.stars + 1;
			until("star " + n, 20, () -> g().state.stars == n);
		}
		// The first finish enters extreme mode with minimum 100; the second ends the level with
		// status 4, which shows as the extremelevel region on l1's button.
		finish();
		until("extreme level", 3000, () -> g().state.extremeMode);
		assertEquals("game", g().round);
		assertEquals(100, g().state.minimum);
		finish();
		until("finish dialog", 3000, () -> button("selectlevel") != null);
		assertEquals(4, g().loadLevelStatus(1, 'l'));
		tap("selectlevel");
		assertSame(g().getRegion("extremelevel"), button("level-l1").region);
	}
}
