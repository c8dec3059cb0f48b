package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.simple.MsiLog;
import ixbevik.lib.tools.MaLevelMap;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	// game specific
	MaImage barrier;

	BPaddle paddle;
	Group grFirst, grSecond, grGame, grShadow, grAboveGame;
	BState state;

	IntArray wallItemsLeft, wallItemsRight, wallItemsTop, wallItemsBottom, wallItemsBarrier;

	Array<BWall> wallObjects;
	Array<MaImage> wallKeys;
	Array<BBall> balls;
	Array<MaPhysAnimated> animable;

	public int currentPaddle;
	String paddleLaser;
	MaLevelMap map;

	Array<Body> topWalls;
	BApp ap;
	boolean slowdevice;
	TextureAtlas atlas2;
	MaController controller;

	public void drawPaddle() {
		// The art is 400x475, so a scale of 0.4 gives a 160x190 paddle. The animation shift
		// matches the centred origin.
		paddle = (BPaddle) addElement(grGame, new BPaddle(), "paddle", MaApp.width - 100, 150, true);
		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		paddle.setX((MaApp.width - paddle.getWidth()) / 2);
		paddle.animShiftX = paddle.getOriginX();
		paddle.animShiftY = paddle.getOriginY();
		paddle.loadAnimations(atlas2, "paddle");
		paddle.type = 10;
		paddle.rebuildBody(1);
		paddle.pushAnimation("size0", false, false);
		paddle.pushAnimation("standby", false, true);

		embodied.add(paddle);
		animable.add(paddle);

		setupPaddle(currentPaddle);

	}

	public void startBall(BBall ball, float x, float y) {
		// Keeps the ball's x between 0 and 785 before launch.
		if (ball.getX() < 0)
			ball.setX(5);
		if (ball.getX() > 785)
			ball.setX(775);

		paddle.startPosition = false;

		ball.stickedPaddle = null;
		ball.ignorePaddle = 10;
		ball.unstickCountdown = 0;
		ball.justShot = 160;

		ball.moveBall(x, y);

		showLevelHelp(2);

		reassessHandArrow();
	}

	public void reassessHandArrow() {
		// On TV the hand arrow is visible only while some ball is stuck to the paddle.
		if (MaApp.subsystem == MaSystem.TV && controller.handArrow != null) {
			boolean sticked = false;
			for (BBall b : balls) {
				if (b.stickedPaddle == paddle) {
					sticked = true;
					break;
				}
			}

			if (sticked) {
				controller.handArrow.setVisible(true);
			} else {
				controller.handArrow.setVisible(false);
			}
		}
	}

	public void movePaddleToStartPosition(boolean withoutReallyMoving) {

		removeWhiteLines();

		state.whiteLines = 0;

		paddle.size = 0;

		paddle.defaultSize = 0;
		// Mode 0 starts with paddle size 2; any other mode uses size 0.
		if (state.mode == 0) {
			paddle.size = 2;
			paddle.defaultSize = 2;
		}

		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		if (!withoutReallyMoving) {
			paddle.setX((MaApp.width - paddle.getWidth()) / 2);

			if (MaApp.subsystem == MaSystem.TV) {
				paddle.setY(75);
			}

		}
		paddle.animShiftX = paddle.getOriginX();
		paddle.animShiftY = paddle.getOriginY();
		paddle.sticky = false;
		paddle.lastShot = -1;
		paddle.rebuildBody(1);
		// Size 2 selects the animation "size2".
		paddle.pushAnimation("size" + paddle.size, false, false);
		paddle.pushAnimation("standby", true, true);

		addBallToStartPosition();

		touch.x = -100000;

	}

	public void addBallToStartPosition() {
		// The ball starts at 60% of the paddle's width and height from its corner.
		float x = paddle.getX() + paddle.getWidth() * 0.6f;
		float y = paddle.getY() + paddle.getHeight() * 0.6f;
		BBall ball = addBall(x, y, 0, 0, 1);
		paddle.startPosition = true;

		// The stick point is the offset from the paddle, so the ball keeps its place on the paddle
		// while it moves.
		ball.initialStickPoint.x = ball.getX() - paddle.getX();
		ball.initialStickPoint.y = ball.getY() - paddle.getY();
		ball.stickedPaddle = paddle;
		ball.ignorePaddle = 1000;
		// 30 * 60 = 1800.
		ball.unstickCountdown = 30 * 60;

		reassessHandArrow();
	}

	public void normaliseBall(BBall b) {
		b.clearActions();
		b.setRotation(0);
		b.setWidth(30);
		b.setHeight(30);
		b.setOriginCenter();
		b.rebuildBody(1);
		// Slot 5 is checked for null because addBall and addShot fill only slots 0 to 4.
		for (int i = 0; i < 6; i++) {
			if (b.trails[i] != null) {
				b.trails[i].region = getRegion("ball-after");
				b.trails[i].setScale(1, 1);
			}
		}

	}

	public BBall addBall(float x, float y, float vx, float vy, float scale) {

		BBall b = (BBall) addElement(grAboveGame, getPoolBall(), "ball", x, y, false);
		b.setWidth(30);
		b.setHeight(30);
		b.rebuildBody(1);
		if (!slowdevice)
			b.body.setBullet(true);
		b.shadow = addElement(grShadow, getSafePoolImage(), "ball-shadow", x, y, false);
		for (int i = 0; i < 5; i++) {
			b.trails[i] = addElement(grGame, getSafePoolImage(), "ball-after", x, y, false);
			b.trails[i].setWidth(20);
			b.trails[i].setHeight(20);

		}
		// Removing and re-adding makes the ball the last child of grAboveGame, so it is drawn
		// after its siblings.
		b.remove();
		grAboveGame.addActor(b);

		balls.add(b);
		// A negative ball count is reset to 0 first, so adding a ball always leaves at least 1.
		if (state.balls < 0)
			state.balls = 0;
		state.balls++;

		b.moveBall(vx, vy);

		b.update(true, frame, b.getY() > state.ballbarriery, paddle.body.getLinearVelocity().len(), paddle.dst(b) < 100);

		embodied.add(b);

		if (MaApp.subsystem == MaSystem.TV) {
			b.minSpeedBelow = 4;
			b.maxSpeedBelow = 15;
		}
		return b;
	}

	public BBall addShot(float x, float y, float vx, float vy, float scale) {
		// The shot size is 22.8 x 25.8.
		return addShot(paddleLaser, x, y, vx, vy, scale, 30 * 0.76f, 30 * 0.86f);

	}

	public BBall addShot(String region, float x, float y, float vx, float vy, float scale, float wi, float he) {
		BBall b = (BBall) addElement(grGame, new BBall(), region, x, y, false);
		b.setWidth(wi);
		b.setHeight(he);
		b.rebuildBody(1);
		// Shots share the balls list but are never counted in state.balls.
		b.subtype = 2;

		for (int i = 0; i < 5; i++) {
			b.trails[i] = addElement(grGame, getSafePoolImage(), region, x, y, false);
			// Trail size is fixed at one third of the default shot size (22.8 x 25.8), whatever wi
			// and he are.
			b.trails[i].setWidth(7.6f);
			b.trails[i].setHeight(8.6f);
		}
		b.remove();
		grGame.addActor(b);

		balls.add(b);

		// The force is scaled by 200 / (multiplier / 50). With multiplier 100, vx=1 gives a force
		// of 100.
		b.body.applyForceToCenter(vx * 200 / (MaPhys.multiplier / 50), vy * 200 / (MaPhys.multiplier / 50), true);

		b.update(true, frame, b.getY() > state.ballbarriery, paddle.body.getLinearVelocity().len(), paddle.dst(b) < 100);
		embodied.add(b);

		return b;
	}

	@Override
	public void partialResume() {
		super.partialResume();

		playMusic();
	}

	@Override
	public void pause() {
		MsiLog.log("pause");
		super.pause();
		ap.stopMusic();
	}

	public void playMusic() {
		// These levels play the reloaded track; all others play the normal one.
		if (state.episode == 'l' && (state.level == 55 || state.level == 96 || state.level == 135 || state.level == 167)) {
			ap.loadAndPlayMusic("music/mirstation-reloaded.ogg");
		} else
		if (state.episode == 'c' && state.level == 35) {
			ap.loadAndPlayMusic("music/mirstation-reloaded.ogg");
		} else
		if (state.episode == 'x' && state.level == 35) {
			ap.loadAndPlayMusic("music/mirstation-reloaded.ogg");
		} else {
			ap.loadAndPlayMusic("music/mirstation.ogg");
		}
	}

	public void drawSelectLevel() {
		if (state.mode == 0) {
			loadBack("back-11.jpg");
		} else
		{
			loadBack("back-7.jpg");
		}
		unDrawLevel();
		round = "selectlevel";
		map.clear(this, true);
		clearToFront(grFirst);

		clearGroup(grGame);
		clearGroup(grSecond);

		curIntGroup = grFirst;
		if (controller != null)
			controller.selectingGroup = map.group;

		if (!slowdevice)
			drawStarParticles(grSecond, 100);

		loadSVGScreen("interface/selectlevelback.svg", grFirst);

		loadSVGScreen("interface/selectlevel" + state.galaxy + ".svg", map.group);

		drawOptionsButtons(grFirst);
		stage.act(1);

		map.init(this);

		if (MaApp.subsystem == MaSystem.TV) {
			addHandArrow(grFirst);
		}
		updateGemsCount();
	}

	public void updateGemsCount() {
		// This runs only if the screen defines "_gems". The count is read from "ggm", defaulting
		// to 0.
		if (specialElements.containsKey("_gems")) {
			MaInText gems = (MaInText) specialElements.get("_gems");
			long c = loadCLong("ggm", 0);
			gems.setText("" + c);
		}
	}

	public void addHandArrow(Group gr) {
		MaImage e = addElement(gr, new MaImage(), "touch", 0, 0, false);
		e.setRotation(90);
		e.setWidth(185);
		e.setHeight(102);
		e.setOriginCenter();
		e.setX(MaApp.width / 2f);
		e.setY(MaApp.height / 2f);
		// Pulses forever between scale 1.2 and 1.
		e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 50f), Actions.scaleTo(1f, 1f, 50f))));

		if (controller != null) {
			controller.handArrow = e;
			// The dead zone is set only when a controller exists to hold the arrow.
			controller.setGlobalDeadZone(0.5f);
		}
	}

	public void setButtonNotActive(char type, Actor a) {
		if (type == 'b') {
			((MaInImage) a).region = getRegion("reddot");
		} else
		if (type == 'r') {
			disableLevelButton(a);
		}
	}

	public void setButtonActive(char type, Actor a, int e) {
		if (type == 'b') {
			((MaInImage) a).region = getRegion("greendot");
		} else
		if (type == 'r') {
			enableLevelButton(a, e);
		}

		if (a instanceof MaInImage) {

			MaInImage i = (MaInImage) a;
			if (i.focusin.startsWith("unlocks")) {
				// Marks each listed level as available if it is still locked
				Preferences p = Gdx.app.getPreferences(getProgressCode());
				// A focusin like "unlocks-X-Y" splits so that s[0] is "unlocks" and every later
				// part is a progress key. Missing keys (-2) become -1, and existing values of -1
				// or higher are left untouched.
				String[] s = i.focusin.split("\\-");
				for (int i2 = 0; i2 < s.length - 1; i2++) {
					int e2 = p.getInteger(s[i2 + 1], -2);

					if (e2 < -1) {
						p.putInteger(s[i2 + 1], -1);
					}
				}
				p.flush();
			}
		}

	}

	public String getProgressCode() {
		// Mode 1 reads "progress"; every other mode reads "easyprogress".
		return state.mode == 1 ? MaApp.prefix + "progress" : MaApp.prefix + "easyprogress";
	}

	public void enableLevelButton(Actor a, int e) {

		// Status 4 or more shows extreme, 3 shows gold, 0 to 2 shows green, and -1 is drawn at 0.8
		// alpha. Lower values leave the button unchanged.
		if (e >= 4) {
			((MaInImage) a).region = getRegion("extremelevel");
			a.getColor().a = 1;
		} else if (e >= 3) {
			((MaInImage) a).region = getRegion("goldlevel");
			a.getColor().a = 1;
		} else if (e >= 0) {
			((MaInImage) a).region = getRegion("greenlevel");
			a.getColor().a = 1;
		} else if (e == -1) {
			a.getColor().a = 0.8f;
		}
	}

	public void disableLevelButton(Actor a) {

		// Besides being greyed, the button stops receiving touches.
		a.setTouchable(Touchable.disabled);
		((MaInImage) a).getColor().r = 0.3f;
		((MaInImage) a).getColor().g = 0.3f;
		((MaInImage) a).getColor().b = 0.3f;
		((MaInImage) a).getColor().a = 1;
	}

	/**
	 * The number shown always comes from state.level. Unlisted episodes give "Mystery Level".
	 */
	public String getLevelName(int level, char episode, boolean full) {

		String ret = "Mystery Level";
		if (full) {
			if (episode == 'l') {
				ret = "Level " + state.level;
			} else if (episode == 'b') {
				ret = "Bonus " + state.level;
			} else if (episode == 'a') {
				ret = "Arena " + state.level;
			} else if (episode == 'x') {
				ret = "Remix " + state.level;
			} else if (episode == 'c') {
				ret = "Level C" + state.level;
			}
		} else {
			if (episode == 'l') {
				ret = "" + state.level;
			} else if (episode == 'b') {
				ret = "B" + state.level;
			} else if (episode == 'a') {
				ret = "A" + state.level;
			} else if (episode == 's') {
				ret = "S" + state.level;
			} else if (episode == 'r') {
				ret = "R" + state.level;
			}
			else if (episode == 'c') {
				ret = "C" + state.level;
			}
		}
		return ret;
	}

	/**
	 * Sets up loaded actors by title prefix; the first matching branch wins.
	 */
	@Override
	public void afterLoading(Group gr) {

		Preferences p = Gdx.app.getPreferences(getProgressCode());
		for (Actor a : gr.getChildren()) {
			if ((a instanceof MaInText)) {
				String t = ((MaInText) a).title;

				if (t.startsWith("shortinfo")) {
					// Nothing
				} else
				if (t.startsWith("_epinfo")) {
					String[] s = t.split("\\-");
					int solved = 0;
					int total = 0;
					// s[1] picks the set to count: "0" is c 1-35, "1" is l, b and a 1-217, "100"
					// is x 1-35. Any other value shows 0/0. A title with no dash throws here.
					if (s[1].equals("0")) {
						total = 35;
						for (int i = 1; i < 36; i++) {
							int status = this.loadLevelStatus(i, 'c');
							if (status >= 0) {
								solved++;
							}
						}
					} else
					if (s[1].equals("1")) {
						total = 217;
						for (int i = 1; i < 217 + 1; i++) {
							int status = this.loadLevelStatus(i, 'l');
							if (status >= 0) {
								solved++;
							}
						}
						for (int i = 1; i < 217 + 1; i++) {
							int status = this.loadLevelStatus(i, 'b');
							if (status >= 0) {
								solved++;
							}
						}
						for (int i = 1; i < 217 + 1; i++) {
							int status = this.loadLevelStatus(i, 'a');
							if (status >= 0) {
								solved++;
							}
						}
					} else
					if (s[1].equals("100")) {
						total = 35;
						for (int i = 1; i < 36; i++) {
							int status = this.loadLevelStatus(i, 'x');
							if (status >= 0) {
								solved++;
							}
						}
					}
					((MaInText) a).setText(gl("solved:") + " " + solved + "/" + total);

				} else
				if (t.startsWith("_hs")) {
					((MaInText) a).setText("");
				} else
				if (t.startsWith("_sb2")) {
					// Nothing
				} else
				if (t.startsWith("_sb3")) {
					// Nothing
				} else
				if (t.startsWith("_score")) {
					((MaInText) a).setText("0");
				} else
				if (t.startsWith("_level") || t.startsWith("_levelname")) {
					((MaInText) a).setText(getLevelName(state.level, state.episode, true));
				} else
				if (controller != null && t.startsWith("_pause")) {
					String s = "";
					for (MaControllerMapping m : controller.mappings) {
						s += m.getButtonName(MaControllerKey.Back) + "/";

					}

					if (s.length() > 2) {
						s.substring(0, s.length() - 3);
					}
					((MaInText) a).setText(s);
				}
			} else if (a instanceof MaInImage) {
				MaInImage i = (MaInImage) a;
				String title = i.title;
				String t = i.click;
				// A null title is treated as empty. i.click has no such guard and is used below.
				if (title == null)
					title = "";
				if (title.startsWith("_whiteblocks")) {
					i.setVisible(false);
					i.addAction(Actions.removeActor());

					if (state.mode == 0) {
						BBrick brick = addBrick(i.getX(), i.getY(), i.getRotation(), i.getWidth(), i.getHeight(), "brik-white", "", 0, "");
						brick.getColor().a = 0.6f;
					}

				} else
				if ((title.startsWith("_left")) || (title.startsWith("_right"))) {
					// Side walls are invisible but still get bodies and wall entries.
					i.getColor().a = 0;
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));
					// The wall lists hold indices into wallKeys, so they must be added right after
					// wallKeys.add.
					if ((title.startsWith("_left")))
						wallItemsLeft.add(wallKeys.size - 1);
					else
						if ((title.startsWith("_right")))
							wallItemsRight.add(wallKeys.size - 1);
					Body body = phys.addRectangle(i.getX() + i.getWidth() / 2, i.getY(), i.getWidth(), i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					if ((title.startsWith("_left")))
						body.setUserData(new BBData(2, i));
					else body.setUserData(new BBData(3, i));
					phys.setFriction(body, 1);
				} else
				if (title.startsWith("_sb1")) {
					// Hides the side bar on TV
					if (MaApp.subsystem == MaSystem.TV) {
						if (title.equals("_sb1")) {
							a.setVisible(false);
						}
					}
				} else
				if (title.startsWith("_topborder")) {
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));
					wallItemsTop.add(wallKeys.size - 1);

					// The top body is five times the image height.
					Body body = phys.addRectangleNotCentered(i.getX(), i.getY(), i.getWidth(), i.getHeight() * 5, 1);

					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(1, i));
					phys.setFriction(body, 1);
					topWalls.add(body);
				} else
				if (title.startsWith("_bottomborder")) {
					i.getColor().a = 0.4f;
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));
					wallItemsBottom.add(wallKeys.size - 1);

					Body body = phys.addRectangle(i.getX(), i.getY() + i.getHeight() / 2, i.getWidth(), i.getHeight(), 1);

					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(4, i));
					phys.setFriction(body, 1);
				} else
				if (title.startsWith("_line")) {
					// The full region width is kept in value while the line is collapsed to zero
					// width.
					i.value = i.region.getRegionWidth();
					i.region.setRegionWidth(0);
					i.setWidth(0);

				} else
				if (title.startsWith("_barrier")) {
					barrier = i;
					i.getColor().a = 0.4f;
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));

					wallItemsBarrier.add(wallKeys.size - 1);

					// For a barrier at y=400, barriery becomes 270 and ballbarriery 430. Balls
					// compare their y with ballbarriery in update().
					state.barriery = i.getY() - 130;
					state.ballbarriery = i.getY() + 30;

					Body body = phys.addRectangle(i.getX() + i.getWidth() / 2, i.getY() + i.getHeight() / 2, i.getWidth(), i.getHeight(), 1);

					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(11, i));
					phys.setFriction(body, 1);
				} else
				if (title.startsWith("episode") || title.startsWith("cepisode")) {

					// Wiggles available episodes and greys out locked ones
					int e = getEpisodeStatus(title);
					// A status of -1 wiggles after a 100 second delay, and -2 greys the button
					// out.
					if (e == -1) {
						a.addAction(Actions.sequence(Actions.delay(100f), Actions.forever(Actions.sequence(Actions.rotateBy(5, 30), Actions.rotateBy(-10, 60), Actions.rotateBy(10, 60), Actions.rotateBy(-10, 60), Actions.rotateBy(5, 30)))));
					} else
					if (e == -2) {
						((MaInImage) a).getColor().r = 0.3f;
						((MaInImage) a).getColor().g = 0.3f;
						((MaInImage) a).getColor().b = 0.3f;
						((MaInImage) a).getColor().a = 1;
					}

				} else
				if (title.startsWith("requires") || title.startsWith("bonusrequires")) {
					String[] s = title.split("\\-");

					if (s[1].equals("levels")) {

						// Handle levels
						boolean setToActive = true;
						int count = 0;
						int howmany = s.length - 2;
						for (int i2 = 0; i2 < howmany; i2++) {
							// A missing key reads as -2, so levels never stored count as unsolved
							// along with -1.
							int e = p.getInteger(s[i2 + 2], -2);
							if (e < 0) {
								count++;
							}
						}

						// With levels listed after "requires-levels-", a button stays inactive if
						// more than one is unsolved, or if only one is listed and it is unsolved.
						// For example, with two listed and one unsolved, the button is still
						// active.
						if ((count > 1) || (count == 1 && (howmany <= 1))) {
							setButtonNotActive(title.charAt(0), a);
							setToActive = false;
						}

						if (setToActive) {
							setButtonActive(title.charAt(0), a, p.getInteger(t, -2));
						}
					}
				}

				// A click of "level-l12" leaves "l12": the episode is 'l' and the number is taken
				// from "12".
				if (t.startsWith("level-")) {
					t = t.substring(6);
					setLevelButton(p, gr, a, getInt(t.substring(1)), t.charAt(0));
				}

			}

		}
	}

}
