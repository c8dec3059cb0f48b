/*
 * Drives whole levels through the running game by simulated touches and frame steps, then checks
 * the game's state, dialogs, preferences and bricks. Helpers swap test levels into the level cache
 * under level l1's key, find actors, and wrap common inputs such as launching the ball and
 * dragging the paddle. Static game settings are reset before each test and the shipped l1 is put
 * back after it, because tests change both and statics outlive a single test. The level loader is
 * also called directly on test levels to check how mode, episode, level and arena change the
 * rules.
 */
package ixbevik.brik;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.XmlReader;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaPhys;

import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Playing a level: start, paddle, ball, bricks, finish, fail, easy mode, hints, pause, options, saved games. */
public class PlayTest extends GameTest {
	/**
	 * Parses a test level from the classpath folder /levels-test; both level() and load() read
	 * their levels through it.
	 */
	static XmlReader.Element svg(String name) {
		return new XmlReader().parse(PlayTest.class.getResourceAsStream("/levels-test/" + name + ".svg"));
	}

	/** Serves a test level (src/test/resources/levels-test) as "levels/l1.svg" through the level cache. */
	void level(String name) {
		MaFileCache.put("levels/l1.svg", svg(name));
	}

	@Before
	public void statics() {
		BNewGame.paddlePhysics = false;
		BNewGame.todo.clear();
		MaApp.isSoundOn = true;
	}

	@After
	public void shippedL1() {
		// level() overwrote the cache entry for l1, so this reloads the shipped file; the null
		// check skips the restore when Gdx.files is not set.
		if (Gdx.files != null) MaFileCache.put("levels/l1.svg", new XmlReader().parse(Gdx.files.internal("levels/l1.svg")));
	}

	BBall ball() {
		return g().balls.get(0);
	}

	/** Launches the ball on the paddle straight up by a tap above it. */
	void launch() {
		// The tap lands at y 800, above the paddle and ball, in the ball's column offset by 15.
		touch(ball().getX() + 15, 800);
	}

	/** Grabs the paddle and drags it by dx over 20 frames. */
	void drag(float dx) {
		BPaddle p = g().paddle;
		// The grab point is 80 right of and 95 above the paddle's corner; the pointer is released
		// at the new x, and one more frame lets the release take effect.
		float x = p.getX() + 80, y = p.getY() + 95;
		slide(x, y, x + dx, y);
		frame(9);
		pointer(ACTION_UP, x + dx, y);
		frame(1);
	}

	Actor named(String name) {
		return g().stage.getRoot().findActor(name);
	}

	/**
	 * A ball meeting a side wall at a shallow angle keeps moving up and down after the bounce; a
	 * moving paddle bends the bounce its way; a sticky paddle with paddle physics keeps the ball's
	 * speed for the release.
	 */
	@Test
	public void ballBouncesOffWallsAndPaddle() {
		begin();
		play("l1");
		calm();
		launch();
		BBall b = ball();
		// A ball at x 60 moving (-25, 10) meets the left wall at a shallow angle; after the bounce
		// x turns positive and y must still be about 10. Each setPosition here is followed by
		// physPredate before the velocity is set.
		b.setPosition(60, 600);
		b.physPredate(MaPhys.multiplier);
		b.body.setLinearVelocity(-25, 10);
		until("bounced off the left wall", 20, () -> b.body.getLinearVelocity().x > 0);
		assertEquals(10, b.body.getLinearVelocity().y, 1);
		b.bouncePosition = 0;
		b.body.setLinearVelocity(0, -25);
		g().paddle.body.setLinearVelocity(10, 0);
		BNewGame.todo.add("bounceBall", b);
		frame(1);
		// Expected angle: 90 * 25 / 35 ≈ 64.3 degrees, so the ball leaves up and to the right, the
		// paddle's way, instead of straight up at 90.
		assertEquals(90 * 25 / 35f, b.body.getLinearVelocity().angle(), 1);
		BNewGame.paddlePhysics = true;
		g().paddle.sticky = true;
		// The ball starts centred over the paddle, 60 above 0.6 of its real height, falling at 25.
		b.setPosition(g().paddle.getCenterX() - 15, g().paddle.getY() + g().paddle.getRealHeight() * 0.6f + 60);
		b.physPredate(MaPhys.multiplier);
		b.body.setLinearVelocity(0, -25);
		until("stuck", 20, () -> b.stickedPaddle != null);
		frame(1);
		// The stored release velocity keeps the incoming speed of 25.
		assertEquals(25, b.stickedVelocity.len(), 1);
	}

