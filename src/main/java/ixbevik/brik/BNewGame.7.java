package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.tools.MaLevelMap;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	public static boolean paddlePhysics = false;

	BArm arms;

	MaImage barrier;

	BPaddle paddle;

	Group grFirst;
	Group grSecond;
	Group grGame;
	BState state;

	
	Array<BBall> balls;
	Array<BBrick> followers;
	int lastHelppage;
	MaLevelMap map;
	Vector2 lastTouched;
	Vector2 currentTouched;
	boolean paddleTouched;
	boolean handlePointSet;
	Vector2 handlePoint;
	Vector2 screenCoords;
	Vector2 helperVector;
	public long firstPlay; // for main game.. don't put different data here
	
	BOptionsScreen optionsScreen;
	BMiniOptionsButtons optionsButtons;
	
	BApp ap;
	MaController controller;
	
	@Override
	public Actor interfaceTouched() {
		Actor a = null;
		// Level selection fires on release rather than on press, so the map can be dragged. A
		// press records its start in lastTouched, and -10000 marks that no press is pending.
		if (round.equals("selectlevel")) {
			if (Gdx.input.justTouched() && justTouched == false) {
				touch.set(Gdx.input.getX(), Gdx.input.getY());
				stage.screenToStageCoordinates(touch);
				lastTouched.set(touch.x, touch.y);
			} else if (Gdx.input.isTouched()) {
				currentTouched.set(Gdx.input.getX(), Gdx.input.getY());
				stage.screenToStageCoordinates(currentTouched);
			} else {
				// A release counts as a tap only if the pointer ended less than 20 stage units
				// from where it went down. Longer drags are dropped.
				if (lastTouched.x != -10000 && lastTouched.y != -10000
						&& currentTouched.dst(lastTouched) < 20) {
					touch.set(lastTouched.x, lastTouched.y);
					lastTouched.set(-10000, -10000);
					a = interfaceTouchedReact();
				} else {
					justTouched = false;
					lastTouched.set(-10000, -10000);
				}
			}
		} else
			a = super.interfaceTouched();
		return a;
	}

	/**
	 * Handles controller, touch controls for buttons, menus, paddle etc.
	 */
	public void touch() {
		Actor a = interfaceTouched();
		if (a != null && !optionsScreen.touched(a) && !justTouched)
			justTouched = optionsButtons.touched(a);

		if (!justTouched) {
			if (round.equals("game"))
				paddleTouch(a);
			else if (round.equals("selectlevel") && a == null)
				map.touchMap(touch, this);
		}

		if (controller != null) {
			controller.update();
			controller.nonClickablePeriod = 1;
			if (controller.selectingGroup == null)
				controller.selectingGroup = curIntGroup;
			// move controller arrow
			float step = 1;
			if (controller.getButton(MaControllerKey.Back) == 1
					|| controller.getButton(MaControllerKey.B) == 1) {
				back();
				return;
			}
			// The arrow is clamped inside the px/py margins. Pushing past an edge scrolls the map
			// by the same step instead.
			if (controller.handArrow != null
					&& (round.equals("tuningshop") || round.equals("selectlevel"))) {
				if (controller.getButton(MaControllerKey.Left) >= 1
						&& controller.handArrow != null) {
					// Held buttons speed up the arrow: a button value of 5 gives step 1.5, plus 1
					// more for Left above 2. Step is shared, so later directions in the same frame
					// start from the raised value.
					step = step + (float)controller.getButton(MaControllerKey.Left) / 10.0f;
					if (controller.getButton(MaControllerKey.Left) > 2)
						step++;
					controller.handArrow
							.setX(controller.handArrow.getX() - step);
					if (controller.handArrow.getX() < MaApp.px) {
						controller.handArrow.setX(MaApp.px);
						map.moveMap(-step, 0);
					}
				}
				if (controller.getButton(MaControllerKey.Right) >= 1
						&& controller.handArrow != null) {
					step = step + (float)controller.getButton(MaControllerKey.Right) / 10.0f;
					controller.handArrow
							.setX(controller.handArrow.getX() + step);
					if (controller.handArrow.getX() > MaApp.width - MaApp.px
							- controller.handArrow.getWidth()) {
						controller.handArrow.setX(MaApp.width - MaApp.px
								- controller.handArrow.getWidth());
						map.moveMap(step, 0);
					}
				}
				if (controller.getButton(MaControllerKey.Up) >= 1 && controller.handArrow != null) {
					step = step + (float)controller.getButton(MaControllerKey.Up) / 10.0f;
					controller.handArrow
							.setY(controller.handArrow.getY() + step);
					if (controller.handArrow.getY() > MaApp.height - MaApp.py
							- controller.handArrow.getHeight()) {
						controller.handArrow.setY(MaApp.height - MaApp.py
								- controller.handArrow.getHeight());
						map.moveMap(0, step);
					}
				}
				if (controller.getButton(MaControllerKey.Down) >= 1 && controller.handArrow != null) {
					step = step + (float)controller.getButton(MaControllerKey.Down) / 10.0f;
					controller.handArrow
							.setY(controller.handArrow.getY() - step);
					if (controller.handArrow.getY() + controller.handArrow.getHeight() < MaApp.py) {
						controller.handArrow.setY(MaApp.py - controller.handArrow.getHeight());
						map.moveMap( 0,-step);
					}
				}

				if (controller.getButton(MaControllerKey.A) == 1) {
					touch.set(controller.getHandArrowX(),
							controller.getHandArrowY());
					lastTouched.set(-10000, -10000);
					interfaceTouchedReact();
					return;
				} else {
					// Analog sticks move the arrow by 8 steps but scroll the map only 4 at the
					// edges.
					if (controller.getAxis(MaControllerKey.Axis1LR) != 0) {
						controller.handArrow
								.setX(controller.handArrow.getX()
										+ controller.getAxis(MaControllerKey.Axis1LR) * step
										* 8);
						if (controller.handArrow.getX() < MaApp.px) {
							controller.handArrow.setX(MaApp.px);
							map.moveMap(-step * 4, 0);
						}

						if (controller.handArrow.getX() > MaApp.width - MaApp.px
								- controller.handArrow.getWidth()) {
							controller.handArrow.setX(MaApp.width - MaApp.px
									- controller.handArrow.getWidth());
							map.moveMap(step * 4, 0);
						}
					}

					if (controller.getAxis(MaControllerKey.Axis1UD) != 0) {
						controller.handArrow.setY(controller.handArrow.getY()
								+ controller.getAxis(MaControllerKey.Axis1UD) * step * 8);
						if (controller.handArrow.getY() > MaApp.height
								- MaApp.py - controller.handArrow.getHeight()) {
							controller.handArrow.setY(MaApp.height
									- MaApp.py
									- controller.handArrow.getHeight());
							map.moveMap(0, step * 4);
						}
						if (controller.handArrow.getY() < MaApp.py) {
							controller.handArrow.setY(MaApp.py);
							map.moveMap(0, -step * 4);
						}
					}
				}
			} else if(controller.handArrow != null && round.equals("game")) { //controlling paddle
				// A launches the first ball stuck to the paddle toward the arrow. Only when no
				// ball is stuck does it fire the arms, once.
				if (controller.getButton(MaControllerKey.A) == 1 && state.paused == false) {
					Iterator<BBall> ballsi = balls.iterator();
					while (ballsi.hasNext()) {
						BBall ball = ballsi.next();
						if (ball.stickedPaddle == paddle) {
							screenCoords.set(controller.getHandArrowX(),
									controller.getHandArrowY());
							Vector2 touchnew = screenCoords;
							touchnew.x = touchnew.x - ball.getX();
							touchnew.y = touchnew.y - ball.getY();
							Vector2 t = helperVector;
							t.x = (float) 1;
							t.y = 1;
							playBallSound("l4.ogg");
							t.setAngle(touchnew.angle());
							startBall(ball, t.x, t.y);
							return;
						}
					}
					if (arms != null) {
						arms.discharge();
						arms = null;
					}
					return;
				}

				boolean axis = false;
				if (state.paused == false) {
					float v2 = controller.getAxisDead(MaControllerKey.Axis1LR);
					step = controller.getAxisDead(MaControllerKey.Axis1UD);
					if (v2 != 0 || step != 0) {
						axis = true;
						// Digital input moves the paddle by a quarter of its gap to the closest
						// ball, at least 15. A ball 200 units left gives -50. A ball above the
						// paddle span gives the 15 floor, and with no balls the move is 25.
						if (v2 == 1 || v2 == -1) { // axis can be digital too
							// move range using closest ball

							BBall b = findClosestBall();
							float mov = v2;
							if (b != null) {
								if (b.getX() < paddle.getX()) {
									mov = (paddle.getX() - b.getX());
									mov = v2 * (mov / 4);
								} else if (b.getX() > paddle.getX()
										+ paddle.getWidth() * 0.8f) {
									mov = (b.getX() - (paddle.getX() + paddle
											.getWidth() * 0.8f));
									mov = v2 * (mov / 4);
								}
							} else
								mov = v2 * 25;

							if (mov > 0 && mov < 15)
								mov = 15;
							if (mov < 0 && mov > -15)
								mov = -15;
							movePaddle(mov, 25 * step);
						} else {
							movePaddle(15 * v2, 15 * step);
						}
					}
				}
				// Axis is false here only when both axes read zero, so step restarts from the
				// button value. A ball 150 units to the left gives step 30, and the floor is 15.
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Left) >= 1) {
					step = step + (float)controller.getButton(MaControllerKey.Left);
					BBall b = findClosestBall();
					if (b != null && b.getX() < paddle.getX()) {
						step = (paddle.getX() - b.getX());
						step = step / 5;
					}
					if (step < 15)
						step = 15;
					movePaddle(-step, 0);
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Right) >= 1) {
					step = step + (float)controller.getButton(MaControllerKey.Right);
					BBall b = findClosestBall();
					if (b != null && b.getX() > paddle.getX() + paddle.getWidth() * 0.8f) {
						step = (b.getX() - (paddle.getX() + paddle.getWidth() * 0.8f));
						step = step / 5;
					}
					if (step < 15)
						step = 15;
					movePaddle(step, 0);
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Up) >= 1) {
					step = step + (float)controller.getButton(MaControllerKey.Up);
					movePaddle(0, step);
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Down) >= 1) {
					movePaddle(0, -(step + controller.getButton(MaControllerKey.Down)));
				}
			}
			// Menu focus moves only when no direction is pressed on button, stick or dpad.
			// Otherwise the closest control in that direction is selected, and on the help screen
			// left and right also turn pages.
			if (controller.getButton(MaControllerKey.Left) != 1
					&& !controller.getAxisClickLow(MaControllerKey.Axis1LR)
					&& !controller.getAxisClickLow(MaControllerKey.AxisDpadLR)){
				if (controller.getButton(MaControllerKey.Right) != 1
						&& !controller.getAxisClickHigh(MaControllerKey.Axis1LR)
						&& !controller.getAxisClickHigh(MaControllerKey.AxisDpadLR)) {
					if (controller.getButton(MaControllerKey.Up) != 1
							&& !controller.getAxisClickHigh(MaControllerKey.Axis1UD)
							&& !controller.getAxisClickHigh(MaControllerKey.AxisDpadUD)) {
						if (controller.getButton(MaControllerKey.Down) != 1
								&& !controller.getAxisClickLow(MaControllerKey.Axis1UD)
								&& !controller.getAxisClickLow(MaControllerKey.AxisDpadUD)) {
							if (controller.getButton(MaControllerKey.A) == 1) { // clicking reaction
								controller.clickSelected(frame);
							}
						} else
							controller.selectClosest(frame, 0, -1);
					} else
						controller.selectClosest(frame, 0, 1);
				} else {
					controller.selectClosest(frame, 1, 0);
					if(round.equals("help")) {
						drawHelp(lastHelppage+1);
					}
				}
			} else  {
				controller.selectClosest(frame, -1, 0);
				if(round.equals("help")) {
					drawHelp(lastHelppage-1);
				}
			}
		}


	}

	/**
	 * Balls of subtype 5 and 2 are skipped. If none qualifies, the ball at index 0 is still
	 * returned, so null comes back only for an empty list.
	 */
	public BBall findClosestBall() {
		int i = 0;
		int min = 0;
		float mindst = 10000;
		Iterator<BBall> ballsi = balls.iterator();
		while (ballsi.hasNext()) {
			final BBall b = ballsi.next();
			if (b.subtype != 5 && b.subtype != 2
					&& b.dstc(paddle) < mindst) {
				mindst = b.dstc(paddle);
				min = i;
			}
			i++;
		}

		ballsi = balls.iterator();
		i = 0;
		while (ballsi.hasNext()) {
			final BBall b = ballsi.next();
			if (i == min)
				return b;
			i++;
		}
		return null;
	}

	/**
	 * Reacts when paddle is touched: gets handlePoint (grab point on paddle).
	 */
	public void touchedPaddle() {
		paddleTouched = true;
		Vector2 touchnew = getScreenCoords();
		handlePoint.x = touchnew.x - paddle.getX();
		handlePoint.y = touchnew.y - paddle.getY();
	}

	/**
	 * The shared screenCoords vector is returned, so callers that change it also change the field.
	 */
	public Vector2 getScreenCoords() {
		screenCoords.x = Gdx.input.getX();
		screenCoords.y = Gdx.input.getY();
		return stage.screenToStageCoordinates(screenCoords);
	}

	/**
	 * Handles paddle control
	 * 
	 * @param a
	 *            actor found touched
	 */
	public void paddleTouch(Actor a) {
		if (state.paused == false) {
			if (Gdx.input.justTouched()) {
				if (a != null && a == paddle) {
					touchedPaddle();
					handlePointSet = true;
				} else if (a != null && a == arms) {
					arms.discharge();
					arms = null;
				} else if (a == null && paddle != null) {
					Vector2 touchnew = getScreenCoords();
					// A tap above the paddle's mid-height launches the first stuck ball toward the
					// tap.
					if ((paddle.startPosition
							|| touchnew.y > paddle.getY()
									+ paddle.getHeight() / 2)
							&& touchnew.y > paddle.getY() + paddle.getHeight()
									/ 2) {
						Iterator<BBall> ballsi = balls.iterator();
						while (ballsi.hasNext()) {
							BBall ball = ballsi.next();
							if (ball.stickedPaddle == paddle) {
								touchnew.x = touchnew.x - ball.getX();
								touchnew.y = touchnew.y - ball.getY();
								Vector2 t = helperVector;
								t.x =(float)  1;
								t.y = 1;
								playBallSound("l4.ogg");
								t.setAngle(touchnew.angle());
								startBall(ball, t.x, t.y);
								break;
							}
						}
					} else if (touchnew.y < state.ballbarriery) {
						paddleTouched = true;
						handlePointSet = false;
					}
				}
			}
			if (Gdx.input.isTouched()) {
				if (paddleTouched && round.equals("game") && !state.paused && paddle != null && paddle.body != null) {
					if (handlePointSet) {
						Vector2 touchnew = getScreenCoords();
						float x = touchnew.x - paddle.getX() - handlePoint.x;
						float y = touchnew.y - paddle.getY() - handlePoint.y;
						// -100000 marks a fresh touch after release. The first touched frame only
						// records the position, with no jump.
						if (touch.x != -100000)
							movePaddle(x, y);
						touch.set(touchnew.x, touchnew.y);
					} else {
						Vector2 touchnew = stage.screenToStageCoordinates(new Vector2(
								Gdx.input.getX(), Gdx.input.getY()));
						// Without a grab point, the paddle closes a tenth of the gap per frame to
						// the point 100 units right of its origin. Within 20 units it switches to
						// the grab mode.
						float x = touchnew.x - paddle.getX() - 100;
						float y = touchnew.y - paddle.getY();
						if (touch.x != -100000)
							movePaddle(x / 10, y / 10);
						touch.set(touchnew.x, touchnew.y);
						if (touch.dst(paddle.getX() + 100, paddle.getY()) < 20) {
							touchedPaddle();
							handlePointSet = true;
						}
					}
				}
			} else {
				touch.x = -100000;
				stopPaddle();
				paddleTouched = false;
			}
		}
	}

	public void stopPaddle() {
		if(paddle!=null && paddle.body != null) {
			paddle.pushAnimation("standby", true, true);
			paddle.body.setLinearVelocity(0, 0);
		}
	}

	/**
	 * Handles main physics ruled paddle behaviour.
	 * 
	 * @param x
	 *            horizontal movement
	 * @param y
	 *            vertical movement
	 */
	public void movePaddle(float x, float y) {
		if(paddle != null && paddle.body != null && paddle.additionalBodies[0] != null) {
			if (x == 0 && y == 0) {
				stopPaddle();
			} else {
				// den is 50 / multiplier. With multiplier 100, a move of 30 becomes velocity 15.
				float den = 1 / (MaPhys.multiplier / 50.0f);
	
				// At or above barriery, upward motion is cancelled and the barrier image grows 0.1
				// more opaque as feedback.
				if (paddle.getY() >= state.barriery && y > 0) {
					barrier.getColor().a += 0.1f;
					y = 0;
				}
	
				paddle.body.setLinearVelocity(x * den, y * den);
	
				// Too fast a move is scaled down to limitspeed with its direction kept. (30,40)
				// with limit 10 becomes (6,8).
				if (paddle.body.getLinearVelocity().len() > paddle.limitspeed) {
	
					float scale = paddle.limitspeed
							/ paddle.body.getLinearVelocity().len();
					paddle.body.setLinearVelocity(paddle.body.getLinearVelocity().x
							* scale, paddle.body.getLinearVelocity().y
							* scale);
				}
				if(paddle.updateBody == false)
					paddle.pushAnimation("move", false, true);
	
				updateFollowers();
			}
		}
	}

	public void updateFollowers() {
		if (state.paused == false && paddle!=null) {
			Iterator<BBrick> paddlesi = followers.iterator();
			while (paddlesi.hasNext()) {
				final BBrick p = paddlesi.next();
				if (p.type == -130) {
					p.setOrigin(p.getWidth() * 0.12f, p.getHeight() / 2);
					// The angle follows paddle height: -90 at y 0, 0 at half of barriery, clamped
					// to ±75. strategySpeed -180 mirrors it.
					float r = 180 * paddle.getY() / state.barriery - 90;
					if (p.strategySpeed == -180)
						r = paddle.getY() * -180 / state.barriery + 90;
					if (r < -75)
						r = -75;
					if (r > 75)
						r = 75;
					p.setRotation(p.strategySpeed + r);
					if (p.body != null) {
						float f1 = (float) Math.toRadians(p.strategySpeed + r);
						float f2 = p.body.getAngle();
						// The body turns toward the target angle at a rate set by the error times
						// 600 / multiplier.
						p.body.setAngularVelocity((f1 - f2) * 600
								/MaPhys.multiplier);
						p.physUpdate(MaPhys.multiplier);
					}
				} else if (p.type == -131 || p.type == -132) {
					// In danger zone 1 the follower snaps under the paddle's centre. In zone 0 it
					// is driven there with speed set by the gap.
					if (state.dangerzone == 1) {
						p.setX(paddle.getX() + paddle.getWidth() / 2
								- p.getWidth() / 2);
					} else if (state.dangerzone == 0) {
						if (p.body != null) {
							float cel = paddle.getX() + paddle.getWidth() / 2
									- p.getWidth() / 2;
							p.body.setLinearVelocity((cel - p.getX()) * 1,
									 0);
						}

					}
				} else if (p.type == -133) {
					if (p.body != null) {
						float cel = paddle.getX() + paddle.getWidth() / 2
								- p.getWidth() / 2;
						// The target height moves half as far as the paddle, offset by 1020.
						float celY = 1020 + paddle.getY() / 2;
						p.body.setLinearVelocity(
								(cel - p.getX()) * 1,
								(celY - p.getY()) * 1);
					}
				}
			}
		}
	}

	@Override
	public void actionHitOption(MaOption b) {
		if (b.optiontype == MaFieldType.Button) {
			b.name.equals("resume");
			if (!b.name.equals("restart"))
				b.name.equals("exit");
		} else
			b.update(++b.pos);

		reloadDefaultPrefs();
		animateClicking(b);
	}

	/**
	 * Loads prefs; stores the first play time if first launch
	 */
	public void reloadDefaultPrefs() {
		Preferences p = Gdx.app.getPreferences(MaApp.prefix + "pref");
	
		paddlePhysics = p.getBoolean("paddlePhysics", false);
	
		long currentTime = MaApp.getUnixtime();
		// A missing firstPlay defaults to now. A value equal to now is taken as first launch and
		// stored.
		firstPlay = p.getLong("firstPlay", currentTime);
		if (firstPlay == currentTime) { // only first time
			p.putLong("firstPlay", MaApp.getUnixtime());
			p.flush();
		}
		ap.reloadDefaultPrefs();
	}

	/**
	 * Animation of clicked control
	 */
	public void animateClicking(MaImage b) {
		// Acting 1000 seconds runs out any earlier press animation before the new one starts.
		b.act(1000);
		b.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.8f, 10f),
				Actions.scaleTo(1f, 1f, 10f)));
	}

	public void drawOptions() {
		unDrawLevel();
		round = "options";
		clearToFront(grSecond);
		clearGroup(grGame);
		clearGroup(grFirst);

		curIntGroup = grSecond;
		if(controller != null)
			controller.selectingGroup = curIntGroup;

		drawTitle("Options",grSecond);

		// The stage is advanced once before drawing the options.
		stage.act(1);
		optionsScreen.draw(grSecond, 800);
		drawOptionsButtons(grFirst);
	}

	/**
	 * Draws Menu/resume buttons etc for game and options scene
	 *
	 */
	public void drawOptionsButtons(Group grRoot) {
		// TV builds show no menu or resume buttons.
		if(MaApp.subsystem != MaSystem.TV) {
			optionsButtons.draw(grRoot,round.equals("game"));
		}
	}

	public boolean isLevelAccessible(int number, char episode, boolean onlyNormalWorlds) {
		// With onlyNormalWorlds, only episodes 'l', 'c' and 'x' qualify. A level status of -2 is
		// never accessible.
		return ((onlyNormalWorlds == false || (episode == 'l' || episode == 'c' || episode== 'x'))
				&& loadLevelStatus(number, episode) != -2);
	}



}
