/*
 * An image actor that appears above the paddle, fades in, keeps centred on the paddle's x each
 * frame, and on discharge fires one of four attacks picked by its name, then shrinks away.
 * randomize is the entry point: it stores the game, picks the name, loads the texture for that
 * name, adds the actor to the game group and places it, so it must run before act or discharge,
 * which both read the game's paddle.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;

public class BArm extends MaImage {
	BNewGame game;

	@Override
	public void act(float delta) {
		super.act(delta);
		if (game.paddle != null)
			setX(game.paddle.getX() + game.paddle.getRealWidth() / 2f - getWidth() / 2f);
	}

	public void animateRemoval() {
		// Scaling to zero works around the centre set in randomize, and the actor is removed only
		// after the shrink ends.
		addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 20f), Actions.removeActor()));
	}

	public void discharge() {
		animateRemoval();
		// Six bullets alternate between 65% and 25% of the paddle width, with start heights
		// stepping by 50 from 50 below to 200 above the paddle's 85% height, so they leave as a
		// staggered stream at the same speed.
		if (getName().equals("arms-uzi")) {
			MaApp.playSound("uzi.ogg", 0.5f);
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f - 50f, 0f,
					game.paddle.shotSpeedY * 2f, 1f, 7f, 40f);
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.25f, game.paddle.getY() + game.paddle.getHeight() * 0.85f, 0,
					game.paddle.shotSpeedY * 2, 1, 7, 40);

			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 50f, 0f,
					game.paddle.shotSpeedY * 2f, 1f, 7f, 40f);
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.25f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 100f, 0f,
					game.paddle.shotSpeedY * 2f, 1f, 7f, 40f);

			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 150f, 0f,
					game.paddle.shotSpeedY * 2f, 1f, 7f, 40f);
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.25f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 200f, 0f,
					game.paddle.shotSpeedY * 2f, 1f, 7f, 40f);

		} else if (getName().equals("arms-rocket")) {
			MaApp.playSound("rocket.ogg", 0.5f);
			game.addShot("rocket2", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f - 50f, 0f,
					game.paddle.shotSpeedY * 2f, 1f, 28.2f, 49.2f).subtype = 5;
		} else if (getName().equals("arms-hlaser")) {
			MaApp.playSound("laser2.ogg", 0.5f);
			// The horizontal laser reaches the highest ball, but never lower than 20 above the
			// barrier: with barrier 300 and balls at 250 and 410, maxball is 410.
			float maxball = game.state.barriery + 20;
			for (BBall b : game.balls) {
				if (b.getY() > maxball) {
					maxball = b.getY();
				}
			}
			game.paddleLaser(20, 0, maxball, true);
		} else if (getName().equals("arms-vlasers")) {
			MaApp.playSound("laser3.ogg", 0.5f);
			BPaddle paddle = game.paddle;
			// Two beams sit 80 either side of the paddle centre less 5, truncated to int, starting
			// at 60% of the paddle height.
			game.paddleLaser(10, (int) (paddle.getX() + paddle.getRealWidth() / 2 - 5) - 80, (int) (paddle.getY() + paddle.getRealHeight() * 0.6f), false);
			game.paddleLaser(10, (int) (paddle.getX() + paddle.getRealWidth() / 2 - 5) + 80, (int) (paddle.getY() + paddle.getRealHeight() * 0.6f), false);
		}
	}

	public void randomize(BNewGame game) {
		this.game = game;
		int rand = MaHelper.rand(0, 4);
		switch (rand) {
		case 0:
			setName("arms-hlaser");
			break;
		case 1:
			setName("arms-vlasers");
			break;
		case 2:
			setName("arms-uzi");
			break;
		case 3:
			setName("arms-rocket");
			break;
		// Any value other than 0 to 3 falls back to the horizontal laser.
		default:
			setName("arms-hlaser");
		}
		// The texture lookup uses the name, so the name must be set first.
		region = game.getRegion(getName());

		game.grGame.addActor(this);
		setWidth(75);
		setHeight(75);
		setOriginCenter();
		setX(game.paddle.getX() + game.paddle.getRealWidth() / 2f - getWidth() / 2f);
		setY(game.state.ballbarriery);
		// Starts fully transparent and fades to opaque.
		getColor().a = 0f;
		addAction(Actions.alpha(1f, 10f));

	}

}