	@Test
	public void startAndPlay() {
		// Progress l1 = 2 and high score 1234 are written before the game starts, so the start
		// dialog shows star1 but not star2, and that score.
		prefs("progress").edit().putInt("l1", 2).putInt("l1hs", 1234).commit();
		begin();
		openLevel("l1");
		BNewGame g = g();
		assertEquals(1, g.state.mode);
		assertEquals("start", g.dialogType);
		assertTrue(g.specialElements.get("_star1").isVisible());
		assertFalse(g.specialElements.get("_star2").isVisible());
		assertEquals("1234", text("_highscore"));
		assertEquals("Goal: Clear 70%", text("_goal"));
		tap("startlevel");
		calm();
		assertFalse(g.state.paused);
		assertEquals(0, g.grLevelDialog.getChildren().size);
		float x = g.paddle.getX();
		drag(-150);
		assertEquals(x - 150, g.paddle.getX(), 5);
		assertNotNull(ball().stickedPaddle);
		launch();
		assertNull(ball().stickedPaddle);
		assertTrue(ball().body.getLinearVelocity().y > 0);
		// Waits up to 300 frames for points, then keeps the last brick whose counter is -10000 as
		// the one hit.
		until("a brick broken", 300, () -> g.state.points > 0);
		BBrick hit = null;
		for (BBrick b : g.bricks)
			if (b.counter == -10000) hit = b;
		assertEquals(1, g.state.lineCurrent, 0);
		assertEquals(g.state.points, Integer.parseInt(text("_score")));
		assertTrue(((MaInImage) g.specialElements.get("_line")).getWidth() > 0);
		// 70 frames later the hit brick has lost its body and has left the stage.
		frame(70);
		assertNull(hit.body);
		assertNull(hit.getStage());
	}

	@Test
	public void finishLevel() {
		begin();
		level("finish");
		play("l1");
		calm();
		BNewGame g = g();
		launch();
		until("finish drop", 400, () -> g.bonuses.size > 0);
		BBonus e = g.bonuses.get(0);
		assertEquals('e', e.letter);
		// In the finish test level a third of the line is cleared when the finish letter drops:
		// round(100 * current / full) = 33, under the minimum of 40, giving one star.
		assertEquals(33, Math.round(100 * g.state.lineCurrent / g.state.lineFull));
		assertEquals(40, g.state.minimum);
		assertEquals(1, g.state.stars);
		until("caught", 400, () -> g.state.startedFinishing >= 0);
		assertTrue(e.used);
		until("finish dialog", 300, () -> g.dialogType.equals("finish"));
		// Once the finish dialog shows, no breakable brick keeps an active body.
		for (BBrick b : g.bricks)
			assertFalse(b.isBreakable() && b.body != null && b.body.isActive());
		frame(150);
		assertTrue(g.specialElements.get("_star0").isVisible());
		assertFalse(g.specialElements.get("_star1").isVisible());
		// The level was played in easy mode, so easy progress stores status 1 and the score as the
		// high score.
		SharedPreferences p = prefs("easyprogress");
		assertEquals(1, p.getInt("l1", -5));
		assertEquals(g.state.points, p.getInt("l1hs", -5));
		assertEquals("" + g.state.points, text("_yourscore"));
		assertTrue(g.state.gems >= 1);
		assertEquals(g.state.gems, g.loadCLong("ggm", 0));
		tap("nextlevel");
		assertEquals(2, g.state.level);
		assertEquals("start", g.dialogType);
		assertEquals("Goal: Clear 75%", text("_goal"));
	}

	@Test
	public void failLevel() {
		begin();
		play("l1");
		calm();
		BNewGame g = g();
		int lives = g.state.lives;
		// Runs lives + 1 rounds, so the last lost ball leaves no life and brings the fail dialog.
		// The first drag is 250 left, and later drags alternate 350 right and 350 left; each round
		// waits for lives to drop below the count taken before it.
		for (int i = 0; i <= lives; i++) {
			launch();
			drag(i == 0 ? -250 : i % 2 == 1 ? 350 : -350);
			int l = g.state.lives;
			until("ball lost", 400, () -> g.state.lives < l);
			if (i == 0) assertFalse(g.specialElements.get("_life3").isVisible());
			frame(2);
		}
		assertEquals("fail", g.dialogType);
		assertTrue(g.state.paused);
		tap("tryagain");
		assertEquals("start", g.dialogType);
		// Try again restores 3 lives, zero points and a full line of 36.
		assertEquals(3, g.state.lives);
		assertEquals(0, g.state.points);
		assertEquals(36, g.state.lineFull, 0);
	}

