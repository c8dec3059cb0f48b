/*
 * Plays real levels to check how special bricks behave, then checks the brick type table and the
 * per-type rules without a game screen. Each play test opens a level with the GameTest helpers and
 * turns off random drops with calm. It finds bricks by type with of or by position with at, fires
 * the ball at one with shoot, and puts the ball back on the paddle with park before asserting on
 * points, state fields and brick fields. The remix test rebuilds the expected bricks of each remix
 * level from its source SVG and compares sorted "type x y w h" lines with the bricks the game
 * drew.
 */
package ixbevik.brik;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.svg.Sovery;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/** Special bricks, arenas, remixes and the brick type rules. */
public class BrickTest extends GameTest {
	@Before
	public void reset() {
		MaApp.premium = false;
		BNewGame.todo.clear();
	}

	/**
	 * Returns the first brick of this type that is still in play, or null if there is none. The
	 * tests treat a counter of -10000 as broken (see the rocker and mine checks), so the -1000
	 * bound skips broken bricks.
	 */
	BBrick of(int type) {
		for (BBrick b : g().bricks) if (b.type == type && b.counter > -1000) return b;
		return null;
	}

	/** Launches the ball if it waits on the paddle, then sets it beside t moving at it along (dx, dy). */
	BBall shoot(BBrick t, float dx, float dy) {
		BBall b = g().balls.first();
		if (b.stickedPaddle != null) touch(400, 700);
		// Gap from the brick's centre to the ball's centre: half the brick's extent along the
		// direction, plus 20. For a 60x30 brick hit straight up (0, 1), d = 0 + 15 + 20 = 35,
		// which leaves 5 units between the ball's top and the brick's bottom once the 15-unit ball
		// half-size is taken off.
		float d = Math.abs(dx * t.getWidth()) / 2 + Math.abs(dy * t.getHeight()) / 2 + 20;
		// Subtracts 15 on both axes so that the ball's centre, not its corner, lands on the line
		// through the brick's centre. The same offset is used for the teleport exit check.
		b.setPosition(t.getX() + t.getWidth() / 2 - dx * d - 15, t.getY() + t.getHeight() / 2 - dy * d - 15);
		b.physPredate(MaPhys.multiplier);
		// A speed of 25 along a unit direction; the teleport test expects the same speed to come
		// out of the exit brick.
		b.body.setLinearVelocity(dx * 25, dy * 25);
		return b;
	}

	/** Puts the ball back on the paddle as at the start, waiting for a tap. */
	void park() {
		BBall b = g().balls.first();
		// Stops the ball and sticks it to the paddle in its start position. Then only one brick is
		// hit per shot, and the ball does not bounce into other bricks while a test checks the
		// result.
		b.body.setLinearVelocity(0, 0);
		b.stickedPaddle = g().paddle;
		g().paddle.startPosition = true;
		b.ignorePaddle = 1000;
		b.initialStickPoint.set(50, 100);
		// One frame lets the game apply the new stuck state before the next shot or assertion.
		frame(1);
	}

	/** A dropped star falls onto the paddle, which collects it as a ball hit would. */
	@Test
	public void starCaughtByPaddle() {
		begin();
		play("l1");
		calm();
		// The new brick is only a position for dropStar: 40 to the right of the paddle's centre
		// and 300 above it, so the star lands on the paddle.
		BBrick at = new BBrick();
		at.setPosition(g().paddle.getCenterX() + 40, g().paddle.getY() + 300);
		g().addToDo("dropStar", at);
		until("star caught", 120, () -> g().state.stars == 1);
		// 500 points for the star alone, because calm stopped other drops and the ball never left
		// the paddle.
		assertEquals(500, g().state.points);
	}

