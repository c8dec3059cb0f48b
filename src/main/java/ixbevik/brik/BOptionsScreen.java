/*
 * Lays out one switch button per entry of names, stacked down the screen, and sends touches on
 * them to game.actionHitOption while the round is "options". draw must run before touched can
 * match, and it clears the list so that a redraw replaces the old buttons.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaText;

/** The switches of the options round; each stores its boolean pref itself (MaOption). */
public class BOptionsScreen {
	/**
	 * Parallel to titles. The default `i < 2` in draw relies on sound and music coming first.
	 */
	static final String[] names = { "sound", "music", "paddlePhysics" };
	static final String[] titles = { "Sound", "Music", "Paddle physics" };
	BNewGame game;
	Array<Actor> options = new Array<Actor>();

	public BOptionsScreen(BNewGame game) {
		this.game = game;
	}

	public void draw(Group g, int width) {
		options.clear();
		// Centres the 500-wide column; a width of 800 gives x = 150.
		float x = (width - 500) / 2f;
		for (int i = 0; i < names.length; i++) {
			// The rows land at y = 850, 700 and 550.
			float y = 850 - i * 150;
			MaText t = new MaText("", game.font);
			// Sound and music default to on, paddle physics to off.
			MaOption o = new MaOption(MaFieldType.Switch, names[i], i < 2, new String[] { titles[i] + ": off", titles[i] + ": on" }, t);
			game.addElement(g, o, "button", x, y, true);
			o.setSize(500, 100);
			o.setOriginCenter();
			game.addText(g, t, x, y, 500, 100, 1, 1, Align.center, false);
			options.add(o);
		}
	}

	public boolean touched(Actor a) {
		// In any other round, or for an actor that is not one of these switches, the touch is left
		// unhandled here.
		if (!game.round.equals("options") || !options.contains(a, true))
			return false;
		game.actionHitOption((MaOption) a);
		return true;
	}
}
