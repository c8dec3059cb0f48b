package ixbevik.lib;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

/**
 * The small options/pause button in a corner. On menus it opens the options screen. In a game it
 * pops out a row of buttons (resume, restart, exit to the map) that jump out of it to the right,
 * and back in when hidden.
 */
public class MaOptionsButtons {
	public MaScreen game;
	public MaImage optionsButton;
	public float posX;
	public float posY;
	public float showJumpYScale;
	public float showJumpStart;
	public float shiftX;
	public float hideJumpY;
	// Resume only closes the row (in touched); the others run their action on the screen.
	String[] regions = {"resume", "reload", "selectlevel"};
	String[] clicks = {"", "reload", "selectlevel"};
	Array<MaInImage> buttons = new Array<MaInImage>();
	Group group;
	boolean inGame;
	boolean shown;

	/** Runs in the screen's field initialisers: nothing may be drawn here. */
	public MaOptionsButtons(MaScreen g) {
		game = g;
	}

	public void actionAfterDraw() {
	}

	public void hideOptions() {
		shown = false;
		int t = game.getInterfaceTime();
		for (MaInImage b : buttons) {
			b.setTouchable(Touchable.disabled);
			b.addAction(sequence(parallel(moveTo(posX, hideJumpY, t), scaleTo(showJumpStart, showJumpStart, t)), removeActor()));
		}
		buttons.clear();
	}

	/**
	 * The buttons start scaled to showJumpStart at (posX, hideJumpY), jump to their place shiftX
	 * apart, overshooting to showJumpYScale in height.
	 */
	public void showOptions() {
		shown = true;
		int t = game.getInterfaceTime();
		float x = posX + optionsButton.getWidth() * optionsButton.getScaleX() + shiftX;
		for (int i = 0; i < regions.length; i++) {
			MaInImage b = (MaInImage) game.addElement(group, new MaInImage(), regions[i], posX, hideJumpY, true);
			b.click = clicks[i];
			b.setOriginCenter();
			b.setScale(showJumpStart);
			b.addAction(parallel(moveTo(x, posY, t, Interpolation.swingOut),
					sequence(scaleTo(1, showJumpYScale, t), scaleTo(1, 1, t / 2))));
			x += b.getWidth() + shiftX;
			buttons.add(b);
		}
	}

	public boolean areOptionsShown() {
		return shown;
	}

	/** True when a is the options button or one of the shown buttons, which close the row. */
	public boolean touched(Actor a) {
		if (a == optionsButton) {
			if (!inGame)
				game.execute(a, "options", game.getInterfaceTime());
			else if (shown)
				hideOptions();
			else
				showOptions();
			return true;
		}
		if (a instanceof MaInImage && buttons.contains((MaInImage) a, true)) {
			hideOptions();
			return true;
		}
		return false;
	}

	public void draw(Group g, boolean inGame) {
		if (shown) hideOptions();
		group = g;
		this.inGame = inGame;
		optionsButton = game.addElement(g, new MaImage(), inGame ? "pause" : "options", posX, posY, true);
		actionAfterDraw();
	}
}
