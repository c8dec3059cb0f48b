package ixbevik.lib;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

/** An image with a Box2D body whose position is the actor's centre (stage units / multiplier). */
public class MaPhysImage extends MaImage {
	public Body body;

	/** A static box of the actor's size x scale, centred on it. */
	public void rebuildBody(float scale) {
		if (body != null) MaPhys.destroyBody(body);
		float m = MaPhys.multiplier;
		BodyDef d = new BodyDef();
		d.type = BodyDef.BodyType.StaticBody;
		d.position.set((getX() + getWidth() / 2) / m, (getY() + getHeight() / 2) / m);
		d.angle = getRotation() * MathUtils.degreesToRadians;
		body = MaPhys.world.createBody(d);
		PolygonShape box = new PolygonShape();
		box.setAsBox(getWidth() * scale / 2 / m, getHeight() * scale / 2 / m);
		body.createFixture(box, 1);
		box.dispose();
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
