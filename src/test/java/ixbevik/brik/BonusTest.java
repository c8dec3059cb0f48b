package ixbevik.brik;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;

public class BonusTest extends GameTest {
	/**
	 * Used only as the position that bonuses and gems drop from.
	 */
	static BBrick spot = new BBrick();

	@Before
	public void seed() {
		ixbevik.lib.MaApp.premium = false;
		MathUtils.random.setSeed(7);
		BNewGame.todo.clear();
	}

	/** Drops what r adds at spot, above the paddle's centre, and runs until the paddle has caught it. */
	static void fall(GameTest t, Runnable r) {
		BNewGame g = t.g();
		spot.setPosition(g.paddle.getCenterX() - 30, g.paddle.getY() + 130);
		r.run();
		// peek takes the last bonus in the list, the one r just added.
		BBonus b = g.bonuses.peek();
		t.until("caught " + b.letter, 120, () -> b.used);
	}

	static void catchB(GameTest t, char c) {
		fall(t, () -> t.g().addBonus(spot, c));
		// Two more frames let the caught letter take effect before the caller checks it.
		t.frame(2);
	}

	void catchB(char c) {
		catchB(this, c);
	}

	static String region(ixbevik.lib.MaImage i) {
		return ((AtlasRegion) i.region).name;
	}

	@Test
	public void lettersCaughtByPaddle() {
		begin();
		play("l1");
		BNewGame g = g();
		BState s = g.state;
		calm();
		BBall ball = g.balls.get(0);
		int[] val = { 1, 2, 3, 5 };
		int p = s.points, gems = s.gems;
		for (int t : new int[] { 0, 1, 2, 3 }) {
			fall(this, () -> g.dropGem(t, spot));
			frame(2);
			// Gem t is worth val[t] gems and 10 + 100*val[t] points; for example, t = 2 gives 3
			// gems and 310 points.
			p += 10 + val[t] * 100;
			gems += val[t];
			assertEquals(p, s.points);
			assertEquals(gems, s.gems);
		}
		catchB('l');
		assertEquals(3, g.paddle.size);
		catchB('t');
		assertEquals(2, g.paddle.size);
		catchB('c');
		assertTrue(g.paddle.sticky);
		int lives = s.lives;
		catchB('a');
		assertEquals(lives + 1, s.lives);
		catchB('m');
		assertEquals(3, ball.subtype);
		catchB('r');
		assertEquals(1, ball.subtype);
		assertEquals("ball-fireball", region(ball));
		catchB('R');
		assertEquals(4, ball.subtype);
		assertEquals("fireball", region(ball));
		catchB('i');
		assertEquals(6, ball.subtype);
		assertEquals("silverball", region(ball));
		catchB('s');
		assertEquals(0, ball.subtype);
		assertEquals(18.75f, ball.minSpeedAbove, 0);
		catchB('S');
		assertEquals(35f, ball.minSpeedAbove, 0);
		catchB('w');
		assertTrue(s.whiteLines > 500 && g.whiteLine[0].body != null && g.whiteLine[1].getStage() != null);
		catchB('o');
		assertTrue(g.paddle.fieldFrames > 3000 && g.field.getStage() != null);
		BBrick b0 = g.bricks.get(0);
		assertEquals(1f, b0.getColor().r, 0);
		catchB('L');
		// Twenty frames let the 'L' effect take the first brick's red from 1 to 0.
		frame(20);
		assertEquals(0f, b0.getColor().r, 0.01f);
		// Removed bricks keep counter -10000; this counts them.
		IntSupplier removed = () -> { int k = 0; for (BBrick b : g.bricks) if (b.counter == -10000) k++; return k; };
		// A brick 80 right of and 60 above the ball, placed so the 'x' bonus must remove it.
		BBrick near = g.addBrick(ball.getX() + 80, ball.getY() + 60, 0, 60, 30, "brik-red", "", 0, "");
		catchB('x');
		assertEquals(-10000, near.counter);
		int r0 = removed.getAsInt();
		// n counts breakable bricks with a body under either edge of a 40 wide band centred on the
		// paddle; these are what 'v' must remove. For example, a paddle centre of 300 checks x 280
		// and 320.
		float lx = g.paddle.getCenterX() - 20;
		int n = 0;
		for (BBrick b : g.bricks)
			if (b.body != null && b.isBreakable() && (lx > b.getX() && lx < b.getX() + b.getWidth() || lx + 40 > b.getX() && lx + 40 < b.getX() + b.getWidth())) n++;
		assertTrue(n > 0);
		catchB('v');
		assertEquals(n, removed.getAsInt() - r0);
		catchB('b');
		assertEquals(3, g.balls.size);
		lives = s.lives;
		catchB('d');
		assertEquals(lives - 1, s.lives);
		catchB('f');
		assertEquals(-10, g.paddle.size);
		until("twin shots", 50, () -> g.balls.size == 3 && g.balls.get(1).subtype == 2 && g.balls.get(2).subtype == 2);
		catchB('e');
		assertTrue(s.startedFinishing >= 0);
	}

	long seedFor(int i) {
		long k = 0;
		// Returns the first seed from 1 upward whose first MathUtils.random(0, 4) draw is i; fire
		// then sets that seed again so the game's next draw comes out as i.
		do MathUtils.random.setSeed(++k); while (MathUtils.random(0, 4) != i);
		return k;
	}

