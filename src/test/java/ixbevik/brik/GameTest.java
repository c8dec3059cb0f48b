package ixbevik.brik;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.brick.BrickDevice;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the game on the device stand-in and drives it like a player: taps on buttons by action. */
public abstract class GameTest extends BrickDevice {
	BNewGame g() {
		return (BNewGame) screen();
	}

	void begin() {
		start();
		frame(60);
	}

	MaInImage button(String action) {
		return find(screen().stage.getRoot(), action);
	}

	MaInImage find(Group group, String action) {
		for (Actor a : group.getChildren()) {
			if (!a.isVisible()) continue;
			if (a instanceof MaInImage && action.equals(((MaInImage) a).click)) return (MaInImage) a;
			if (a instanceof Group) {
				MaInImage i = find((Group) a, action);
				if (i != null) return i;
			}
		}
		return null;
	}

	static Vector2 centre(Actor a) {
		return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
	}

	/** Taps the actor's centre, then runs 30 frames. */
	void tap(Actor a) {
		Vector2 c = centre(a);
		touch(c.x, c.y);
		frame(30);
	}

	/** Taps the visible button with this action. */
	void tap(String action) {
		MaInImage b = button(action);
		assertTrue("no button " + action + " on\n" + show(), b != null);
		tap(b);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("brik" + name, 0);
	}

	String text(String title) {
		return ((MaInText) g().specialElements.get(title)).label.getText().toString();
	}

	/** From the main screen to the start dialog of a level of galaxy 1 (l, b, a, s) or 0 (c). */
	void openLevel(String level) {
		tap("newgame");
		tap(level.startsWith("c") ? "galaxy-0" : "galaxy-1");
		tap("level-" + level);
	}

	/** Opens the level and starts play. */
	void play(String level) {
		openLevel(level);
		tap("startlevel");
	}

	/** No random bonus or gem drops (Math.random cannot be seeded), so play goes the same way. */
	void calm() {
		g().state.bonusProbability = g().state.gemProbability = 0;
	}

	/** Runs frames until the condition holds; fails after max frames. */
	void until(String what, int max, BooleanSupplier c) {
		for (int i = 0; i < max && !c.getAsBoolean(); i++) frame(1);
		assertTrue(what + " within " + max + " frames", c.getAsBoolean());
	}
}