	@Test
	public void starRockerRestoring() {
		begin();
		play("l4");
		calm();
		BState s = g().state;
		int p = s.points, gems = s.gems;
		// Shoots upward into the star brick (-100). A star is worth 500 points and one gem.
		shoot(of(-100), 0, 1);
		until("star taken", 20, () -> s.stars == 1);
		assertEquals(p + 500, s.points);
		assertEquals(gems + 1, s.gems);
		park();
		BBrick r = of(-101);
		float line = s.lineCurrent;
		// Three hits on the rocker. Each hit takes one life and gives 15 points, and the third
		// adds 30 more as it breaks the rocker.
		for (int i = 1; i <= 3; i++) {
			int l = r.life;
			p = s.points;
			shoot(r, 1, 0);
			until("rocker hit", 20, () -> r.life < l);
			assertEquals(l - 1, r.life);
			assertEquals(p + 15 + (i == 3 ? 30 : 0), s.points);
			park();
		}
		assertEquals(-10000, r.counter);
		// A broken rocker adds 2 to lineCurrent, matching the 2 that brickRules expects from
		// contributes for type -101.
		assertEquals(line + 2, s.lineCurrent, 0);
		BBrick v = of(-13);
		shoot(v, 0, -1);
		// The first hit on the restoring brick starts its delay and hides it: life stays 1 and
		// alpha drops to 0.
		until("restoring hit", 20, () -> v.delay > 0);
		park();
		assertEquals(1, v.life);
		assertEquals(0, v.getColor().a, 0);
		BBall b = shoot(v, 0, -1);
		// While hidden, the brick lets the ball fly through it from above.
		until("ball passes the hidden brick", 10, () -> b.getY() < v.getY());
		park();
		// The brick stays hidden for at least 340 frames after this point and shows again within
		// 30 more: delay back to 0, alpha back to 1.
		frame(340);
		assertTrue(v.delay > 0);
		frame(30);
		assertEquals(0, v.delay);
		assertEquals(1, v.getColor().a, 0);
	}

	@Test
	public void teleportMysterySwirl() {
		begin();
		play("l6");
		calm();
		BState s = g().state;
		BBrick t = of(-19), o = of(-20);
		BBall b = shoot(t, 0, 1);
		// Hitting a teleport swaps the pair. The hit brick becomes -20 (off), and the other
		// becomes -19 with counter 1.
		until("teleport hit", 20, () -> t.type == -20);
		assertEquals(-19, o.type);
		assertEquals(1, o.counter);
		// The ball is held while stickedVelocity is set. It then leaves from the exit brick's
		// horizontal centre at speed 25.
		until("ball pushed on", 40, () -> b.stickedVelocity == null);
		assertEquals(o.getX() + o.getWidth() / 2 - 15, b.getX(), 1);
		assertEquals(25, b.body.getLinearVelocity().len(), 0.1f);
		park();
		assertFalse(o.body.isActive());
		// The exit teleport's body stays inactive for a while and comes back within 250 frames.
		// One more frame later its counter is back to 0.
		until("teleport back on", 250, () -> o.body.isActive());
		frame(1);
		assertEquals(0, o.counter);
		BBrick m = of(-16);
		float full = s.lineFull;
		shoot(m, 0, 1);
		// A hit mystery brick sets strategy to -1 and adds 1 to lineFull. Within 60 frames it has
		// become one of the colour types -1 to -6 and is alive and active.
		until("mystery hit", 20, () -> m.strategy == -1);
		park();
		assertEquals(full + 1, s.lineFull, 0);
		frame(60);
		assertTrue(m.type + "", m.type <= -1 && m.type >= -6 && m.counter > -1000 && m.body.isActive());
		Array<BBrick> first = new Array<BBrick>(), second = new Array<BBrick>();
		// Splits every live brick with a body, except the swirl, into the set parked beyond x 5000
		// and the set on screen. Level l6 has 38 parked.
		for (BBrick x : g().bricks) if (x.body != null && x.type != -134 && x.counter > -1000) (x.getX() > 5000 ? second : first).add(x);
		assertEquals(38, second.size);
		BBrick w = of(-134);
		shoot(w, 0, 1);
		until("swirl", 20, () -> w.strategyDirection > 1);
		park();
		frame(120);
		// After the swirl (its strategyDirection goes above 1), the two sets change places: the
		// parked bricks are now within 0 to 800 and active, and the former screen bricks are
		// beyond 5000 and inactive.
		for (BBrick x : second) assertTrue(x.getX() + " " + x.getY(), x.getX() > 0 && x.getX() < 800 && x.body.isActive());
		for (BBrick x : first) assertTrue(x.getX() > 5000 && !x.body.isActive());
	}

