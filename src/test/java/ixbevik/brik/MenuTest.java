/*
 * Checks the screens around play: the main screen with its ads, music and analytics; easy and
 * normal modes with their separate progress; level map statuses and unlocking; the back key on
 * every screen; help pages; analytics hits for level fail and success; sound after a focus change;
 * store links and sharing; screen layout on a tall display; and the level background table. The
 * test doubles for the tracker and analytics hold static state, so reset clears them before each
 * test. titled, region and started find actors by title, compare atlas regions and read launched
 * intents.
 */
package ixbevik.brik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaInImage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Menus, level map, back key, help, ads, analytics, focus and links. */
public class MenuTest extends GameTest {
	@Before
	public void reset() {
		// Clearing the static hit list lets the tracking test expect exactly 1, then 2 hits.
		Tracker.hits.clear();
		GoogleAnalytics.active = null;
		MaApp.isSoundOn = true;
	}

	/**
	 * Depth-first search by title that also visits hidden actors, unlike GameTest.find.
	 */
	MaInImage titled(Group g, String t) {
		for (Actor a : g.getChildren()) {
			if (a instanceof MaInImage && t.equals(((MaInImage) a).title)) return (MaInImage) a;
			if (a instanceof Group && titled((Group) a, t) != null) return titled((Group) a, t);
		}
		return null;
	}

	boolean region(Actor a, String name) {
		// The region is compared by identity with the game's atlas region of that name.
		return ((MaInImage) a).region == g().getRegion(name);
	}

	Intent started() {
		// Takes the next activity Intent the app has started, or null once none is left.
		return shadowOf(brick).getNextStartedActivity();
	}

	@Test
	public void startShowsStoreMainScreenMusicBannerAndAnalytics() {
		begin();
		assertEquals("mainscreen", g().round);
		for (String b : new String[] { "newgame", "options", "help0", "removeads", "rate", "more", "exit" })
			assertNotNull(b, button(b));
		assertEquals("hard mode falls back to easy while l1 is unsolved", 0, g().state.mode);
		assertEquals("music/mirstation.ogg", g().ap.musicPath);
		assertTrue(g().ap.music.isPlaying());
		// One ad view is loaded once with a 1000 timeout and kept hidden, while the other is
		// visible and loaded at least once.
		assertEquals(1, brick.amazonAdView.loads);
		assertEquals(1000, brick.amazonAdView.timeout);
		assertEquals(View.GONE, brick.amazonAdView.getVisibility());
		assertEquals(View.VISIBLE, brick.mAdView.getVisibility());
		assertTrue(brick.mAdView.loads >= 1);
		assertSame(brick, GoogleAnalytics.active);
	}

	@Test
	public void episodeModesKeepTheirOwnProgress() {
		begin();
		// Progress saved in "progress" counts only in normal mode (1), so c1 shows as solved there
		// and not in easy mode, which reads "easyprogress".
		prefs("progress").edit().putInt("c1", 2).commit();
		tap("newgame");
		Map<String, Actor> s = g().specialElements;
		assertTrue(region(s.get("_mode0"), "buttonselected") && region(s.get("_mode1"), "button"));
		assertEquals("solved: 0/35", text("_epinfo-0"));
		tap("mode-normal");
		assertEquals(1, g().state.mode);
		assertTrue(region(s.get("_mode1"), "buttonselected") && region(s.get("_mode0"), "button"));
		assertEquals("solved: 1/35", text("_epinfo-0"));
		tap("mode-easy");
		assertEquals(0, g().state.mode);
		assertTrue(region(s.get("_mode0"), "buttonselected"));
		assertEquals("solved: 0/35", text("_epinfo-0"));
	}

	@Test
	public void levelMapShowsStatusAndUnlocks() {
		begin();
		SharedPreferences p = prefs("easyprogress");
		// Status 3 shows gold, 1 green and 4 extreme. An unsaved level (l4) is drawn at alpha 0.8.
		// Opening the map writes -1 for levels it unlocks (l13, b1).
		p.edit().putInt("l1", 3).putInt("l2", 1).putInt("l3", 4).putInt("l7", 0).commit();
		tap("newgame");
		tap("galaxy-1");
		assertTrue(region(button("level-l1"), "goldlevel"));
		assertTrue(region(button("level-l2"), "greenlevel"));
		assertTrue(region(button("level-l3"), "extremelevel"));
		assertEquals(0.8f, button("level-l4").getColor().a, 0.001f);
		assertEquals(-1, p.getInt("l13", -2));
		assertEquals(Touchable.enabled, button("level-l13").getTouchable());
		MaInImage l16 = button("level-l16");
		// l16 stays disabled and unsaved (the default -2 is read back) while l13 is unsolved, and
		// the dot for l13 as a requirement is red.
		assertEquals(Touchable.disabled, l16.getTouchable());
		assertEquals(-2, p.getInt("l16", -2));
		Group map = g().map.group;
		assertTrue(region(titled(map, "bonusrequires-levels-l3"), "greendot"));
		assertTrue(region(titled(map, "bonusrequires-levels-l13"), "reddot"));
		assertEquals(-1, p.getInt("b1", -2));
		// A touch on the disabled level leaves the map open.
		touch(l16.getX() + 50, l16.getY() + 50);
		frame(30);
		assertEquals("selectlevel", g().round);
		// Once l13 has status 2, reopening the map unlocks l16 and b6 (both written as -1) and
		// turns l13 and its requirement dot green.
		p.edit().putInt("l13", 2).commit();
		back();
		frame(100);
		tap("galaxy-1");
		assertEquals(Touchable.enabled, button("level-l16").getTouchable());
		assertEquals(-1, p.getInt("l16", -2));
		assertTrue(region(button("level-l13"), "greenlevel"));
		assertTrue(region(titled(g().map.group, "bonusrequires-levels-l13"), "greendot"));
		assertEquals(-1, p.getInt("b6", -2));
	}

