package ixbevik.lib;

import com.badlogic.gdx.physics.box2d.*;
import com.badlogic.gdx.utils.Array;

/**
 * Bodies in MaPhys.world. Arguments are in stage units; a body's position is its centre, a box
 * takes half its width and height (as Box2D's setAsBox) and a circle its radius. Bodies bounce
 * fully.
 */
public class MaPhys {
	public static float multiplier = 25;
	public static World world;

	public static void destroyBody(Body b){
		if (b != null) world.destroyBody(b);
	}

	public static Body addCircle(float x, float y, float r, float density){
		CircleShape s = new CircleShape();
		s.setRadius(r / multiplier);
		return addBody(x, y, s, density);
	}

	/** A box centred at (x,y), w and h from the centre to its sides. */
	public static Body addRectangle(float x, float y, float w, float h, float density){
		PolygonShape s = new PolygonShape();
		s.setAsBox(w / multiplier, h / multiplier);
		return addBody(x, y, s, density);
	}

	/** A w x h box with its bottom-left corner at (x,y). */
	public static Body addRectangleNotCentered(float x, float y, float w, float h, float density){
		return addRectangle(x + w / 2, y + h / 2, w / 2, h / 2, density);
	}

	static Body addBody(float x, float y, Shape s, float density){
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x / multiplier, y / multiplier);
		Body b = world.createBody(def);
		b.createFixture(s, density).setRestitution(1);
		s.dispose();
		return b;
	}

	public static void setFriction(Body b, float f){
		for (Fixture fx : b.getFixtureList()) fx.setFriction(f);
	}

	/** Destroys every body (and with them every joint). */
	public void clearWorld(){
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		for (Body b : bodies) world.destroyBody(b);
	}
}
