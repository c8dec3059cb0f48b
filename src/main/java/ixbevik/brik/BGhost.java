package ixbevik.brik;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import ixbevik.lib.MaHelper;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;

/**
 * Enemy with a dynamic circle body that bounces off bricks. It waits hidden and weak (tag
 * type+20) until its delay ends, then the game teleports it in. Strategy 3 flies straight over the
 * whole field; the others wander above the ball barrier. It is alive while lives >= 0.
 */
public class BGhost extends MaPhysAnimated {
	public boolean enabled, readyToTeleport;
	public int lives, counter, dontTakeLifeFrames, inside;
	static final float speed = 4;
	int strategy;
	long spawnFrame;
	Vector2 v = new Vector2();

	public void create(TextureAtlas atlas, long frame, int type, int delay, int strategy) {
		if (type < 4)
			setSize(50, 50);
		this.type = 20 + type;
		this.strategy = strategy;
		spawnFrame = frame + delay;
		lives = type == 5 ? 0 : 1;
		counter = 60;
		body = MaPhys.addCircle(getX() + getWidth() / 2, getY() + getHeight() / 2, getWidth() / 2, 1);
		body.setFixedRotation(true);
		for (Fixture f : body.getFixtureList()) {
			f.setFriction(0);
			f.setRestitution(1);
		}
		body.setUserData(new BBData(this.type + 20, this));
		setVisible(false);
	}

	public void update(long frame, BNewGame game) {
		if (lives < 0)
			return;
		if (dontTakeLifeFrames > 0)
			dontTakeLifeFrames--;
		if (!enabled) {
			if (frame >= spawnFrame) {
				enabled = true;
				readyToTeleport = true;
			}
			return;
		}
		if (!isVisible())
			return;
		v.set(body.getLinearVelocity());
		if (type == 25) {
			if (counter > 0 && --counter == 0)
				game.addToDo("ghostExplode", this);
		} else if (strategy != 3 && --counter <= 0) {
			counter = MaHelper.rand(60, 180);
			v.setAngle(MaHelper.rand(0, 360));
		}
		if (v.isZero(0.01f))
			v.set(1, 0).setAngle(MaHelper.rand(0, 360));
		v.setLength(speed);
		float minY = strategy == 3 ? 100 : game.state.ballbarriery;
		if (getX() < 20 && v.x < 0 || getX() + getWidth() > 780 && v.x > 0)
			v.x = -v.x;
		if (getY() < minY && v.y < 0 || getY() + getHeight() > 1180 && v.y > 0)
			v.y = -v.y;
		body.setLinearVelocity(v);
		if (frame % 10 == 0)
			game.deactivateGhostIfInside(this);
	}

	/** Places the ghost's centre at (x, y) and shows it. */
	public void teleport(float x, float y) {
		setPosition(x - getWidth() / 2, y - getHeight() / 2);
		activateBody(true);
		setWeak(false);
		setVisible(true);
	}

	/** Off: the body sleeps and the game looks for a free spot to teleport it to. */
	public void activateBody(boolean on) {
		body.setActive(on);
		if (!on)
			readyToTeleport = true;
	}

	void setWeak(boolean weak) {
		((BBData) body.getUserData()).type = weak ? type + 20 : type;
	}

	public void takeLife(long frame, int silver, boolean easyMode) {
		if (lives < 0 || dontTakeLifeFrames > 0)
			return;
		lives--;
		enabled = false;
		counter = 0;
		if (lives >= 0) {
			setWeak(true);
			body.setLinearVelocity(0, 0);
			setVisible(false);
			spawnFrame = frame + (easyMode ? 240 : 120) + silver;
			dontTakeLifeFrames = 30;
		} else
			removeForGood(this);
	}

	static void removeForGood(MaPhysImage im) {
		MaPhys.destroyBody(im.body);
		im.body = null;
		im.remove();
	}
}
