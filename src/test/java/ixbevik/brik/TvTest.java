/*
 * Plays the game as a TV remote would, sending key events to the graphics view and checking which
 * button is selected. press taps a key, hold keeps it down until a condition holds, and lit
 * compares a button's region with the selected region. The subsystem is switched to TV in the
 * runnable that runs before the game starts.
 */
package ixbevik.brik;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaController;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaSystem;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The TV remote: d-pad and select on menus, the hand arrow on the map, the paddle, back and pause. */
public class TvTest extends GameTest {
	void key(int action, int code) {
		graphics.getView().dispatchKeyEvent(new KeyEvent(action, code));
	}

	void press(int code) {
		key(ACTION_DOWN, code);
		frame(1);
		key(ACTION_UP, code);
		frame(5);
	}

	void hold(int code, BooleanSupplier done) {
		// Holds the key for up to 300 frames until done returns true, then releases it and steps
		// one frame.
		key(ACTION_DOWN, code);
		until("arrow", 300, done);
		key(ACTION_UP, code);
		frame(1);
	}

	boolean lit(String action) {
		return button(action).region == g().getRegion("buttonselected");
	}

	@Test
	public void remote() {
		ShopTest.start(this, () -> MaApp.subsystem = MaSystem.TV);
		assertNotNull(button("newgame"));
		// The first back on the main screen does not finish the activity; it only shows a toast.
		back();
		frame(10);
		assertEquals("mainscreen", g().round);
		assertFalse(brick.isFinishing());
		assertEquals("Push back again to exit.", ShadowToast.getTextOfLatestToast());
		// The first down press selects newgame and the next moves the selection to options.
		press(KEYCODE_DPAD_DOWN);
		assertTrue(lit("newgame"));
		press(KEYCODE_DPAD_DOWN);
		assertTrue(lit("options") && !lit("newgame"));
		press(KEYCODE_DPAD_UP);
		assertTrue(lit("newgame") && !lit("options"));
		press(KEYCODE_DPAD_CENTER);
		assertEquals("selectepisode", g().round);
		press(KEYCODE_DPAD_DOWN);
		press(KEYCODE_DPAD_DOWN);
		assertTrue(lit("galaxy-1"));
		press(KEYCODE_DPAD_CENTER);
		assertEquals("selectlevel", g().round);
		MaController c = g().controller;
		MaInImage l1 = button("level-l1");
		// Steers the hand arrow to level l1's centre, x first and then y, each until it is within
		// 25; the key depends on which side of the arrow the button lies.
		hold(centre(l1).x < c.getHandArrowX() ? KEYCODE_DPAD_LEFT : KEYCODE_DPAD_RIGHT, () -> Math.abs(centre(l1).x - c.getHandArrowX()) < 25);
		hold(centre(l1).y < c.getHandArrowY() ? KEYCODE_DPAD_DOWN : KEYCODE_DPAD_UP, () -> Math.abs(centre(l1).y - c.getHandArrowY()) < 25);
		press(KEYCODE_DPAD_CENTER);
		assertEquals("game", g().round);
		assertEquals(1, g().state.level);
		press(KEYCODE_DPAD_DOWN);
		assertTrue(lit("startlevel"));
		press(KEYCODE_DPAD_CENTER);
		assertFalse(g().state.paused);
		float x = g().paddle.getX();
		// Holding left moves the paddle more than 40 to the left.
		hold(KEYCODE_DPAD_LEFT, () -> g().paddle.getX() < x - 40);
		// Back during play opens the pause dialog; down selects resume, and select closes the
		// dialog.
		back();
		assertEquals("pause", g().dialogType);
		assertTrue(g().state.paused);
		assertEquals("BACK", text("_pause"));
		press(KEYCODE_DPAD_DOWN);
		assertTrue(lit("resume"));
		press(KEYCODE_DPAD_CENTER);
		assertFalse(g().state.paused);
		assertNull(button("resume"));
	}

	/** In the tuning shop the d-pad moves the selection over the shop's own buttons. */
	@Test
	public void shop() {
		ShopTest.start(this, () -> MaApp.subsystem = MaSystem.TV);
		// Progress l1 = 1 is stored before the shop level s1 is opened, as in ShopTest.
		Gdx.app.getPreferences(g().getProgressCode()).putInteger("l1", 1).flush();
		openLevel("s1");
		press(KEYCODE_DPAD_DOWN);
		press(KEYCODE_DPAD_DOWN);
		assertTrue(lit("paddle1"));
	}
}