	@Test
	public void easyMode() {
		// Easy progress holds l1 = 3 with high score 500; normal progress holds nothing, so the
		// normal round shows 0.
		prefs("easyprogress").edit().putInt("l1", 3).putInt("l1hs", 500).commit();
		begin();
		BNewGame g = g();
		tap("newgame");
		// Round 0 plays easy mode; round 1 backs out three times and picks normal mode. Both
		// rounds then open galaxy 1 and level l1.
		for (int m = 0; m < 2; m++) {
			if (m == 1) {
				back();
				back();
				back();
				tap("mode-normal");
			}
			assertEquals(m, g.state.mode);
			tap("galaxy-1");
			assertEquals(m == 0 ? "back-11.jpg" : "back-7.jpg", g.loadedBack);
			tap("level-l1");
			// 2 - 2 * m gives 2 in easy and 0 in normal. Easy shows _star2, a size 2 paddle 240
			// wide and two white bricks (type -9) at alpha 0.6; normal hides _star0 and has a size
			// 0 paddle and no white bricks.
			assertEquals(m == 0, g.specialElements.get("_star" + (2 - 2 * m)).isVisible());
			assertEquals(m == 0 ? "500" : "0", text("_highscore"));
			assertEquals(2 - 2 * m, g.paddle.size);
			if (m == 0) assertEquals(240, g.paddle.getRealWidth(), 0);
			int white = 0;
			for (BBrick b : g.bricks)
				if (b.type == -9) {
					white++;
					assertEquals(0.6f, b.getColor().a, 0.01f);
				}
			assertEquals(2 - 2 * m, white);
		}
	}

	@Test
	public void tutorialHints() {
		begin();
		play("l1");
		calm();
		BNewGame g = g();
		// The first child of the map group is the hint hand, named touch, at x 450 for level 1's
		// first hint.
		MaImage hand = (MaImage) g.map.group.getChildren().first();
		assertEquals("touch", hand.getName());
		assertEquals(450, hand.getX(), 1);
		assertEquals(1, g.lastLevelHelp);
		launch();
		// Launching moves on to hint 2 and places the hand within 60 of a point 50 below the
		// paddle.
		assertEquals(2, g.lastLevelHelp);
		hand = (MaImage) g.map.group.getChildren().first();
		assertEquals("touch", hand.getName());
		assertEquals(g.paddle.getY() - 50, hand.getY(), 60);
		// Level 2 shows no hint children after it starts.
		back();
		back();
		tap("level-l2");
		tap("startlevel");
		assertEquals(0, g.map.group.getChildren().size);
	}

	@Test
	public void pauseAndOptions() {
		begin();
		BNewGame g = g();
		tap("options");
		assertEquals("options", g.round);
		// Option 0 is sound and option 2 is paddle physics. Each tap writes the pref and the
		// matching static at once, and a second sound tap turns sound back on.
		assertEquals(3, g.optionsScreen.options.size);
		MaOption sound = (MaOption) g.optionsScreen.options.get(0), physics = (MaOption) g.optionsScreen.options.get(2);
		assertEquals("Sound: on", sound.text.label.getText().toString());
		tap(sound);
		assertFalse(prefs("pref").getBoolean("sound", true));
		assertFalse(MaApp.isSoundOn);
		tap(physics);
		assertTrue(prefs("pref").getBoolean("paddlePhysics", false));
		assertTrue(BNewGame.paddlePhysics);
		tap(sound);
		assertTrue(MaApp.isSoundOn);
		back();
		play("l1");
		calm();
		// paddlePhysics carries into the level because the pref was set.
		assertTrue(BNewGame.paddlePhysics);
		launch();
		// Showing the options freezes the ball, whose y stays the same over 30 frames; after they
		// close, it moves again within 5 frames.
		tap(g.optionsButtons.optionsButton);
		assertTrue(g.optionsButtons.areOptionsShown());
		assertNotNull(named("reload"));
		float y = ball().getY();
		frame(30);
		assertEquals(y, ball().getY(), 0);
		tap(g.optionsButtons.optionsButton);
		assertFalse(g.optionsButtons.areOptionsShown());
		frame(5);
		assertNotEquals(y, ball().getY(), 1);
		// Back during play reopens the options, and resume closes them so the ball moves again.
		back();
		frame(30);
		assertTrue(g.optionsButtons.areOptionsShown());
		y = ball().getY();
		tap(named("resume"));
		assertFalse(g.optionsButtons.areOptionsShown());
		assertNotEquals(y, ball().getY(), 1);
	}