	/**
	 * Checks every brick of this type, broken or not: a red channel of 1 means lit, and body
	 * activity must match active.
	 */
	void crystals(int type, boolean lit, boolean active) {
		for (BBrick b : g().bricks) if (b.type == type) assertTrue(type + "", (b.getColor().r == 1) == lit && b.body.isActive() == active);
	}

	@Test
	public void crystals() {
		begin();
		play("c2");
		calm();
		BState s = g().state;
		assertEquals(1, s.crystal);
		crystals(-151, true, true);
		crystals(-152, false, false);
		// The button (-153) toggles crystal from 1 to 2 and back. Only the lit set (-151 when 1,
		// -152 when 2) has active bodies, and 60 frames pass before the next press.
		for (int c : new int[] {2, 1}) {
			shoot(of(-153), 0, 1);
			until("button", 20, () -> s.crystal == c);
			park();
			crystals(-151, c == 1, c == 1);
			crystals(-152, c == 2, c == 2);
			frame(60);
		}
		// In c3 the second pair (-154, -155) keeps both sets active; button 2 (-156) only moves
		// which set is lit as crystal2 goes from 3 to 4.
		open("c3", true);
		assertEquals(3, s.crystal2);
		crystals(-154, true, true);
		crystals(-155, false, true);
		shoot(of(-156), 0, 1);
		until("button 2", 20, () -> s.crystal2 == 4);
		park();
		crystals(-154, false, true);
		crystals(-155, true, true);
	}

	/** Drags the paddle by a touch held at (x, y) for 60 frames. */
	void drag(float x, float y) {
		BPaddle p = g().paddle;
		// Presses at the paddle's horizontal centre, 20% up its height, so the touch grabs the
		// paddle.
		pointer(MotionEvent.ACTION_DOWN, p.getX() + p.getWidth() / 2, p.getY() + p.getHeight() * 0.2f);
		frame(2);
		pointer(MotionEvent.ACTION_MOVE, x, y);
		frame(60);
		pointer(MotionEvent.ACTION_UP, x, y);
		frame(1);
	}

	float cx(MaImage i) {
		return i.getX() + i.getWidth() / 2;
	}

	/** Unlocks a level (its map predecessors solved), then opens it from a game (back twice to the map) or from the main screen. */
	void open(String level, boolean inGame) {
		// In a game, the first back only shows the options (see MenuTest), and the second one,
		// after the statuses are saved, leaves for the map.
		if (inGame) back();
		// Saves status 0 for l7, l13, l16, l19 and the level itself. Each name is split into its
		// letter and number, so "c3" becomes ('c', 3).
		for (String l : ("l7 l13 l16 l19 " + level).split(" ")) g().saveLevelStatus(Integer.parseInt(l.substring(1)), l.charAt(0), 0);
		if (inGame) {
			back();
			frame(30);
			tap("level-" + level);
			tap("startlevel");
		} else play(level);
		calm();
	}

	@Test
	public void rocker2Followers() {
		begin();
		open("l16", false);
		BState s = g().state;
		BBrick r = of(-110), sp = of(-131);
		// A dim rocker2 has red 0.5. The first hit lights it (red 1) without costing a life, so
		// life is still 2.
		assertEquals(0.5f, r.getColor().r, 0);
		shoot(r, 0, 1);
		until("rocker2 lit", 20, () -> r.getColor().r == 1);
		park();
		assertEquals(2, r.life);
		int p = s.points;
		shoot(r, 0, 1);
		until("rocker2 hit", 20, () -> r.life == 1);
		park();
		// The next hit takes one life for 15 points. The brick then dims back to red 0.5 within
		// 330 frames.
		assertEquals(p + 15, s.points);
		until("rocker2 dims", 330, () -> r.getColor().r == 0.5f);
		drag(150, 200);
		// The second paddle (-131) follows the dragged paddle's horizontal centre to within 2
		// units.
		assertEquals(cx(g().paddle), cx(sp), 2);
		open("l13", true);
		BBrick f = g().followers.get(0), f2 = g().followers.get(1);
		// Before the drag, the first follower is under 70 degrees and the second above -250. After
		// the paddle moves to (400, 500), they settle at 75 and -255, and the first one's body
		// angle agrees with its actor.
		assertTrue(f.getRotation() < 70 && f2.getRotation() > -250);
		drag(400, 500);
		assertEquals(75, f.getRotation(), 0.1f);
		assertEquals(75, f.body.getAngle() * MathUtils.radiansToDegrees, 0.5f);
		assertEquals(-255, f2.getRotation(), 0.1f);
		open("b6", true);
		BBrick sp3 = of(-133);
		drag(600, 250);
		assertEquals(cx(g().paddle), cx(sp3), 2);
		// The third second paddle sits at 1020 plus half the paddle's y; a paddle at y 100 puts it
		// at 1070.
		assertEquals(1020 + g().paddle.getY() / 2, sp3.getY(), 2);
	}

