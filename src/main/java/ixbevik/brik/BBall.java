/*
 * A ball image backed by a physics circle, reused through reset. Each frame, update clamps its
 * speed to one of two ranges depending on whether it is above the barrier, and every 90th frame it
 * bounces the ball back inside the playfield and nudges it off near-axis motion. While stuck to a
 * paddle it follows the paddle and is later released with a stored velocity. Each frame it also
 * writes its position into a ring buffer that places a shadow and six trailing images. setSubtype
 * changes texture, tint and trail colour; rebuildBody recreates the body at a new scale and keeps
 * the velocity.
 */
package ixbevik.brik;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;

public class BBall extends MaPhysImage {
	/**
	 * Ring buffer length; the trails read at most 26 frames back.
	 */
	static final int maxOld = 200;

	@Override
	public void reset() {
		super.reset();
		pointBoost = 0f;
		shadow = null;
		for (int i = 0; i < 6; i++) {
			trails[i] = null;
		}
		sX = 0;
		sY = 0;
		bouncePosition = 0;
		minSpeedAbove = 25;
		maxSpeedAbove = 40;
		minSpeedBelow = 4;
		maxSpeedBelow = 30;
		ignorePaddle = 0;
		poz = 0;
		// Fresh history arrays stop a reused ball drawing trails at its previous positions.
		oldX = new float[maxOld];
		oldY = new float[maxOld];
		lost = false;
		subtype = 0;

		stickedPaddle = null;
		initialStickPoint = new Vector2(0, 0);

		unstickCountdown = 0;
		stickedVelocity = null;
		justShot = 0;

	}

	float pointBoost = 0f;

	public void moveBall(float vx, float vy) {
		if (body != null) {
			body.setLinearVelocity(0, 0);
			// Velocity is zeroed first, so the force alone sets the new motion; it is scaled by
			// 200 / (multiplier / 50), so with multiplier 100, vx 1 gives a force of 100.
			body.applyForceToCenter(vx* 200 / (MaPhys.multiplier / 50), vy* 200 / (MaPhys.multiplier / 50), true);
		}
	}

	MaImage shadow;

	public MaImage[] trails = new MaImage[6];
	float sX, sY;
	float bouncePosition = 0f;
	/**
	 * Speed range while above the barrier is 25 to 40, below it 4 to 30; update enforces these.
	 */
	float minSpeedAbove = 25;
	float maxSpeedAbove = 40;
	float minSpeedBelow = 4;
	float maxSpeedBelow = 30;
	/**
	 * Frames still to skip paddle contact; update counts it down, and release from a paddle sets
	 * it to 15.
	 */
	public int ignorePaddle = 0;
	/**
	 * Next write index into oldX and oldY.
	 */
	int poz = 0;
	float[] oldX = new float[maxOld];
	float[] oldY = new float[maxOld];
	boolean lost = false;
	int subtype = 0;

