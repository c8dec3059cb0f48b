package ixbevik.brik;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;

import org.junit.Before;
import org.junit.Test;

public class GhostTest extends GameTest {
	@Before
	public void seed() {
		MathUtils.random.setSeed(3);
		BNewGame.todo.clear();
	}

	/** Teleports the ghost onto the paddle's bar, left of the stuck ball. */
	void onPaddle(BGhost gh) {
		BPaddle p = g().paddle;
		// Ghost centre height: paddle y, plus 60% of the paddle's real height, plus half the
		// ghost's height, minus 5.
		gh.teleport(p.getCenterX() - 70, p.getY() + p.getRealHeight() * 0.6f + gh.getHeight() / 2 - 5);
	}

	/** Paddle contact lights the bomb's fuse; just before it ends the bomb is put on the paddle again. */
	void fuse(BGhost bomb) {
		onPaddle(bomb);
		// Contact sets the counter above 170 within 5 frames. The counter must then run down to 1
		// in 166 to 199 frames, and a second contact makes the bomb explode (lives below 0) within
		// 3 frames.
		until("fuse lit", 5, () -> bomb.counter > 170);
		int f = 0;
		for (; bomb.counter > 1 && f < 200; f++) frame(1);
		assertTrue(f > 165 && f < 200);
		onPaddle(bomb);
		until("bomb exploded", 3, () -> bomb.lives < 0);
	}

	@Test
	public void ghostsFromLevelCrash() {
		begin();
		play("l5");
		BNewGame g = g();
		BState s = g.state;
		calm();
		assertEquals(2, g.ghosts.size);
		BGhost a = g.ghosts.get(0), b = g.ghosts.get(1);
		assertEquals(21, a.type);
		assertFalse(a.isVisible() || b.isVisible());
		until("ghosts in", 400, () -> a.isVisible() && b.isVisible());
		float y = a.getY() + a.getHeight() / 2;
		assertTrue(y >= 660 && y <= 1120);
		int p = s.points;
		onPaddle(a);
		until("paddle crash", 5, () -> a.lives == 0);
		assertFalse(a.isVisible());
		// A paddle crash gives 25 points, the bomb 12 more, and the ball crash below 8 more.
		assertEquals(p + 25, s.points);
		g.addGhost(5, 0, 1, 0, 0);
		BGhost bomb = g.ghosts.peek();
		until("bomb in", 100, bomb::isVisible);
		fuse(bomb);
		// In easy mode the exploding bomb shrinks the paddle to size 0. In normal mode it costs a
		// life and leaves the size as it was.
		assertEquals(0, g.paddle.size);
		assertEquals(p + 25 + 12, s.points);
		BBall ball = g.balls.get(0);
		touch(ball.getX(), 600);
		until("ball up", 60, () -> ball.getY() > 450);
		b.teleport(ball.getX() + 15, ball.getY() + 110);
		until("ball crash", 30, () -> b.lives == 0);
		assertEquals(p + 25 + 12 + 8, s.points);
		ball.body.setLinearVelocity(20, 20);
		BNewGame.todo.add("randomBounceBall", ball);
		frame(1);
		// The ball starts at (20, 20), heading at 45 degrees, so any other angle shows the random
		// bounce was applied.
		assertNotEquals("ghost 24 sends the ball off at a random angle", 45, ball.body.getLinearVelocity().angle(), 2);
	}

	@Test
	public void bombGhostHard() {
		// Status 3 for l1 and l7 in the normal-mode store unlocks l13 there.
		prefs("progress").edit().putInt("l1", 3).putInt("l7", 3).commit();
		begin();
		tap("newgame");
		tap("mode-normal");
		tap("galaxy-1");
		tap("level-l13");
		tap("startlevel");
		BNewGame g = g();
		BState s = g.state;
		assertEquals(1, s.mode);
		BGhostAlgorithmic bomb = (BGhostAlgorithmic) g.ghosts.get(0);
		assertEquals(25, bomb.type);
		assertEquals(2, bomb.linked.size);
		until("bomb in", 700, bomb::isVisible);
		int lives = s.lives, size = g.paddle.size;
		fuse(bomb);
		assertEquals(lives - 1, s.lives);
		assertEquals(size, g.paddle.size);
		BonusTest.catchB(this, 'o');
		g.addGhost(5, 0, 1, 0, 0);
		BGhost bomb2 = g.ghosts.peek();
		until("bomb in", 100, bomb2::isVisible);
		onPaddle(bomb2);
		frame(5);
		// After the 'o' bonus is caught, a new bomb's fuse stays at 0 on contact.
		assertEquals(0, bomb2.counter);
	}

	@Test
	public void snakeAndSteelBall() {
		prefs("easyprogress").edit().putInt("l13", 3).commit();
		begin();
		play("l16");
		BNewGame g = g();
		calm();
		assertEquals(1, g.ghosts.size);
		BGhostAlgorithmic snake = (BGhostAlgorithmic) g.ghosts.get(0);
		assertEquals(4, snake.linked.size);
		until("snake in", 400, snake::isVisible);
		frame(30);
		ixbevik.lib.MaImage prev = snake;
		for (ixbevik.lib.MaPhysImage seg : snake.linked) {
			assertTrue(seg.isVisible() && seg.body.getUserData() == snake.body.getUserData());
			// Each of the 4 segments shares the head's body user data and stays within 32 units of
			// the piece before it.
			assertTrue(prev.dst(seg) <= 32);
			prev = seg;
		}
		BBall ball = g.balls.get(0);
		BonusTest.catchB(this, 'i');
		assertEquals(6, ball.subtype);
		touch(ball.getX(), 600);
		until("ball up", 60, () -> ball.getY() > 450);
		snake.teleport(ball.getX() + 15, ball.getY() + 110);
		until("silver crash", 30, () -> snake.lives == 0);
		// After the 'i' bonus (ball subtype 6), the ball breaks the snake and keeps moving up. The
		// last segment hides one frame later, and the snake comes back after 280 to 329 frames.
		assertTrue(ball.body.getLinearVelocity().y > 0);
		frame(1);
		assertFalse(snake.linked.get(3).isVisible());
		int f = 1;
		for (; !snake.isVisible() && f < 400; f++) frame(1);
		assertTrue(f >= 280 && f < 330);
	}
}
