package ixbevik.brik;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;

/**
 * Player paddle. It grows to the right of getX(); its bar is a heavy dynamic box (body, tagged 10)
 * with round caps (additionalBodies[0], tagged 13: balls only bounce off them, and walls stop
 * them), whose top lies at 60% of the real height. Dynamic, so it meets static stars, switches and
 * walls, which preSolve sorts out.
 */
public class BPaddle extends MaPhysAnimated {
	public int size, defaultSize, lastShot = -1, bonusCounter, fieldFrames;
	public boolean sticky, startPosition;
	public float limitspeed = 50, shotSpeedY = 3, unstickspeed = 20;
	public Body[] additionalBodies = new Body[1];
	static final int shotInterval = 45;
	int bodySize;

	@Override
	public float getRealWidth() {
		return (size >= -1 && size <= 4 ? 400 + 100 * size : 400) * animScale;
	}

	@Override
	public float getRealHeight() {
		return 475 * animScale;
	}

	@Override
	public float getCenterX() {
		return getX() + getRealWidth() / 2;
	}

	@Override
	public void rebuildBody(float scale) {
		Vector2 v = new Vector2();
		if (body != null) {
			v.set(body.getLinearVelocity());
			MaPhys.destroyBody(body);
			MaPhys.destroyBody(additionalBodies[0]);
		}
		bodySize = size;
		float m = MaPhys.multiplier, w = getRealWidth(), t = getRealHeight() * 0.16f;
		float ox = (w - getWidth()) / 2 / m, oy = (getRealHeight() * 0.6f - t / 2 - getHeight() / 2) / m;
		body = newBody(v, 10);
		PolygonShape box = new PolygonShape();
		box.setAsBox((w - t) / 2 / m, t / 2 / m, new Vector2(ox, oy), 0);
		body.createFixture(box, 1000);
		box.dispose();
		additionalBodies[0] = newBody(v, 13);
		CircleShape cap = new CircleShape();
		cap.setRadius(t / 2 / m);
		for (int i = -1; i <= 1; i += 2) {
			cap.setPosition(new Vector2(ox + i * (w - t) / 2 / m, oy));
			additionalBodies[0].createFixture(cap, 1000);
		}
		cap.dispose();
	}

	Body newBody(Vector2 v, int tag) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.fixedRotation = true;
		def.position.set((getX() + getWidth() / 2) / MaPhys.multiplier, (getY() + getHeight() / 2) / MaPhys.multiplier);
		def.linearVelocity.set(v);
		Body b = MaPhys.world.createBody(def);
		b.setUserData(new BBData(tag, this));
		return b;
	}

	@Override
	public void physPredate(float multiplier) {
		super.physPredate(multiplier);
		if (body != null) {
			additionalBodies[0].setTransform(body.getPosition(), body.getAngle());
			additionalBodies[0].setLinearVelocity(body.getLinearVelocity());
		}
	}

	/** Runs every game frame: shooter timer, bonus countdown, body width. */
	@Override
	public void updateAnimation(float delta, boolean b) {
		if (lastShot >= 0)
			lastShot = (lastShot + 1) % shotInterval;
		if (bonusCounter > 0 && --bonusCounter == 0) {
			size = defaultSize;
			if (lastShot >= 0) {
				lastShot = -1;
				pushAnimation("deshooter", false, false);
			}
			pushAnimation("size" + size, false, false);
		}
		if (body != null && size != bodySize)
			rebuildBody(1);
		super.updateAnimation(delta, b);
	}
}