	BBrick at(float x, float y) {
		// x must match exactly, while y may differ by less than 1, because the lowerall and
		// movable steps compare y positions as floats.
		for (BBrick b : g().bricks) if (b.getX() == x && Math.abs(b.getY() - y) < 1) return b;
		return null;
	}

	boolean gone(BBrick b) {
		return b.body == null || !b.body.isActive();
	}

	@Test
	public void mineMovableLowerall() {
		begin();
		play("l7");
		calm();
		BState s = g().state;
		// Five bricks of l7 picked by grid position: two in the top row, two in the row below (b1
		// is an explode brick) and one further down.
		BBrick a1 = at(30, 1048), a2 = at(98, 1048), b1 = at(30, 1012), b2 = at(98, 1012), d1 = at(30, 940);
		assertEquals(-17, b1.type);
		shoot(a1, 0, -1);
		until("mine", 20, () -> a1.counter == -10000);
		park();
		// Breaking a1 from above removes b1, b2 and d1, but a2 in the same row as a1 stays.
		for (BBrick b : new BBrick[] {b1, b2, d1}) assertTrue(gone(b));
		assertFalse(gone(a2));
		BBrick m = of(-200), y = at(574, 904);
		// Moves the movable brick right under the brick at (574, 904), then fires upward so that
		// the movable brick is pushed into it and breaks it.
		m.setPosition(581, 849);
		m.physPredate(MaPhys.multiplier);
		shoot(m, 0, 1);
		until("movable breaks a brick", 20, () -> y.counter == -10000);
		park();
		BBrick l = of(-18), red = at(234, 1048), pts = at(166, 1012), low = at(642, 904);
		// dy is how far the lowerall brick stands above barriery + 200. For example, a lowerall at
		// y 600 with barriery 100 gives dy 300, so the brick at (234, 1048) should end at y 748.
		float dy = l.getY() - s.barriery - 200;
		shoot(l, 0, 1);
		until("lowerall", 20, () -> l.type == -150);
		park();
		frame(40);
		// After the lowerall turns into -150 and 40 frames pass, the brick at (642, 904) and the
		// movable brick are gone, the red brick has moved down by dy, and the brick at (166, 1012)
		// has not moved.
		assertTrue(gone(low) && gone(m));
		assertEquals(1048 - dy, red.getY(), 0.01f);
		assertEquals(1012, pts.getY(), 0);
	}

	@Test
	public void bonusMultiplier() {
		begin();
		play("c5");
		calm();
		BState s = g().state;
		assertEquals("", text("_bonusinfo"));
		BBrick b = at(279, 805);
		shoot(b, 0, 1);
		// The first hit turns the bonus brick on (-121), shows "BONUS x2!" and sets
		// bonusMultiplier to 2. The second hit turns it off again (-120).
		until("bonus on", 20, () -> b.type == -121);
		park();
		assertEquals("BONUS x2!", text("_bonusinfo"));
		assertEquals(2, g().bonusMultiplier);
		int p = s.points;
		shoot(of(-100), 0, 1);
		until("star", 20, () -> s.stars == 1);
		park();
		// The star's 500 points are doubled to 1000 while the bonus is on.
		assertEquals(p + 1000, s.points);
		shoot(b, 0, 1);
		until("bonus off", 20, () -> b.type == -120);
		park();
		assertEquals("", text("_bonusinfo"));
		assertEquals(1, g().bonusMultiplier);
	}