	/** Catches an 'A' whose draw gives weapon i, checks it, and taps it. */
	void fire(int i) {
		BNewGame g = g();
		fall(this, () -> g.addBonus(spot, 'A'));
		// The seed is set after the catch so the weapon drawn is i; 12 frames let the weapon icon
		// appear.
		MathUtils.random.setSeed(seedFor(i));
		frame(12);
		BArm a = g.arms;
		assertEquals(new String[] { "arms-hlaser", "arms-vlasers", "arms-uzi", "arms-rocket" }[i], region(a));
		// Touching 37,37 into the icon uses the weapon, after which arms is null.
		touch(a.getX() + 37, a.getY() + 37);
		assertNull(g.arms);
	}

	@Test
	public void armsFromPaddle() {
		begin();
		play("l1");
		BNewGame g = g();
		calm();
		IntSupplier removed = () -> { int k = 0; for (BBrick b : g.bricks) if (b.counter == -10000) k++; return k; };
		BBrick row = g.addBrick(100, g.state.barriery + 5, 0, 60, 30, "brik-red", "", 0, "");
		fire(0);
		assertEquals(-10000, row.counter);
		assertEquals(1, removed.getAsInt());
		// c is the paddle centre less 5, truncated; weapon 1 is expected to hit at c-80, c-70,
		// c+80 and c+90, and a brick counts once however many of these points it covers.
		float c = (int) (g.paddle.getCenterX() - 5);
		int n = 0;
		for (BBrick b : g.bricks)
			for (float x : new float[] { c - 80, c - 70, c + 80, c + 90 })
				if (b.body != null && b.isBreakable() && x > b.getX() && x < b.getX() + b.getWidth()) { n++; break; }
		assertTrue(n > 0);
		fire(1);
		// n + 1 because the row brick removed by weapon 0 is still counted.
		assertEquals(n + 1, removed.getAsInt());
		int r0 = removed.getAsInt();
		fire(2);
		int shots = 0;
		for (BBall b : g.balls) if (b.subtype == 2 && region(b).equals("bullet")) shots++;
		// Weapon 2 adds six bullet balls of subtype 2; the test then runs until only the first
		// ball is left.
		assertEquals(6, shots);
		until("bullets spent", 500, () -> g.balls.size == 1);
		assertTrue(removed.getAsInt() > r0);
		r0 = removed.getAsInt();
		fire(3);
		BBall rocket = g.balls.peek();
		assertEquals(5, rocket.subtype);
		assertEquals("rocket2", region(rocket));
		until("rocket spent", 500, () -> g.balls.size == 1);
		// The rocket must remove at least three bricks.
		assertTrue(removed.getAsInt() - r0 >= 3);
	}

	/** Letter counts of n draws by getRandomBonus. */
	static int[] draw(BState s, int n) {
		// Indexed by char, so 128 slots cover every ASCII letter.
		int[] c = new int[128];
		for (int i = 0; i < n; i++) c[s.getRandomBonus()]++;
		return c;
	}

	@Test
	public void randomBonusRules() {
		ixbevik.lib.MaApp.premium = false;
		BState s = new BState();
		int[] c = draw(s, 20000);
		// Without premium or bomb ghosts, 'A' and 'o' never come out.
		assertEquals(0, c['A'] + c['o']);
		for (char l : "lbstcSdfamrRwxvLi".toCharArray()) assertTrue("" + l, c[l] > 0);
		// At the start 'a' is common (over 300 of 20000) and 'R' rare (under 100); level 8 pushes
		// 'a' below 100.
		assertTrue(c['a'] > 300 && c['R'] < 100);
		s.level = 8;
		assertTrue(draw(s, 20000)['a'] < 100);
		// limitBonuses lists letters to leave out; when it lists every letter, the draw still
		// returns one of them.
		s.limitBonuses = "lbs";
		c = draw(s, 20000);
		assertEquals(0, c['l'] + c['b'] + c['s']);
		s.limitBonuses = "";
		// limitBonuses2 makes a letter rare: 'd' still comes out, but less than an eighth as often
		// as 'f'.
		s.limitBonuses2 = "d";
		c = draw(s, 20000);
		assertTrue(c['d'] > 0 && c['d'] * 8 < c['f']);
		s.limitBonuses = "lbstcSdfamrRwxvLi";
		assertTrue("lbstcSdfamrRwxvLi".indexOf(s.getRandomBonus()) >= 0);
		s.limitBonuses = s.limitBonuses2 = "";
		// Bomb ghosts bring in 'o' and stop 't' coming out.
		s.hasBombGhosts = true;
		c = draw(s, 20000);
		assertTrue(c['o'] > 0 && c['t'] == 0);
		// Premium adds 'A', and 'o' as well when there are bomb ghosts; without ghosts 'o' stays
		// absent.
		ixbevik.lib.MaApp.premium = true;
		c = draw(s, 20000);
		assertTrue(c['A'] > 0 && c['o'] > 0);
		s.hasBombGhosts = false;
		assertEquals(0, draw(s, 20000)['o']);
		// premium is static, so it is reset for later tests.
		ixbevik.lib.MaApp.premium = false;
	}
}
