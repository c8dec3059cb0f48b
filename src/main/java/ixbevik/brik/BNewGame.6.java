package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.TimeLogger;
import ixbevik.lib.simple.MsiLog;
import ixbevik.lib.simple.MsiToDo;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface{
	
	/**
	 * Queued tasks, run on every game update.
	 */
	public static MsiToDo todo = new MsiToDo();
	
	TextureRegion backgroundRegion;
	
	MaImage barrier;
	MaImage field;
	
	BPaddle paddle;
		
	Group grFirst;
	Group grShadow;
	
	BState state;
	
	/** indices of wall objects that are on top of the field */
	IntArray wallItemsTop;
	
	/** table with wall objects */
	Array<BWall> wallObjects;
	
	Array<BBall> balls;
	
	Array<BBonus> bonuses;
	
	Array<BBrick> bricks;
	
	Array<MaPhysAnimated> animable;   // objects that are animable
	
	Array<BGhost> ghosts; // ghosts and others
	
	/** arena countdown, decreased every frame */
	public int arenaStopper;
	
	public int currentPaddle;
	
	/** top wall objects in extreme mode */
	Array<Body> topWalls;
	
	/** white lines to show up in specific modes */
	MaPhysImage[] whiteLine;
	/** force distance */
	float forceDist;
	
	/** indicator that ads were removed by a purchase */
	public boolean isPremium;
	/** indicator that extreme mode level was failed */
	public boolean failedExtreme;
	
	float fpsAverage;
	long fpsTimes;
	
	/** number of frames that disable the back button. */
	int lockback;
	
	BMiniOptionsButtons optionsButtons;
	
	/** reference to main app */
	BApp ap;
	
	/** indicates, that this is a slow device that should use special graphics */
	boolean slowdevice;

		
	/** Activates shield - blue region around paddle. */
	public void activateField(){
		MsiLog.log("activateField");
		if(field==null){
			field = addElement(grShadow, new MaImage(), "shield", (int)paddle.getX(),(int) paddle.getY(), false);
		}else{
			grShadow.addActor(field);
		}
		field.act(1000);
		field.clearActions();
		field.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 30), Actions.scaleTo(1f, 1f, 30))));
		field.setWidth(paddle.getWidth());
		field.setHeight(field.getWidth());
		field.setOriginCenter();
		field.getColor().a = 0;
		field.addAction(Actions.alpha(1, 20));
	}
	
	/** Removes shield. */
	public void deActivateField(){
		if(field!=null){
			field.act(1000);
			field.clearActions();
			field.addAction(Actions.alpha(0, 20));
			field.addAction(Actions.scaleTo(0, 0, 40));
		}
	}

	/**
	 * Updates extreme level state - every 60 frames each brick above the ball barrier
	 * is moved down onto the nearest active brick below it (or onto the barrier).
	 * Returns the top of the highest active brick plus a margin of 10.
	 */
	public float updateExtreme(){
		float highest = 0;
		int frameTick = (int)(frame % 60);
		for (int j = 0; j < bricks.size; j++) {
			BBrick brick = bricks.get(j);
			// Each brick is checked only once every 60 frames, on the frame where its index modulo
			// 60 matches, so brick 61 is handled when frame % 60 == 1. Only active or crystalic
			// bricks above the ball barrier can fall.
			if (j%60 == frameTick && brick.body!=null && (brick.body.isActive() || brick.isCrystalic()) && brick.getY() > state.ballbarriery) {
				float  isFreeY = state.ballbarriery;
				for (int i = 0; i < bricks.size; i++) {
					if (bricks.get(i) != null) {
						BBrick b = bricks.get(i);
						if (b != brick && b.body!=null && (b.body.isActive() || b.isCrystalic())){
							// A brick below counts as support only if it overlaps horizontally,
							// its bottom is not above this brick's bottom, and its top is at most
							// 2 units above this brick's y. The highest such top is the landing
							// height, which starts at the barrier.
							if (b.getSimpleRight() < brick.getSimpleLeft()) continue;
							if (b.getSimpleLeft() > brick.getSimpleRight()) continue;
							if (b.getSimpleBottom() > brick.getSimpleBottom()) continue;
							if(b.getSimpleTop() <= brick.getY()+2){
								if(b.getSimpleTop() > isFreeY){
									isFreeY = b.getSimpleTop();
								}
							}
						}
					}	
				}
				if (isFreeY < brick.getY()) {
					// For a brick turned by 90 degrees, the target y is shifted by half of width
					// minus height. With width 80, height 20 and a landing height of 300, it moves
					// to 40 + 300 - 10 = 330.
					if (brick.getRotation() == 90
							|| brick.getRotation() == -90) {
						brick.addAction(Actions.moveTo(brick.getX(), brick.getWidth() / 2
								+ isFreeY - brick.getHeight()
								/ 2, 55));
					} else {
						brick.addAction(Actions.moveTo(brick.getX(), isFreeY, 55));
					}
				}
			}
			// Only bricks with an active body raise the returned height; crystalic bricks with an
			// inactive body are ignored here.
			if(brick.body!=null && brick.body.isActive() && brick.getY()+brick.getHeight()+10>highest){
				highest = brick.getY()+brick.getHeight()+10;
			}
		}
		return highest;
	}
	
	/** updates the model */
	@Override
	public void update(long _frame, int dropped) {
		frame = _frame;
		// Ads refresh once every 3000 frames.
		if(_frame % 3000 == 2999){
			app.order("ads:refresh");
		}
		checkBackKey();
		checkMenuKey();		
		if(lockback>0) lockback--;

		if(dropped==0){
			averageFPS();
		}
				
		if (state.physicsPause > 0) state.physicsPause--;
	
		// white line actions
		if (state.whiteLines <= 0 && whiteLine[0] != null) {
			removeWhiteLines();
		} else if(state.whiteLines > 0){
			state.whiteLines--; 
			if(state.whiteLines == 40){
				// start reducing opacity
				fadeWhiteLines();
			}
		}
		if (arenaStopper > 0) {
			arenaStopper--;
		}
		
		if (state.startedFinishing != -1) {
			finishProgress();
		}
		
		if (barrier!=null && barrier.getColor().a > 0.4f) {
			barrier.getColor().a *= 0.9f;
		}
		
		if(paddle!=null){
			// Keeps the paddle within -50..850 horizontally and at least 20 high.
			if(paddle.getX()<-50) paddle.setX(-50);
			if(paddle.getX()>850) paddle.setX(850); 
			if(paddle.getY()<20)  paddle.setY(20);
			/* field status and handling */
			if(paddle.hasField>0){
				// The shield is built only on the frame that hasField equals 3600. After reaching
				// 0 the counter drops to -1, so deActivateField runs once.
				if(paddle.hasField==3600)activateField();
				paddle.hasField--;
				if(field!=null) field.setPosition(paddle.getX(), paddle.getY());
			} else if(paddle.hasField==0){
				paddle.hasField--;
				deActivateField();
			}
			if(state.whiteLines>0){
				for (int i = 0; i < 2; i++) {
					if(whiteLine[i]!=null){
						// After the move, x1 and x2 hold the smaller and larger of the old and new
						// line x. Any ball inside that swept range is placed on the line.
						float x1 = whiteLine[i].getX();
						float x2 = whiteLine[i].getX();
						whiteLine[i].setX((int)(paddle.getX()+i*paddle.getWidth()*0.9f)); 
						if(whiteLine[i].getX()>x1){
							x2 = whiteLine[i].getX();
						}else{
							x1 = whiteLine[i].getX();
						}
						whiteLine[i].setY((int)(paddle.getY()+90));
						whiteLine[i].physPredate(MaPhys.multiplier);
						if(x1!=x2){
							for(int j=0; j<balls.size; j++){
								BBall b = balls.get(j);
								if (b.body!=null){
									if(i==0){
										if(b.getX() >= x1 && b.getX() <=  x2){
											b.setX(whiteLine[i].getX());}
									} else if(i==1){
										if(b.getX() >= x1 && b.getX() <=  x2){
											b.setX(whiteLine[i].getX());}
									}
								}
							}
						}
					}	
				}
			}
		}
		
		/* ----- standard round ------- */
		if (round.equals("game") && !optionsButtons.areOptionsShown()) {
			TimeLogger.timeLog("beforeRoundThingy");		
			todo.update(this);
			/* ** balls ** */
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.update(false, frame,balls.get(i).getY() > state.ballbarriery,
						paddle.body.getLinearVelocity().len(), 
						paddle.dst(b)<100);
				if(b.body!=null && paddle.body!=null){
					if(b.subtype==3 && paddle.dstc(b)<600 && b.body.getLinearVelocity().y<0 && b.getY() > paddle.getY() + paddle.getHeight()*0.5f){
						// pull the falling ball towards the middle of the paddle
						forceDist = 1000 * (1/b.dst(paddle))/b.dst(paddle);
						// The outer 20% on each side pushes the ball toward the middle. Over the
						// middle 60%, horizontal speed is cut by a quarter each frame.
						if(b.getX() < paddle.getX() + paddle.getWidth() * 0.2f){
							b.body.applyForceToCenter(3000*forceDist, 0, true);
						}else if(b.getX() > paddle.getX() + paddle.getWidth() * 0.8f){
							b.body.applyForceToCenter(-3000*forceDist, 0, true);
						} else {
							b.body.setLinearVelocity(b.body.getLinearVelocity().x*0.75f, b.body.getLinearVelocity().y);
						}
					}
				}
			}
			/* ** bonuses ** */
			for (int i = 0; i < bonuses.size; i++) {
				BBonus b = bonuses.get(i);
				b.update(false, frame);
			}
			
			/* ** walls ** */
			if(dropped==0){
				for (BWall wall : wallObjects) {
					wall.update();
				}
			}
			/* ** ghosts ** */
			for (int i = 0; i < ghosts.size; i++) {
				BGhost g = ghosts.get(i);
				g.update(frame, this);
				if(g.body!=null && g.enabled){
					if(frame%5==1){
						// Teleports are tried every 5 frames and only while the average fps is
						// above 20.
						if(g.readyToTeleport && fpsAverage>20){
							// teleport
							float tx =MaHelper.rand(40, 760);
							float ty =MaHelper.rand(660, 1120);
							boolean teleportThere = true;
							for(int j=0; j<bricks.size; j++){
								BBrick b = bricks.get(j);
								if(b.body !=null && b.body.isActive() &&  b.type != -100 && b.type != -13 && !b.isTriangle() && b.life >=0  ){
									// A target closer than 0.65 of the summed widths to any solid
									// brick is rejected. The ghost stays ready and tries a new
									// random spot next time.
									if(b.dstc(tx, ty)<(g.getWidth()+b.getWidth())*0.65f){
										teleportThere = false;
										break;
									}
								}
							}
							
							if (teleportThere) {
								g.teleport(tx, ty);
								g.readyToTeleport = false;
							} else {
								g.readyToTeleport = true;
							}
							
						}
						// the linked image fades in as the paddle comes closer
						if(g.type == 25 && ((BGhostAlgorithmic)g).linked.size>0){
							MaPhysImage im = ((BGhostAlgorithmic)g).linked.get(0);
							if(paddle!=null){
								float d = paddle.dstc(g);
								if(d<500){
									// Alpha grows linearly as the paddle approaches, for example
									// 0.5 at distance 250.
									im.getColor().a = (500f-d)/500f;
								}else{
									im.getColor().a = 0;
								}
							}
						}
					}
				}
			}
			/* ** bricks ** */
			for (int i = 0; i < bricks.size; i++) {
				if (bricks.get(i) != null)
					bricks.get(i).update(frame);
			}
			if(state.extremeMode){
				float highest = updateExtreme();
				if(wallItemsTop!=null){
					// update top wall position
					for(int i=0; i<wallItemsTop.size; i++){
						BWall wall = wallObjects.get(wallItemsTop.get(i));
						// The top walls sink 0.3 units per frame while they are above the highest
						// brick plus margin.
						if(wall!=null && wall.image!=null && wall.image.getY()>highest){
							wall.y -=0.3f;
						}
					}
					// update top wall items
					if(topWalls.size>0){
						Vector2 v = topWalls.get(0).getPosition();
						if(v.y*MaPhys.multiplier>highest){
							for (int i = 0; i < topWalls.size; i++) {
								// Body positions are in physics units, so the stage step is
								// divided by MaPhys.multiplier.
								topWalls.get(i).setTransform(topWalls.get(i).getPosition().x, topWalls.get(i).getPosition().y-0.3f/MaPhys.multiplier, 0);
							}
						}
					}
				}
			}
			updateFollowers();
			
			TimeLogger.timeLog("afterUpdates");
			
			// update animations
			for (int i = 0; i < animable.size; i++) {
				animable.get(i).updateAnimation(1f/60f, true);
			}
			
			if(paddle!=null){
				if(paddle.lastShot==1){
					doAction("shot", paddle);
				}
			}
			
			TimeLogger.timeLog("afterUpdateAnimation");
			
			// When no balls are left, all remaining balls are removed and one life is used. Going
			// below zero lives fails the level.
			if (state.balls <= 0 && paddle!=null) {
				for (int i = 0; i < balls.size; i++) {
					removeBall(balls.get(i), false);
				}
				balls.clear();
				state.balls = 0;
				state.lives--;
				if (state.lives >= 0) {
					blink();
					redrawLevelData();
					movePaddleToStartPosition(true);
					paddle.addAction(Actions.sequence(Actions.alpha(0, 10), Actions.alpha(1, 50)));
				}
				else {
					finishLevel(false);
				}
			}
			
			// physics
			TimeLogger.timeLog("beforePhys");
			// physicsPause counts down above and freezes the world while positive.
			if (state.physicsPause <= 0)
				actPhys(dropped);
			TimeLogger.timeLog("afterPhys");

			stage.act((float) 1);
			// ball borders
			for (BBall ball : balls) {
				// Keeps balls within 5..795 horizontally. The shadow is offset by +10 in x and -10
				// in y.
				if(ball.getX()<5) ball.setX(5);
				if(ball.getX()>795) ball.setX(795);
				if(ball.shadow!=null){
					ball.shadow.setX(ball.getX()+10);
					ball.shadow.setY(ball.getY()-10);
				}
			}
			
			TimeLogger.timeLog("afterAct");
			
		} else if(round.equals("game") && optionsButtons.areOptionsShown() ){
			grFirst.act((float) 1);
		} else {
			stage.act((float) 1);

		}
		touch();
		// The store is polled once every 60 frames, only on these platforms.
		if( frame%60 == 7 && 
				(MaApp.system == MaSystem.GooglePlay || MaApp.system == MaSystem.Amazon || MaApp.system == MaSystem.NokiaX)){
			ap.order("billing:store");
			if(ap.getIAnswer() == 1){
				// check if store data was updated
				ap.order("billing:wasUpdated");
				if(ap.getIAnswer() == 1){
					updateStoreData(); 
				}
			}
		}
		TimeLogger.timeLog("afterTouch");
	} // update end

	/** checks if user HAS full version */
	public void updateStoreData(){
		MsiLog.log("updateStoreData");
		ap.order("billing:has:removeads");
		int isP = ap.getIAnswer();
		if (isP == 1){
			MsiLog.log("removing ads");
			isPremium = true;
			ap.order("ads:remove");
			// now save pref that premium was already purchased
			saveCInt("isp", isP);
			if(round.equals("mainscreen")) drawMainScreen();
		} else if (isP==0){
			MsiLog.log("not removing ads");
			isPremium = false;
			saveCInt("isp", isP);
		} else{
			MsiLog.log("no change");
		}
		if(round.equals("main")) drawMainScreen();
	}

	/** loads preferences */
	public void loadPrefs(){
		// check premium
		int isP = loadCInt("isp", -1);
		MsiLog.log("isp:"+isP);
		if(isP==1){
			MsiLog.log("Removing ads");
			isPremium = true;
			ap.order("ads:remove");
		} else{
			isPremium=false;
		}
		// get last paddle
		Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
		currentPaddle = p.getInteger("currentPaddle", currentPaddle);
	}
	
	/**
	 * Saves integer to preferences and also stores
	 * control sum to be sure that it was read correctly. 
	 */
	public void saveCInt(String key, int value){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		p2.putInteger(key, value);
		// The sum includes the device id answer, so a value saved under another id reads back as
		// the default.
		p2.putLong(key+"C", controlSum(value));
		p2.flush();
	}
	
	/**
	 * Loads integer from preferences. If stored control sum is not equal
	 * to control sum for read value, returns default value. 
	 */
	public int loadCInt(String key, int defaultValue){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		int t = p2.getInteger(key, defaultValue);
		MsiLog.log(key+":"+t+" dv:"+defaultValue);
		long s = p2.getLong(key+"C", -1);
		// A missing sum reads as -1, and any mismatch returns the default instead of the stored
		// value.
		if(s!=controlSum(t)) t  = defaultValue;
		return t;
	}
	
	/**
	 * Saves long to preferences and also stores
	 * control sum to be sure that it was read correctly. 
	 */
	public void saveCLong(String key, long value){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		p2.putLong(key, value);
		p2.putLong(key+"C", controlSumLong(value));
		p2.flush();
	}
	
	/**
	 * Loads long from preferences. If stored control sum is not equal
	 * to control sum for read value, returns default value. 
	 */
	public long loadCLong(String key, long defaultValue){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		long t = p2.getLong(key, defaultValue);
		long s = p2.getLong(key+"C", -1);
		if(s!=controlSumLong(t)) t  = defaultValue;
		return t;
	}
	
	/**
	 * Returns control sum for entered number, mixed with the device id.
	 */
	public long controlSum(int number){
		// For number = 1: 1250 + 0 + 0 - 0 - 0 + 1 + 116 - 1 = 1366, plus the device id.
		long cs = number*1250;
		cs += number/10;
		cs += number/100;
		cs -= number/1000;
		cs -= number/10000;
		cs += number%1230+116-number%1000;
		ap.order("getDeviceID");
		cs += ap.getIAnswer();
		return cs;
	}
	
	/**
	 * Returns control sum for entered number, mixed with the device id.
	 */
	public long controlSumLong(long number){
		long cs = number*1250L + (int)(number/10)+(int)(number/100)-(int)(number/1000)-(int)(number/10000)+116+number%1230-number%1000;
		ap.order("getDeviceID");
		cs += ap.getIAnswer();
		return cs;
	}
	
	/**
	 * Checks whether the ghost overlaps an active brick. After it was found inside
	 * more than 10 times, its body is activated or deactivated accordingly.
	 * Returns <code>false</code> only when the ghost was deactivated.
	 */
	public boolean deactivateGhostIfInside(BGhost g){
		boolean toEnable = true;
		for(int j=0; j<bricks.size; j++){
			BBrick b = bricks.get(j);
			if(!(b.body !=null && b.body.isActive() && b.type != -100 && b.type != -13 && 
					!b.isTriangle())) continue;
			if(b.overlapsWithCircle(g.getX()+g.getWidth()/2,  g.getY()+g.getHeight()/2, g.getWidth())){
				toEnable = false;
				break;
			}
		}
		// The inside counter only grows here. Until it passes 10 the method reports true, even
		// when the ghost overlaps a brick.
		if(!toEnable){
			g.inside++;
		}if(g.inside>10){
			g.activateBody(toEnable);
		} else{
			toEnable = true;
		}
		return toEnable;
	}
	
	/** progress at the end of game
	 * [cycle 0] shows ads and moves the score up (outside arena)
	 * [cycle 1-999] removes one breakable brick every 5 frames
	 * [cycle 1000-1999] every 25 frames goes to next arena level, or turns one
	 * remaining life into score and finishes the level when no lives are left */
	public void finishProgress() {
		if (state.startedFinishing == 0) {
			if (state.arenaLevels == null) {
				ap.order("ads:show");
				// move score up
				MaInText t = (MaInText) specialElements.get("_score");
				t.addAction(Actions.moveTo(450, 1035, 50));
			}
		} else if (state.startedFinishing < 1000) {
			// Each removed brick adds 0.05 to the boost, and the rounded value is scored. The 10th
			// brick scores 1 and the 30th scores 2.
			if (state.startedFinishing % 5 == 0) {
				// remove one brick
				boolean was = false;
				for (int i = 0; i < bricks.size; i++) {
					BBrick b = bricks.get(i);
					if (b.isBreakable()&&b.body != null && b.body.isActive()) {
						removeBrick(b, true);
						state.finishingBoost += 0.05f;
						updateScore((int) (state.finishingBoost + 0.5f), 0,
								false);
						was = true;
						b.type = -1000;
						break;
					}
				}
				// The counter is set to 1000 and then incremented to 1001, so the first life
				// conversion happens at 1025.
				if (!was)
					state.startedFinishing = 1000;
			}
		} else if (state.startedFinishing < 2000) {
			if (state.startedFinishing % 25 == 0) {
				if(state.arenaLevels!=null){
					arenaNextLevel();
					// Returning skips the increment below.
					return;
				}
				state.lives--;
				if (state.lives < 0) {
					// finishLevel sets startedFinishing to 100000, beyond every phase, so no more
					// steps run after this.
					state.lives = 0;
					finishLevel(true);
				} else {
					redrawLevelData();
					paddle.addAction(Actions.sequence(Actions.alpha(0, 5),
							Actions.alpha(1, 10)));
					MaApp.playSound("info3.ogg", 0.4f);
					updateScore(50, 0, true);
				}
			}
		}
		state.startedFinishing++;
	}

	/** ends the level: tracks the result and shows the finish or
	 * fail dialog, or starts the extreme level */
	public void finishLevel(boolean success) {
		if (!state.paused) {
			if (success) {
				ap.order("track:level:success:e" + state.episode + "l" + state.level);
			} else {
				ap.order("track:level:fail:e" + state.episode + "l" + state.level);
			}
			// stop the game
			if (success) {
				state.startedFinishing = 100000;
				// if we can do extreme mode, then do that
				if (!failedExtreme
						&& state.stars != 4
						&& state.stars == 3 
						&& MaApp.premium
						&&  state.arenaLevels == null && !state.extremeMode) {
					drawExtremeLevel();
				} else {
					if(state.extremeMode) state.stars = 4;
					showLevelDialog("finish");
				}
			} else {
				// A failed extreme level still finishes with its earlier 3 stars.
				if (state.extremeMode) {
					failedExtreme = true;
					state.startedFinishing = 100000;
					state.extremeMode = false;
					state.stars = 3;
					showLevelDialog("finish");
				} else {
					// -1 stops finishProgress from running.
					state.startedFinishing = -1;
					showLevelDialog("fail");
				}
			}
		}
	}

	/** recalculates average fps, switches slow device mode and shadows depending on it */
	public void averageFPS() {
		if (frame > 100) {
			// Here I calculate the avg fps
			fpsAverage = (fpsAverage * fpsTimes + MaApp.lastFpsCount)
					/ (fpsTimes + 1);
			fpsTimes++;
			if (fpsTimes > 100) {
				fpsTimes = 10;
				// The gap between 40 and 50 keeps slow mode from toggling back and forth around
				// one threshold.
				if(slowdevice && fpsAverage>50){
					slowdevice = false;
					setSlowDevice();
				}else if (!slowdevice && fpsAverage<40){
					slowdevice = true;
					setSlowDevice();
				}
			}
			// Shadows are hidden at 20 fps or below and shown again only at 40 or above. Between
			// the two, their state is kept.
			if (fpsAverage <= 20) {
				grShadow.setVisible(false);
			} else if(fpsAverage >= 40){
				grShadow.setVisible(true);
			}
		}
	}
	
	@Override
	public void render(){
		if(manager.update()){
			// render stuff
			renderClear();
			drawBackground(backgroundRegion, !round.equals("game"));
			
			TimeLogger.timeLog("afterDrawBackground");
						
			stage.draw();	
			TimeLogger.timeLog("afterStageDraw");
			
			if(frame%20==1){
				if(specialElements.containsKey("_fps")){}
			}
		
			if (debug && frame>frameToActivatePhysics && phys != null) {
				if (debugRenderer == null)
					debugRenderer = new Box2DDebugRenderer(true,true, true, true, true, true);
				// The camera matrix is scaled by MaPhys.multiplier so that physics units line up
				// with stage units.
				debugRenderer.render(MaPhys.world, stage.getCamera().combined
						.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
			}
		}
	}

	/** here I process back button pressed */
	@Override
	public void back() {
		if(lockback>0) return;
		if(round.equals("options") || round.equals("help")  
				|| round.equals("selectepisode")) {
			 drawMainScreen();
		}else if(round.equals("tuningshop")){
			drawSelectLevel();
		}else if(round.startsWith("selectlevel")){
			drawSelectEpisode();
			// Ignores back presses for 100 frames so one press does not also leave the episode
			// screen.
			lockback = 100;
		}else if(round.equals("mainscreen")){
			// The first press only shows a hint, and a second press exits.
			if(onceback){
				ap.order("isend");
				Gdx.app.exit();
			} else{
				onceback = true;
				ap.order(":"+ap.gl("Push back again to exit."));
			}
		} else if(round.equals("game")){
			if(MaApp.subsystem == MaSystem.TV){
				if(!state.paused) showLevelDialog("pause");
			}else if(optionsButtons.areOptionsShown()){
				ap.order("ads:interstitial:show");
				drawSelectLevel();
			} else {
				optionsButtons.showOptions();
			}
		}
	} 

}// end of screen