	/** Breaks the lowest breakable bricks until the finish letter drops, then catches it with the paddle. */
	void clearPart() {
		calm();
		BBonus e = null;
		while (e == null) {
			BBrick t = null;
			// Each round picks the lowest live breakable brick (smallest y). It hits that brick up
			// to 4 times, parking between hits, until the brick is gone.
			for (BBrick b : g().bricks) if (b.isBreakable() && !gone(b) && (t == null || b.getY() < t.getY())) t = b;
			BBrick t2 = t;
			for (int i = 0; i < 4 && !gone(t2); i++) {
				int l = t2.life;
				shoot(t2, 0, 1);
				until("hit", 20, () -> t2.life < l);
				park();
			}
			// Stops only once a bonus with letter 'e' exists. The paddle is then dragged under it,
			// and finishing starts within 600 frames of catching it.
			for (BBonus b : g().bonuses) if (b.letter == 'e') e = b;
		}
		drag(cx(e), 200);
		until("finish letter caught", 600, () -> g().state.startedFinishing >= 0);
	}

	@Test
	public void arena() {
		begin();
		open("a1", false);
		assertEquals("Arena 1 (1/3)", text("_levelname"));
		// Bricks of types -200, -120 and -130 from part 1 must stay the same objects, still
		// active, in each later part.
		BBrick[] kept = {of(-200), of(-120), of(-130)};
		for (int part = 2; part <= 3; part++) {
			String name = "Arena 1 (" + part + "/3)";
			// Lives are 5 before part 2 and 6 before part 3. Both must read 6 afterwards, so
			// clearing a part gives one life back but never more than 6.
			g().state.lives = 3 + part;
			clearPart();
			until(name, 300, () -> text("_levelname").equals(name));
			assertEquals("a life back, at most 6", 6, g().state.lives);
			for (BBrick b : kept) assertTrue(g().bricks.contains(b, true) && b.body.isActive());
			// Each part has its own marker brick: a stone (-10) in part 2 and a gold brick (-15)
			// in part 3.
			assertTrue(of(part == 2 ? -10 : -15) != null);
		}
		clearPart();
		until("arena finished", 300, () -> button("nextlevel") != null);
	}

	/**
	 * Remix n is built from level SOURCE[n-1]. TURNS[n-1] holds space-separated "from>to" colour
	 * swaps, applied in order; remixes 1 to 3 have none.
	 */
	static final String[] SOURCE = {"c4", "l4", "l16", "l13", "l19", "b6", "c8"}, TURNS = {"", "", "", "red>gold stone>explode yellow>off green>deepgreen",
		"orange>red blue>deepgreen", "orange>yellow red>deepgreen gold>stone2", "red>off blue>red green>violet yellow>explode orange>gold"};

	/** What BRemixer case n and BRemixerLoader make of one image of the source level, as "type x y w h". */
	static void remixed(int n, String name, float x, float y, float w, float h, float r, Array<String> out) {
		BBrick b = new BBrick();
		b.type = BBrick.getBrickType(name);
		// The swaps run in order and each compares against the type reached so far. So in remix 7
		// a blue brick becomes red after "red>off" has already been checked, and it stays red.
		for (String t : TURNS[n - 1].split(" ")) if (t.length() > 0 && b.type == BBrick.getBrickType("brik-" + t.split(">")[0])) b.type = BBrick.getBrickType("brik-" + t.split(">")[1]);
		// Every image moves 4 right. A flipper turned -180 also moves right by 0.76 of its width.
		x += 4 + (r == -180 && b.type == -130 ? w * 0.76f : 0);
		if (n == 1 && b.isBreakable()) b.type = -1;
		// Remix 1 makes every breakable brick red (-1) and halves every non-star image around its
		// centre: for example, w 60 at x 100 becomes w 30 at x 115.
		if (n == 1 && !b.isStar()) {
			w /= 2;
			x += w / 2;
		}
		// Remix 5 squares each image to its shorter side.
		if (n == 5) w = h = Math.min(w, h);
		float line = n == 2 ? 700 : 781, shift = n == 2 ? 60 : -72;
		// Remixes 2 and 3 drop images whose centre is at or below the line (700 or 781). Each kept
		// image is added twice: mirrored about the line, and moved by shift. In remix 3, y 900 and
		// h 30 give a mirror at 1562 - 900 - 30 - 72 = 560 and a moved copy at 828.
		if ((n == 2 || n == 3) && y + h / 2 <= line) return;
		if (n == 2 || n == 3) out.add(b.type + " " + Math.round(x) + " " + Math.round(2 * line - y - h + shift) + " " + Math.round(w) + " " + Math.round(h));
		out.add(b.type + " " + Math.round(x) + " " + Math.round(y + (n == 2 || n == 3 ? shift : 0)) + " " + Math.round(w) + " " + Math.round(h));
	}