	static String bricks(BNewGame g) {
		// A sorted set of type@x,y for the bricks that still have a body gives a string that
		// compares equal whatever the order of g.bricks.
		TreeSet<String> t = new TreeSet<>();
		for (BBrick b : g.bricks)
			if (b.body != null) t.add(b.type + "@" + Math.round(b.getX()) + "," + Math.round(b.getY()));
		return t.toString();
	}

	@Test
	public void saveAndResume() {
		begin();
		play("l1");
		calm();
		BNewGame g = g();
		launch();
		until("a brick broken", 300, () -> g.state.points > 0);
		frame(70);
		int points = g.state.points;
		String bricks = bricks(g);
		// originalMinimum is set to 55 so the restore can be checked against a value the level did
		// not set.
		g.state.originalMinimum = 55;
		// Pausing the application listener writes the game to the state prefs with round game.
		// start() then builds a new game that resumes from them and stays paused until startlevel
		// is tapped.
		Gdx.app.getApplicationListener().pause();
		frame(1);
		assertEquals("game", prefs("state").getString("round", ""));
		start();
		frame(5);
		BNewGame r = g();
		assertNotSame(g, r);
		assertEquals("game", r.round);
		assertEquals('l', r.state.episode);
		assertEquals(1, r.state.level);
		assertEquals(points, r.state.points);
		assertEquals(55, r.state.originalMinimum);
		assertEquals(bricks, bricks(r));
		assertEquals(1, r.state.lineCurrent, 0);
		assertTrue(r.state.paused);
		tap("startlevel");
		assertFalse(r.state.paused);
		// A save stamped 25 hours before now is not resumed, and the game opens on the main
		// screen.
		prefs("state").edit().putLong("time", MaApp.getUnixtime() - 25 * 3600).commit();
		start();
		frame(5);
		assertEquals("mainscreen", g().round);
	}

	BState load(int mode, char episode, int level, int arena, String name) {
		// Resets the current state, sets the keys that pick the rules, and loads the test level
		// straight from its SVG, skipping the cache; it returns the same state object each time.
		BState s = g().state;
		s.reset();
		s.mode = mode;
		s.episode = episode;
		s.level = level;
		s.arenaCurrent = arena;
		new BLevelLoader(g()).loadFromElement(svg(name));
		return s;
	}

	@Test
	public void levelSettings() {
		begin();
		play("l1");
		BNewGame g = g();
		int ghosts = g.ghosts.size;
		// Mode 0 with rules1 gives minimum 55, bonus chance 0.5, no limit, empty bonus limits,
		// five lives, and the first brick at x 104; mode 1 adds the bonus limits rxR and dt.
		BState s = load(0, 'l', 1, 0, "rules1");
		assertEquals(55, s.minimum);
		assertEquals(55, s.originalMinimum);
		assertEquals(0.5f, s.bonusProbability, 0);
		assertTrue(s.noLimit);
		assertEquals("", s.limitBonuses);
		assertEquals("", s.limitBonuses2);
		assertEquals(5, s.lives);
		assertEquals(104, g.bricks.peek().getX(), 0);
		load(1, 'l', 1, 0, "rules1");
		assertEquals("rxR", s.limitBonuses);
		assertEquals("dt", s.limitBonuses2);
		// Arena -1 raises the minimum to 80, sets three lives and shifts the bricks by 10000 on x,
		// so 104 becomes 10104.
		load(1, 'l', 1, -1, "rules1");
		assertEquals(80, s.minimum);
		assertEquals(3, s.lives);
		assertEquals(10104, g.bricks.peek().getX(), 0);
		// rules2 at level 9 sets a danger zone, two arena levels and three more ghosts; the last
		// ghost runs algorithm 1 with four linked parts.
		load(1, 'l', 9, 0, "rules2");
		assertEquals(1, s.dangerzone);
		assertEquals(3, s.lives);
		assertArrayEquals(new String[] { "a1p2", "a1p3" }, s.arenaLevels);
		assertEquals(ghosts + 3, g.ghosts.size);
		BGhostAlgorithmic snake = (BGhostAlgorithmic) g.ghosts.peek();
		assertEquals(1, snake.algorithm);
		assertEquals(4, snake.linked.size);
		// The finish level gives three lives at level 6, and two at level 7 or in episode c.
		assertEquals(3, load(1, 'l', 6, 0, "finish").lives);
		assertEquals(2, load(1, 'l', 7, 0, "finish").lives);
		assertEquals(2, load(1, 'c', 1, 0, "finish").lives);
	}
}
