package ixbevik.lib;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

/** An image with a Box2D body whose position is the actor's centre (stage units / multiplier). */
public class MaPhysImage extends MaImage {
	public Body body;

	/** Builds the body for the actor's size x scale; each kind of image makes its own shape. */
	public void rebuildBody(float scale) {
	}

	/** Actor to body: the body takes the actor's centre and rotation. */
	public void physPredate(float multiplier) {
		if (body != null)
			body.setTransform((getX() + getWidth() / 2) / multiplier, (getY() + getHeight() / 2) / multiplier, getRotation() * MathUtils.degreesToRadians);
	}

	/** Body to actor. A static body only follows its actor, which keeps its exact position. */
	public void physUpdate(float multiplier) {
		if (body.getType() == BodyDef.BodyType.StaticBody) return;
		setPosition(body.getPosition().x * multiplier - getWidth() / 2, body.getPosition().y * multiplier - getHeight() / 2);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
	}

	/** Forgets the body without destroying it (MaActions.removeBody destroys it). */
	@Override
	public void reset() {
		super.reset();
		body = null;
	}
}