	@Test
	public void remixes() {
		Vector2 e = new Vector2();
		begin();
		tap("newgame");
		tap("galaxy-100");
		for (int n = 1; n <= 7; n++) {
			int k = n;
			Array<String> want = new Array<String>(), stars = new Array<String>(), got = new Array<String>();
			new Sovery() {
				// Only images matter. Stars go to a list of their own, so only some of them are
				// expected.
				@Override public void newImage(float x, float y, float w, float h, float r, HashMap<String, String> a) {
					remixed(k, a.get("name"), x, y, w, h, r, a.get("name").equals("star") ? stars : want);
				}
				@Override public void newText(float x, float y, float w, float h, float r, Color c, HashMap<String, String> a) {}
				@Override public void newRect(float x, float y, float w, float h, float r, HashMap<String, String> a) {}
				@Override public void newPath(Array<Vector2> p, HashMap<String, String> a) {}
			}.load("levels/" + SOURCE[n - 1] + ".svg");
			// Sorts the stars by y, highest first, and expects the first three.
			stars.sort((u, v) -> Integer.parseInt(v.split(" ")[2]) - Integer.parseInt(u.split(" ")[2]));
			for (int i = 0; i < 3; i++) want.add(stars.get(i));
			tap("level-x" + n);
			float full = 0;
			for (BBrick b : g().bricks) {
				// White bricks (-9) are left out of both lists.
				if (b.type == -9) continue;
				got.add(b.type + " " + Math.round(b.getX()) + " " + Math.round(b.getY()) + " " + Math.round(b.getWidth()) + " " + Math.round(b.getHeight()));
				full += b.contributes();
				Shape sh = b.body.getFixtureList().first().getShape();
				// The third vertex of the box shape is a corner, so twice its x times the physics
				// multiplier must equal the brick's drawn width.
				if (sh instanceof PolygonShape) ((PolygonShape) sh).getVertex(2, e);
				if (sh instanceof PolygonShape) assertEquals("x" + n + " body", b.getWidth(), e.x * 2 * MaPhys.multiplier, 0.5f);
			}
			want.sort();
			got.sort();
			assertEquals("x" + n, want.toString("\n"), got.toString("\n"));
			// lineFull must equal the sum of contributes over the bricks counted here.
			assertEquals("x" + n, full, g().state.lineFull, 0);
			// Two backs and 30 frames bring the game back to the remix map for the next level.
			back();
			back();
			frame(30);
		}
		// Stores l5's parsed SVG under the path of levels/c17.svg in the file cache. Level 21 is
		// then drawn over the open x7 game, and every breakable or gold brick must be at least 60
		// wide.
		MaFileCache.put("levels/c17.svg", new XmlReader().parse(Gdx.files.internal("levels/l5.svg")));
		tap("level-x7");
		g().state.level = 21;
		g().drawLevel();
		for (BBrick b : g().bricks) assertFalse("x21 removes every brick narrower than 60", (b.isBreakable() || b.type == -15) && b.getWidth() < 60);
	}