	public void setSubtype(int i, BNewGame game) {
		subtype = i;
		// The plain texture is set first, so only the fireball case swaps it; subtypes without a
		// case keep the current tint and trails.
		region = game.getRegion("ball");
		switch (subtype) {
		case 0:
			// normal
			getColor().r = 1f;
			getColor().g = 1f;
			getColor().b = 1f;

			for (int j = 0; j < 6; j++)
				if (trails[j] != null) {
					trails[j].getColor().r = 1;
					trails[j].getColor().g = 1;
					trails[j].getColor().b = 1;
				}
			break;
		case 1:
			// fireball
			getColor().r = 1f;
			getColor().g = 1f;
			getColor().b = 1f;
			region = game.getRegion("ball-fireball");

			for (int j = 0; j < 6; j++)
				if (trails[j] != null) {
					trails[j].getColor().r = 1;
					trails[j].getColor().g = 0.7f;
					trails[j].getColor().b = 0.3f;
				}
			break;
		case 3:
			getColor().r = 0.3f;
			getColor().g = 0.6f;
			getColor().b = 1f;
			for (int j = 0; j < 6; j++)
				if (trails[j] != null) {
					trails[j].getColor().r = 1;
					trails[j].getColor().g = 0.3f;
					trails[j].getColor().b = 0.3f;
				}
			break;

		case 4:
			// disco ball
			getColor().r = 1f;
			getColor().g = 1f;
			getColor().b = 1f;

			setWidth(55.3f);
			setHeight(55.3f);

			for (int j = 0; j < 6; j++)
				if (trails[j] != null) {
					trails[j].getColor().r = 1;
					trails[j].getColor().g = 1;
					trails[j].getColor().b = 0.2f;
				}

			// Clearing actions drops any pending ones before the endless pulse and the slow
			// 359-degree spin are added.
			this.clearActions();
			setOriginCenter();
			addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 10f), Actions.scaleTo(1f, 1f, 10f))));
			addAction(Actions.forever(Actions.sequence(Actions.rotateBy(359f, 120f))));

			break;
		case 6:
			// disco2 ball
			getColor().r = 1f;
			getColor().g = 1f;
			getColor().b = 1f;

			setWidth(55.3f);
			setHeight(55.3f);

			for (int j = 0; j < 6; j++)
				if (trails[j] != null) {
					trails[j].getColor().r = 1;
					trails[j].getColor().g = 1;
					trails[j].getColor().b = 1;
				}

			// Clearing actions here stops a spin or pulse left from subtype 4, and no new ones are
			// added.
			this.clearActions();
			setOriginCenter();

			break;
		}
	}

	BPaddle stickedPaddle = null;
	Vector2 initialStickPoint = new Vector2(0, 0);
	int unstickCountdown = 0;
	Vector2 stickedVelocity;
	/**
	 * With minSpeedBelow 4 the near-axis threshold in update is 4 × 0.4 = 1.6.
	 */
	final float minimalMulti = 0.4f;

	/**
	 * Each edge crossed flips the matching velocity component and clamps the position back to the
	 * edge; physPredate runs only when a flip happened.
	 */
	public void reverseBoundarySpeed() {
		boolean updated = false;
		if (this.getX() < 5) {
			updated = true;
			body.setLinearVelocity(-body.getLinearVelocity().x, body.getLinearVelocity().y);
			this.setX(5);
		}
		if (this.getX() > 760) {
			updated = true;
			body.setLinearVelocity(-body.getLinearVelocity().x, body.getLinearVelocity().y);
			this.setX(760);
		}
		if (this.getY() > 1240) {
			updated = true;
			body.setLinearVelocity(body.getLinearVelocity().x, -body.getLinearVelocity().y);
			this.setY(1240);
		}
		if (this.getY() < 10) {
			updated = true;
			body.setLinearVelocity(body.getLinearVelocity().x, -body.getLinearVelocity().y);
			this.setY(10);
		}

		if (updated)
			physPredate(MaPhys.multiplier);
	}

	int justShot = 0;

	public void update(boolean rescaled, long frame, boolean aboveBarrier, float paddleSpeed, boolean closeToPaddle) {
		if (body != null) {
			if (justShot > 0) {
				justShot--;
			}
			Vector2 speed = body.getLinearVelocity();
			// This check runs on every 90th frame, and only once justShot has counted down to 0.
			if (frame % 90 == 0 && justShot == 0) {
				
				reverseBoundarySpeed();

				// push a ball that moves almost horizontally or vertically off that axis
				if (speed.y < minSpeedBelow * minimalMulti && speed.y > -minSpeedBelow * minimalMulti) {
					// A small non-zero component is doubled, for example 0.5 becomes 1.0; an exact
					// zero gets a random value between -0.8 and 0.32 with the default limits. The
					// y axis takes priority, and x is checked only when y is outside the
					// threshold.
					if (speed.y != 0)
						speed.y *= 2;
					else {
						speed.y = MaHelper.randF(-minSpeedBelow * 0.2f, minSpeedBelow * minimalMulti * 0.2f);
					}

					body.setLinearVelocity(speed.x, speed.y);
				} else if (speed.x < minSpeedBelow * minimalMulti && speed.x > -minSpeedBelow * minimalMulti) {
					if (speed.x != 0)
						speed.x *= 2;
					else {
						speed.x = MaHelper.randF(-minSpeedBelow * 0.2f, minSpeedBelow * minimalMulti * 0.2f);
					}

					body.setLinearVelocity(speed.x, speed.y);
				}
			}
			if (ignorePaddle > 0)
				ignorePaddle--;

			if (stickedPaddle != null) {
				// A paddle that is neither sticky nor in its start position forces the countdown
				// negative, so the ball is released this frame.
				if (!stickedPaddle.sticky && !stickedPaddle.startPosition) {
					unstickCountdown = -1;
				}

				this.setX(stickedPaddle.getX() + this.initialStickPoint.x);
				this.setY(stickedPaddle.getY() + this.initialStickPoint.y);
				unstickCountdown--;

				if (unstickCountdown <= 0 && stickedVelocity != null && stickedPaddle != null) {
					this.setY(this.stickedPaddle.getY() + this.initialStickPoint.y);
					if (BNewGame.paddlePhysics) {
						// With paddle physics the stored velocity is rescaled to the paddle's
						// release speed and pointed upward: (3, -4) with unstickspeed 20 scales by
						// 4 to (12, -16), then becomes (12, 16).
						stickedVelocity.scl(stickedPaddle.unstickspeed / stickedVelocity.len());
						if (stickedVelocity.y < 0)
							stickedVelocity.y = -stickedVelocity.y;
					}
					ignorePaddle = 15;
					body.setLinearVelocity(stickedVelocity.x, stickedVelocity.y);
					this.stickedPaddle = null;
				}
				// This drops the stick when no stored velocity exists but the paddle has lost
				// stickiness.
				if (stickedPaddle != null && !stickedPaddle.sticky && !stickedPaddle.startPosition) {
					this.stickedPaddle = null;
				}

			}
			float scale = 1f;
			// Balls of type 2 skip the clamp. Above the barrier a speed of 50 scales by 0.8 to 40.
			// Below it a speed of 2 scales by 2 to 4, unless the ball is close to the paddle and 4
			// is still below paddleSpeed, in which case the speed is left as it is.
			if (type != 2) {
				if (aboveBarrier) {
					if (body.getLinearVelocity().len() > maxSpeedAbove)
						scale = maxSpeedAbove / body.getLinearVelocity().len();
					else if (body.getLinearVelocity().len() == 0)
						scale = 1f;
					else if (body.getLinearVelocity().len() < minSpeedAbove)
						scale = minSpeedAbove / body.getLinearVelocity().len();
				} else {
					if (body.getLinearVelocity().len() > maxSpeedBelow)
						scale = maxSpeedBelow / body.getLinearVelocity().len();
					else if (body.getLinearVelocity().len() == 0)
						scale = 1f;
					else if (body.getLinearVelocity().len() < minSpeedBelow)
						scale = minSpeedBelow / body.getLinearVelocity().len();

					// do not overscale if close to paddle
					if (body.getLinearVelocity().len() * scale < paddleSpeed && closeToPaddle)
						scale = 1;
				}

				if (scale != 1 && scale != 0) {
					body.setLinearVelocity(body.getLinearVelocity().scl(scale));
				}
			}
		}

		// History is recorded even when no body exists, so the trails keep following the image.
		oldX[poz] = getX();
		oldY[poz] = getY();
		poz++;
		poz = poz % maxOld;

		int i;
		if (rescaled) {
			if (shadow != null) {
				shadow.setWidth(this.getWidth() * 0.95f);
				shadow.setHeight(this.getHeight() * 0.95f);
			}
			for (i = 0; i < 6; i++) {
				if (trails[i] != null) {
					// Trails shrink from 80% to 30% of the ball width, with alpha 0.8 to 0.3; both
					// sides use the width, so they are square.
					trails[i].setWidth(this.getWidth() * (0.8f - i / 10f));
					trails[i].setHeight(this.getWidth() * (0.8f - i / 10f));
					trails[i].getColor().a = 0.8f - i / 10f;
				}
			}

		}
		if (shadow != null) {
			// The shadow is offset right and down by ten times the scale set in rebuildBody.
			shadow.setX(getX() + sX * 10);
			shadow.setY(getY() - sY * 10);
		}
		for (i = 0; i < 6; i++) {
			// Trail i shows the position from 1, 6, 11, 16, 21 or 26 frames back; with poz 3 and i
			// 2, 3 - 11 = -8 wraps to 192.
			int oldPoz = poz - i * 5 - 1;
			if (oldPoz < 0)
				oldPoz += maxOld;

			if (trails[i] != null) {
				trails[i].setX(oldX[oldPoz] + this.getWidth() / 2 - trails[i].getWidth() / 2);
				trails[i].setY(oldY[oldPoz] + this.getHeight() / 2 - trails[i].getHeight() / 2);
			}
		}

	}

	@Override
	public void rebuildBody(float scale) {
		Vector2 oldspeed = null;
		if (this.body != null) {
			// The velocity is copied before the body is destroyed and restored on the new body at
			// the end.
			oldspeed = body.getLinearVelocity().cpy();
			MaPhys.destroyBody(body);
			body = null;
		}
		sX = scale;
		sY = scale;
		setScale(sX);
		setScale(sY);

		// The body is centred on the scaled image: x 100, width 50 and scale 2 give 150, with
		// radius 50.
		float x = this.getX() + this.getWidth() * scale / 2f;
		float y = this.getY() + this.getHeight() * scale / 2f;
		
		body = MaPhys.addCircle(x, y, this.getWidth() * scale / 2f, 1f * scale);
		// The ball cannot spin: with friction, a wall would stop it sliding along and leave it
		// bouncing straight across for good.
		MaPhysScreen.phys.setFriction(body, 0);

		body.setFixedRotation(true);
		// The body carries code 5 and this ball; BBonus bodies carry 12.
		body.setUserData(new BBData(5, this));
		if(oldspeed!=null)
			body.setLinearVelocity(oldspeed);
	}
}