	@Test
	public void backKeyOnEachScreen() {
		begin();
		prefs("easyprogress").edit().putInt("l1", 1).commit();
		for (String s : new String[] { "options", "help0", "newgame" }) {
			tap(s);
			assertNotEquals("mainscreen", g().round);
			back();
			assertEquals(s, "mainscreen", g().round);
		}
		tap("newgame");
		tap("galaxy-1");
		tap("level-s1");
		// s1 opens the tuning shop, and back returns to the map.
		assertEquals("tuningshop", g().round);
		back();
		assertEquals("selectlevel", g().round);
		tap("level-l1");
		tap("startlevel");
		// In a game, the first back only shows the options and the second leaves for the map.
		back();
		assertEquals("game", g().round);
		assertTrue(g().optionsButtons.areOptionsShown());
		back();
		assertEquals("selectlevel", g().round);
		assertNotNull("the map's own buttons after a game", button("back"));
		back();
		assertEquals("selectepisode", g().round);
		back();
		// Right after that, back is ignored for 100 frames.
		assertEquals("back locked for 100 frames", "selectepisode", g().round);
		frame(100);
		back();
		assertEquals("mainscreen", g().round);
		back();
		// On the main screen, the first back only shows a toast and the second finishes the
		// activity.
		assertEquals("Push back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(brick.isFinishing());
		back();
		assertTrue(brick.isFinishing());
	}

	@Test
	public void helpPages() {
		begin();
		String[] titles = { "How to play", "Bonuses 1/3", "Bonuses 2/3", "Bonuses 3/3", "Special bricks", "Ghosts and gems" };
		tap("help0");
		for (int i = 0; i < 6; i++) {
			// Each page shows its own title and no longer the one before it.
			if (i > 0) tap("help" + i);
			assertEquals("help", g().round);
			String s = show();
			assertTrue(s, s.contains('"' + titles[i] + '"'));
			if (i > 0) assertFalse(s, s.contains('"' + titles[i - 1] + '"'));
		}
		tap("help4");
		assertTrue(show().contains("\"Special bricks\""));
		tap("mainscreen");
		assertEquals("mainscreen", g().round);
		// Out-of-range page numbers (7 and -1) leave the main screen as it is.
		g().drawHelp(7);
		assertEquals("mainscreen", g().round);
		g().drawHelp(-1);
		assertEquals("mainscreen", g().round);
	}
	@Test
	public void levelFailAndSuccessAreTracked() {
		begin();
		play("l1");
		// With no lives left and every ball removed, the fail dialog appears and one "fail" hit is
		// sent.
		g().state.lives = 0;
		for (BBall b : g().balls) g().addToDo("removeBall", b);
		until("fail dialog", 60, () -> button("tryagain") != null);
		assertEquals(1, Tracker.hits.size());
		assertHit("fail", Tracker.hits.get(0));
		tap("tryagain");
		tap("startlevel");
		BBrick at = new BBrick();
		// The finish letter is dropped 130 above the paddle and 30 left of its centre, so it falls
		// onto the paddle. This brings the finish dialog and a second hit, "success".
		at.setPosition(g().paddle.getCenterX() - 30, g().paddle.getY() + 130);
		g().addToDo("dropFinish", at);
		until("finish dialog", 1500, () -> button("nextlevel") != null);
		assertEquals(2, Tracker.hits.size());
		assertHit("success", Tracker.hits.get(1));
	}

	void assertHit(String action, Map<String, String> h) {
		assertEquals("level", h.get("category"));
		assertEquals(action, h.get("action"));
		// Every hit has category "level", the action, and this label for level l1.
		assertEquals("ell1", h.get("label"));
	}

	@Test
	public void windowFocusMutesAndReloadsSettings() {
		begin();
		BApp ap = g().ap;
		assertTrue(ap.music.isPlaying());
		// Losing focus turns sound off and stops the music.
		brick.onWindowFocusChanged(false);
		assertFalse(MaApp.isSoundOn);
		assertFalse(ap.music.isPlaying());
		// Regaining focus reads the settings again. i = 0 gives sound without music, i = 1 music
		// without sound (nothing plays), and i = 2 both. Music plays only when both are on.
		for (int i = 0; i < 3; i++) {
			boolean music = i > 0, sound = i != 1;
			prefs("pref").edit().putBoolean("music", music).putBoolean("sound", sound).commit();
			brick.onWindowFocusChanged(true);
			assertEquals(sound, MaApp.isSoundOn);
			assertEquals(music && sound, ap.music.isPlaying());
		}
	}

	@Test
	public void externalLinksAndShare() {
		begin();
		String m = "market://details?id=ixbevik.";
		String[][] links = { { "rate", m + "brick" }, { "more", "market://search?q=pub:ixbevik" }, { "self", m + "brick" },
				{ "getextreme", m + "brickextreme" }, { "spacebubbles", m + "spacebubbles" }, { "cassy", m + "miniworld" } };
		for (String[] l : links) {
			// Links without a visible button are run directly through execute.
			if (button(l[0]) != null) tap(l[0]);
			else g().execute(null, l[0], 0);
			Intent i = started();
			assertEquals(l[0], Intent.ACTION_VIEW, i.getAction());
			assertEquals(l[0], l[1], i.getDataString());
		}
		g().state.points = 1234;
		g().execute(null, "share", 0);
		Intent c = started();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		// Sharing starts a chooser that wraps a SEND intent, with the current points and level in
		// the text. Nothing else is started after it.
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals("BRIK game", s.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("My new record: 1234 points on level l1! #brik ", s.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(started());
	}

	@Test
	@Config(qualifiers = "w900dp-h1600dp")
	public void designAreaCentredOnATallerScreen() {
		begin();
		assertEquals(0, MaApp.px, 0);
		// The visible range runs from py to 1280 - py, so 71.1 on each side makes it 1422.2 high:
		// the height of a 900x1600 screen scaled to 800 across.
		assertEquals(-71.1f, MaApp.py, 0.05f);
		Camera c = g().stage.getCamera();
		assertEquals(MaApp.py, c.position.y - c.viewportHeight / 2, 0.01f);
		assertEquals(1280 - MaApp.py, c.position.y + c.viewportHeight / 2, 0.01f);
		tap("newgame");
		// The options button is placed 5 above the visible bottom edge, not the design area's
		// bottom.
		assertEquals(5 + MaApp.py, g().optionsButtons.optionsButton.getY(), 0.01f);
	}

	@Test
	public void levelBackgroundsFollowTheEpisodeTable() {
		start();
		int[][] cases = { { 'l', 4, 2 }, { 'l', 1, 1 }, { 'l', 8, 1 }, { 'l', 9, 2 }, { 'l', 13, 2 }, { 'l', 14, 3 }, { 'l', 20, 3 },
				{ 'l', 21, 0 }, { 'l', 29, 0 }, { 'l', 30, 2 }, { 'l', 36, 2 }, { 'l', 37, 1 }, { 'l', 46, 1 }, { 'l', 47, 4 },
				{ 'l', 55, 4 }, { 'l', 56, 1 }, { 'l', 69, 1 }, { 'l', 70, 0 }, { 'l', 74, 0 }, { 'l', 75, 5 }, { 'l', 76, 3 },
				{ 'l', 77, 5 }, { 'l', 79, 5 }, { 'l', 80, 6 }, { 'l', 167, 6 }, { 'l', 168, 18 }, { 'l', 169, 17 },
				{ 'l', 170, 2 }, { 'l', 171, 19 }, { 'l', 172, 2 }, { 'l', 173, 4 }, { 'l', 174, 3 }, { 'l', 175, 4 },
				{ 'l', 176, 6 }, { 'l', 199, 6 }, { 'l', 200, 0 }, { 'b', 8, 2 }, { 'b', 9, 0 }, { 'b', 11, 0 }, { 'b', 12, 2 },
				{ 'c', 4, 14 }, { 'c', 5, 15 }, { 'c', 6, 12 }, { 'c', 7, 13 }, { 'x', 1, 19 }, { 'x', 8, 15 }, { 'x', 21, 18 },
				{ 'x', 35, 19 }, { 'x', 36, 0 }, { 'a', 1, 0 }, { 's', 1, 0 } };
		// Each case is letter, level number and expected background, with many taken on either
		// side of a change, such as l8 and l9.
		for (int[] c : cases)
			assertEquals((char) c[0] + "" + c[1], c[2], g().getLevelBackground(c[1], c[0]));
	}
}
