/*
 * Maps level image names to negative type numbers and derives everything else from the type: life,
 * colour, body shape, scoring, gem value and breakability. A level sets a brick up in this order:
 * getBrickType for its type, then parseStrategy and init, then activateStrategy to start its
 * motion. activateStrategy also stores the game, which expire and delete need. Each frame, update
 * runs the brick's delay timer and moves its shadow and additions along with it. save and load
 * keep its state in Preferences, and expire or delete take it out of the game's lists.
 */
package ixbevik.brik;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;

/**
 * A brick, and also stars, rockers, bubbles, followers, swirl, crystals and the movable brick.
 * The type number comes from the name (see NAMES/TYPES); everything else derives from the type.
 */
public class BBrick extends MaPhysImage {
	/**
	 * NAMES and TYPES are parallel arrays of 49 entries each, so NAMES[i] is the name of TYPES[i];
	 * for example, index 22, "star", is -100.
	 */
	static final String[] NAMES = {"brik-red", "brik-orange", "brik-yellow", "brik-green", "brik-blue",
		"brik-violet", "brik-deepgreen", "brik-deepblue", "brik-white", "brik-stone", "brik-stone2",
		"brik-stone3", "brik-restoring", "brik-off", "brik-gold", "brik-mystery", "brik-explode",
		"brik-lowerall", "brik-teleport", "brik-teleport-off", "brik-gold-r", "brik-gold-rr", "star",
		"rocker", "brik-bubble-red", "brik-bubble-yellow", "brik-bubble-green", "brik-bubble-blue",
		"brik-bubble-redyellow", "brik-bubble-greenblue", "brik-bubble-glass", "brik-bubble-glass2",
		"rocker2", "brik-bonus-off", "brik-bonus-on", "flipper", "secondpaddle1", "secondpaddle2",
		"secondpaddle3", "swirl", "brik-lowered", "brik-crystal1", "brik-crystal2", "brik-crystalbutton",
		"brik-crystal3", "brik-crystal4", "brik-crystalbutton2", "brik-points", "brik-movable"};
	static final int[] TYPES = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14, -15, -16,
		-17, -18, -19, -20, -21, -22, -100, -101, -102, -103, -104, -105, -106, -107, -108, -109, -110,
		-120, -121, -130, -131, -132, -133, -134, -150, -151, -152, -153, -154, -155, -156, -175, -200};
	/**
	 * The starting life that startLife gives to unbreakable types other than -120.
	 */
	static final int HARD = 1000000000;
	/** Goes 0 -> 1 -> 0 over one action, so a moveBy ends where it started. */
	static final Interpolation THERE_AND_BACK = new Interpolation() {
		// At a = 0.25 the cosine is 0, so the value is 0.5. The slope is zero at both ends, so the
		// forever loop does not jolt when it restarts.
		@Override public float apply(float a) { return (1 - MathUtils.cos(a * MathUtils.PI2)) / 2; }
	};

	/**
	 * counter at -1000 or below marks a brick that is broken or expiring, and update and save skip
	 * it. For the -19 teleport, counter 1 means it holds the ball. delay is a frame count, and 0
	 * means no timer.
	 */
	public int life, counter, delay, strategy, cracks;
	/**
	 * save writes this as a one-letter string, and load reads back its first character.
	 */
	public char drop = ' ';
	public MaImage shadow;
	public float strategySpeed, strategyDirection;
	public Array<MaImage> additions = new Array<MaImage>();
	/**
	 * This is a copy, so brickColor.set in init never changes the shared Color.WHITE constant.
	 */
	public Color brickColor = new Color(Color.WHITE);
	/**
	 * Set in activateStrategy; expire and delete read it.
	 */
	BNewGame game;
	/**
	 * dx and dy are the move offset of strategy 1. shadowX and shadowY are the shadow's offset,
	 * captured in init.
	 */
	private float dx, dy, shadowX, shadowY;

	/**
	 * Linear search. An unknown name gives -1, the red brick.
	 */
	public static int getBrickType(String name){
		for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(name)) return TYPES[i];
		return -1;
	}

	/**
	 * An unknown type gives "brik-red".
	 */
	public static String getBrickTypeName(int type){
		for (int i = 0; i < TYPES.length; i++) if (TYPES[i] == type) return NAMES[i];
		return "brik-red";
	}

	/**
	 * SVG onload: "move:dx:dy:frames" goes (dx, dy) in stage units (y up) in `frames` and comes
	 * back the same way, forever; "rotate:speed" spins speed degrees per frame (negative =
	 * clockwise); anything else is no movement.
	 */
	public void parseStrategy(String s){
		// For example, "move:10:0:60" gives t = [move, 10, 0, 60], which sets dx 10, dy 0 and
		// strategySpeed 60.
		String[] t = s.split(":");
		// The reset makes an unknown or too-short string clear an earlier strategy. dx and dy are
		// left as they were.
		strategy = 0;
		if (t[0].equals("move") && t.length > 3) {
			strategy = 1;
			dx = Float.parseFloat(t[1]);
			dy = Float.parseFloat(t[2]);
			strategySpeed = Float.parseFloat(t[3]);
		} else if (t[0].equals("rotate") && t.length > 1) {
			strategy = 2;
			strategySpeed = Float.parseFloat(t[1]);
		}
	}

	public void activateStrategy(BNewGame game){
		this.game = game;
		// The duration is twice strategySpeed, so the outward half and the return each take
		// strategySpeed. For rotate, a speed of -2 gives -360 degrees over 180, which is 2 per
		// unit of time, clockwise.
		if (strategy == 1) addAction(Actions.forever(Actions.moveBy(dx, dy, 2 * strategySpeed, THERE_AND_BACK)));
		else if (strategy == 2) addAction(Actions.forever(Actions.rotateBy(Math.signum(strategySpeed) * 360, 360 / Math.abs(strategySpeed))));
	}

	/**
	 * init resets life, so it must run before load, or the saved life is lost. The shadow must
	 * already be in place, because its offset is taken here.
	 */
	public void init(){
		life = startLife();
		brickColor.set(colorOf());
		if (type == -110) getColor().set(0.5f, 0.5f, 0.5f, 1);
		// Keeps the collision tag equal to the type in case the type changed after rebuildBody.
		if (body != null) ((BBData) body.getUserData()).type = type;
		if (shadow != null) {
			shadowX = shadow.getX() - getX();
			shadowY = shadow.getY() - getY();
		}
	}

	/**
	 * For example, -12 gives 3 and gold gives 5000. -121 returns 1 from the first case before the
	 * unbreakable test is reached, and -120 falls through to 0.
	 */
	int startLife(){
		switch (type) {
		case -10: case -106: case -107: case -109: case -121: return 1;
		case -11: case -13: case -101: case -110: return 2;
		case -12: return 3;
		}
		if (isGold()) return 5000;
		return isUnbreakable() && type != -120 ? HARD : 0;
	}

	/**
	 * Returns shared Color constants, so callers copy the result with set and never modify it.
	 */
	Color colorOf(){
		switch (type) {
		case -1: case -102: return Color.RED;
		case -2: case -106: case -17: return Color.ORANGE;
		case -3: case -103: return Color.YELLOW;
		case -4: case -104: return Color.GREEN;
		case -5: case -105: return Color.BLUE;
		case -6: case -16: case -19: case -20: return Color.VIOLET;
		case -7: case -107: return Color.FOREST;
		case -8: return Color.NAVY;
		case -10: case -11: case -12: case -14: return Color.GRAY;
		case -15: case -21: case -22: return Color.GOLD;
		}
		return isCrystalic() ? Color.CYAN : Color.WHITE;
	}

	public void update(long frame){
		if (body == null || counter <= -1000) return;
		((BBData) body.getUserData()).type = type;
		// For -13 the delay ends in a 20-step fade-in and not in expiry, and setting delay to 0
		// makes this happen once.
		if (type == -13) {
			// Because of short-circuiting, counter only advances while there is a delay, which the
			// teleport's 0 and 1 values rely on. With delay 300, the 300th update reaches the
			// timeout.
			if (delay > 0 && ++counter >= delay) {
				delay = 0;
				addAction(Actions.alpha(1, 20));
			}
		} else if (delay > 0 && ++counter >= delay) {
			expire();
			return;
		}
		// A teleport that got the ball (counter 1) captures again once its body is back on.
		if (type == -19 && counter == 1 && body.isActive()) counter = 0;
		if (shadow != null) {
			shadow.setPosition(getX() + shadowX, getY() + shadowY);
			// A star's shadow keeps its own rotation.
			if (!isStar()) shadow.setRotation(getRotation());
		}
		for (MaImage a : additions) {
			a.setPosition(getX(), getY());
			a.setRotation(getRotation());
			a.getColor().a = getColor().a;
		}
	}

	/** A timed brick runs out: it fades away without scoring and leaves the line count. */
	void expire(){
		// This value is below -1000, so update and save ignore the fading brick.
		counter = -10000;
		// Takes back what this brick added to lineFull.
		game.state.lineFull -= contributes();
		game.embodied.removeValue(this, true);
		// Stops the strategy motion during the fade.
		clearActions();
		// The body goes inactive first, so nothing collides with the fading brick. It is destroyed
		// only after the fade, by an action outside the physics step.
		addAction(Actions.sequence(MaActions.setBodyActive(false, this), Actions.fadeOut(30), MaActions.removeBody(this), Actions.removeActor()));
		if (shadow != null) shadow.addAction(Actions.sequence(Actions.fadeOut(30), Actions.removeActor()));
		for (MaImage a : additions) a.remove();
	}

	public void save(Preferences p, String s){
		// Bricks already broken (still animating) are left out; the loader skips missing x/y.
		if (counter <= -1000) return;
		p.putFloat(s + "x", getX());
		p.putFloat(s + "y", getY());
		// Sizes are stored unsigned; the mirroring is kept in fx and fy.
		p.putFloat(s + "width", Math.abs(getWidth()));
		p.putFloat(s + "height", Math.abs(getHeight()));
		p.putBoolean(s + "fx", fx);
		p.putBoolean(s + "fy", fy);
		p.putFloat(s + "rot", getRotation());
		p.putInteger(s + "type", type);
		p.putInteger(s + "life", life);
		p.putInteger(s + "counter", counter);
		p.putInteger(s + "delay", delay);
		p.putString(s + "drop", String.valueOf(drop));
		p.putInteger(s + "strategy", strategy);
		p.putFloat(s + "speed", strategySpeed);
		p.putFloat(s + "direction", strategyDirection);
		p.putFloat(s + "dx", dx);
		p.putFloat(s + "dy", dy);
		// The actor colour is packed as an RGBA8888 int.
		p.putInteger(s + "color", Color.rgba8888(getColor()));
	}

	/**
	 * Reads only the state fields; position, size and type are left to the caller. A missing key
	 * keeps the current value, except dx and dy, which fall back to 0, and drop, which falls back
	 * to ' '.
	 */
	public void load(Preferences p, String s){
		life = p.getInteger(s + "life", life);
		counter = p.getInteger(s + "counter", counter);
		delay = p.getInteger(s + "delay", delay);
		drop = p.getString(s + "drop", " ").charAt(0);
		strategy = p.getInteger(s + "strategy", strategy);
		strategySpeed = p.getFloat(s + "speed", strategySpeed);
		strategyDirection = p.getFloat(s + "direction", strategyDirection);
		dx = p.getFloat(s + "dx", 0);
		dy = p.getFloat(s + "dy", 0);
		getColor().set(p.getInteger(s + "color", Color.rgba8888(getColor())));
	}

	/**
	 * Removes the brick at once, with no fade and no change to lineFull, unlike expire.
	 */
	public void delete(){
		remove();
		if (body != null) MaPhys.destroyBody(body);
		body = null;
		if (shadow != null) shadow.remove();
		for (MaImage a : additions) a.remove();
		additions.clear();
		game.embodied.removeValue(this, true);
		game.bricks.removeValue(this, true);
		game.followers.removeValue(this, true);
	}

	/** Body centred on the actor: a circle for round things, a box otherwise. */
	@Override
	public void rebuildBody(float scale){
		if (body != null) MaPhys.destroyBody(body);
		// m turns stage units into physics units, and w and h are half extents. For example, an 80
		// by 40 brick at scale 1 with m = 40 gives w = 1 and h = 0.5.
		float m = MaPhys.multiplier, w = Math.abs(getWidth()) * scale / 2 / m, h = Math.abs(getHeight()) * scale / 2 / m;
		BodyDef d = new BodyDef();
		// -200, the movable brick, is dynamic; -130 to -133 (flipper and second paddles) are
		// kinematic; everything else is static.
		d.type = type == -200 ? BodyDef.BodyType.DynamicBody
			: type <= -130 && type >= -133 ? BodyDef.BodyType.KinematicBody : BodyDef.BodyType.StaticBody;
		d.position.set((getX() + getWidth() / 2) / m, (getY() + getHeight() / 2) / m);
		d.angle = getRotation() * MathUtils.degreesToRadians;
		// Only the dynamic movable brick is slowed by the damping.
		d.linearDamping = 2;
		d.angularDamping = 2;
		body = MaPhys.world.createBody(d);
		Shape sh;
		if (isRound() || isBubble() || type == -100 || type == -101 || type == -110 || type == -133 || type == -134 || type == -200) {
			sh = new CircleShape();
			// The radius is the smaller half extent, so a circle fits inside a non-square brick.
			sh.setRadius(Math.min(w, h));
		} else {
			PolygonShape ps = new PolygonShape();
			ps.setAsBox(w, h);
			sh = ps;
		}
		Fixture f = body.createFixture(sh, 1);
		// Box2D uses the larger restitution and the geometric mean of friction, so the ball leaves
		// the brick with full bounce and with no sideways drag from it.
		f.setFriction(0);
		f.setRestitution(1);
		// Box2D copies the shape into the fixture, so the shape can be disposed here.
		sh.dispose();
		body.setUserData(new BBData(type, this));
	}

	/** A brick resized after it got its body (remix HalfWidth, HalfHeight) gets a body of the new size. */
	@Override
	protected void sizeChanged(){
		if (body != null) rebuildBody(1);
	}

	public boolean isStar(){ return type == -100; }

	/** Counts for the clear percentage and scores when broken. */
	public boolean isBreakable(){
		// -1 to -13 except -9, plus -17, -18, the bubbles and rockers from -101 to -110, and five
		// of the crystal types. The star, -100, is excluded.
		return type <= -1 && type >= -13 && type != -9 || type == -17 || type == -18
			|| type <= -101 && type >= -110 || type == -150 || type == -151 || type == -152
			|| type == -154 || type == -155;
	}

	/** Survives explosions, mines, the movable brick and the vertical laser. */
	public boolean isUnbreakable(){
		// Types in neither list are -9, -16, gold and -175.
		return type == -14 || type == -19 || type == -20 || type == -100 || type == -120 || type == -121
			|| type <= -130 && type >= -134 || type == -153 || type == -156 || type == -200;
	}

	public boolean isGold(){ return type == -15 || type == -21 || type == -22; }

	/** The type table has no triangle bricks. */
	public boolean isTriangle(){ return false; }

	public boolean isRound(){ return isRoundR() || isRoundRR(); }

	public boolean isRoundR(){ return type == -21; }

	public boolean isRoundRR(){ return type == -22; }

	public boolean isBubble(){ return type <= -102 && type >= -109; }

	public boolean isCrystalic(){ return type <= -151 && type >= -156; }

	public boolean isWithShadow(){ return !isCrystalic(); }

	public boolean canHaveBonus(){ return isBreakable(); }

	public boolean dropsGem(){ return isGold(); }

	public int getGemValue(){
		if (isGold()) return 5;
		// For example, -12 (start life 3) gives 4 and -1 (start life 0) gives 1.
		return isBreakable() ? Math.min(startLife(), 4) + 1 : 0;
	}

	public int getPointsValue(){
		if (type == -175) return 500;
		// For example, -11 (start life 2) gives 3 points.
		return isBreakable() ? startLife() + 1 : 0;
	}

	/** What addBrick adds to lineFull for this brick. */
	public int contributes(){
		// The glass bubbles -108 and -109 add nothing. The rockers -101 and -110 add 1 + 1 = 2.
		return (type != -108 && type != -109 && isBreakable() ? 1 : 0) + (type == -101 || type == -110 ? 1 : 0);
	}

	public int numberOfCracks(){
		int l = startLife();
		// For example, with start life 3: life 1 gives 2*4/4 = 2 cracks, and life 0 gives 3. A
		// brick with start life 0 never shows cracks.
		return l <= 0 ? 0 : Math.max(0, Math.min(3, (l - life) * 4 / (l + 1)));
	}

	private float halfW(){
		// Half the width of the rotated rectangle's axis-aligned bounding box. A 100 by 20 brick
		// at 90 degrees gives (0 + 20)/2 = 10.
		return (Math.abs(getWidth() * MathUtils.cosDeg(getRotation())) + Math.abs(getHeight() * MathUtils.sinDeg(getRotation()))) / 2;
	}

	private float halfH(){
		return (Math.abs(getWidth() * MathUtils.sinDeg(getRotation())) + Math.abs(getHeight() * MathUtils.cosDeg(getRotation()))) / 2;
	}

	/**
	 * These bounds surround the unrotated centre, getX + getWidth / 2.
	 */
	public float getSimpleLeft(){ return getX() + getWidth() / 2 - halfW(); }

	public float getSimpleRight(){ return getX() + getWidth() / 2 + halfW(); }

	public float getSimpleTop(){ return getY() + getHeight() / 2 + halfH(); }

	public float getSimpleBottom(){ return getY() + getHeight() / 2 - halfH(); }

	/** d is the circle's diameter. */
	public boolean overlapsWithCircle(float cx, float cy, float d){
		// The circle centre is turned into the brick's own frame. The gap outside the box is taken
		// on each axis and compared, squared, with the radius squared. For example, a level 100 by
		// 20 brick with a circle 60 to the right of its centre gives lx = 10 and ly = 0, and with
		// d = 30 the test 100 < 225 overlaps.
		float c = MathUtils.cosDeg(getRotation()), s = MathUtils.sinDeg(getRotation());
		float px = cx - getX() - getWidth() / 2, py = cy - getY() - getHeight() / 2;
		float lx = Math.max(Math.abs(px * c + py * s) - Math.abs(getWidth()) / 2, 0);
		float ly = Math.max(Math.abs(-px * s + py * c) - Math.abs(getHeight()) / 2, 0);
		return lx * lx + ly * ly < d * d / 4;
	}
}