	/**
	 * Pairs of type number and name, read two tokens at a time by the two tests below.
	 */
	static final String TABLE = "-1 brik-red -2 brik-orange -3 brik-yellow -4 brik-green -5 brik-blue -6 brik-violet -7 brik-deepgreen"
		+ " -8 brik-deepblue -9 brik-white -10 brik-stone -11 brik-stone2 -12 brik-stone3 -13 brik-restoring -14 brik-off -15 brik-gold"
		+ " -16 brik-mystery -17 brik-explode -18 brik-lowerall -19 brik-teleport -20 brik-teleport-off -21 brik-gold-r -22 brik-gold-rr"
		+ " -100 star -101 rocker -102 brik-bubble-red -103 brik-bubble-yellow -104 brik-bubble-green -105 brik-bubble-blue"
		+ " -106 brik-bubble-redyellow -107 brik-bubble-greenblue -108 brik-bubble-glass -109 brik-bubble-glass2 -110 rocker2"
		+ " -120 brik-bonus-off -121 brik-bonus-on -130 flipper -131 secondpaddle1 -132 secondpaddle2 -133 secondpaddle3 -134 swirl"
		+ " -150 brik-lowered -151 brik-crystal1 -152 brik-crystal2 -153 brik-crystalbutton -154 brik-crystal3 -155 brik-crystal4"
		+ " -156 brik-crystalbutton2 -175 brik-points -200 brik-movable";

	@Test
	public void typeNamesRoundTrip() throws Exception {
		// Read from the source tree relative to the working directory. In this atlas format each
		// region name stands on its own line, so the check looks for the name between newlines.
		String atlas = new String(Files.readAllBytes(Paths.get("src/main/assets/gfx/game.atlas")));
		String[] t = TABLE.split(" ");
		for (int i = 0; i < t.length; i += 2) {
			int type = Integer.parseInt(t[i]);
			assertEquals(t[i + 1], type, BBrick.getBrickType(t[i + 1]));
			assertEquals(t[i + 1], BBrick.getBrickTypeName(type));
			assertTrue(t[i + 1], atlas.contains("\n" + t[i + 1] + "\n"));
		}
	}

	/**
	 * True if type equals any of the given values; false for an empty set.
	 */
	static boolean in(int type, int... set) {
		for (int s : set) if (s == type) return true;
		return false;
	}

	@Test
	public void brickRules() {
		String[] t = TABLE.split(" ");
		for (int i = 0; i < t.length; i += 2) {
			BBrick b = new BBrick();
			// The strategy is parsed before the type is set and init runs, in that order for every
			// type.
			b.parseStrategy("");
			b.type = Integer.parseInt(t[i]);
			b.init();
			int y = b.type;
			String n = t[i + 1];
			// Plain colours (-1 to -8), stones, restoring, explode, lowerall, lowered, the rocker,
			// bubbles and rocker2 must be breakable. The next line lists the types that must not
			// be. White (-9) is in neither list.
			if (y >= -8 || in(y, -10, -11, -12, -13, -17, -18, -150) || y <= -101 && y >= -110) assertTrue(n, b.isBreakable());
			if (y == -14 || y <= -15 && y >= -16 || y <= -19 && y >= -100 || y <= -120 && y >= -134 || in(y, -153, -156, -175, -200)) assertFalse(n, b.isBreakable());
			assertEquals(n, in(y, -15, -21, -22), b.isGold());
			if (in(y, -14, -120, -121, -130, -131, -132, -133, -153, -156, -200)) assertTrue(n, b.isUnbreakable());
			if (b.isGold() || b.isBreakable()) assertFalse(n, b.isUnbreakable());
			// Both rockers count 2 towards the line, glass bubbles and non-breakable types 0, and
			// every other type 1.
			assertEquals(n, in(y, -101, -110) ? 2 : in(y, -108, -109) || !b.isBreakable() ? 0 : 1, b.contributes());
			// Expected life: 0 for plain colours, explode and lowerall; 1 to 3 for stones (for
			// example -11 gives -9 - (-11) = 2); 5000 for gold; 2 for both rockers. Any other type
			// is only compared with itself.
			assertEquals(n, y >= -8 || in(y, -17, -18) ? 0 : y <= -10 && y >= -12 ? -9 - y : b.isGold() ? 5000 : in(y, -101, -110) ? 2 : b.life, b.life);
			// Both crystal buttons get a life above 100000.
			if (in(y, -153, -156)) assertTrue(n, b.life > 100000);
			if (b.isBreakable() || b.isGold()) assertTrue(n, b.getGemValue() > 0);
			// After init, every type starts with no drop letter (a space), a strategy other than
			// -1, a direction of at most 1, and a colour and additions object set.
			assertTrue(n, b.drop == ' ' && b.strategy != -1 && b.strategyDirection <= 1 && b.brickColor != null && b.additions != null);
		}
	}
}
