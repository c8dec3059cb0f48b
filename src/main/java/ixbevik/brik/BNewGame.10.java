package ixbevik.brik;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;

/**
 * Game screen whose preSolve decides, contact by contact, whether Box2D resolves a collision and
 * which game events it queues through addToDo.
 */
public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	private BBData d1, d2;
	private BBall mBall;
	private BGhost mGhost;
	private BBData mData;

	BPaddle paddle;
	Group grGame;

	BState state;
	MaPhysImage[] whiteLine;
	long lastBallFrame;

	MaImage[] bpool;
	int poz;
	boolean slowdevice;

	public static boolean paddlePhysics = false;
	MaImage barrier;

	/**
	 * Runs for every touching contact on every step, so anything that must happen once per hit
	 * needs its own guard, as the lost flag does for the bottom border.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
		Body a1 = contact.getFixtureA().getBody();
		Body a2 = contact.getFixtureB().getBody();

		if (a1 == a2) {
			contact.setEnabled(false);
			return;
		}

		d1 = (BBData) a1.getUserData();
		d2 = (BBData) a2.getUserData();

		// These are fields shared by every call, so they are cleared before the pair is classified
		// again.
		mBall = null;
		mGhost = null;

		mData = null;

		// Bodies without BBData keep whatever enabled state Box2D gave the contact.
		if (d1 == null || d2 == null) return;

		if (isWeakGhost(d1) || isWeakGhost(d2)) {
			contact.setEnabled(false);
			return;
		}

		if (d1.type == 10 && d2.type == 10) {
			contact.setEnabled(false);
			return;
		}
		if (d1.type == 10 && d2.type == 13) {
			contact.setEnabled(false);
			return;
		}
		// this pair is disabled but still processed below
		if (d1.type == 13 && d2.type == 10) {
			contact.setEnabled(false);
		}
		// ---- find ball, ghost or paddle

		if (isBall(d1)) {
			mBall = (BBall) d1.object;
			mData = d2;
		}
		else if (isBall(d2)) {
			mBall = (BBall) d2.object;
			mData = d1;
		}

		else if (isGhost(d1)) {
			mGhost = (BGhost) d1.object;
			mData = d2;
		}
		else if (isGhost(d2)) {
			mGhost = (BGhost) d2.object;
			mData = d1;
		}
		else if (isPaddle(d1)) {
			mData = d2;
		}
		else if (isPaddle(d2)) {
			mData = d1;
		}
			//---- processing Ball-something collisions

		if (mBall != null) {
			//---- Changing walls to borders for dangerous environment

			if (state.dangerzone==1 && mData.type==1) mData.type=4;

			//----------------------------------------------------- WALLS

			if (mData.type == 1) {

				MaImage wallup = (MaImage)mData.object;
				shakeWall(false, true,  0, 1, 1,wallup,"_topborder");

				animateBounce(mBall, 40, 0, 10);

				if (mBall.subtype != 2)  tryDroppingFinish(mBall, true);
				playBallSound("p1.ogg");
			}
			else if (mData.type == -130) {
				playBallSound("arrow.ogg");
			}
			else if (mData.type == 2) {
				MaImage wallup = (MaImage)mData.object;
				shakeWall(true, true,  2, 0, 1,wallup,"_left");
				animateBounce(mBall, 40, 0, 10);

				if (mBall.stickedPaddle==null) playBallSound("p1.ogg");
			}
			else if (mData.type == 3) {
				MaImage wallup = (MaImage)mData.object;
				shakeWall(true, true, -2, 0, 1,wallup,"_right");
				animateBounce(mBall, 40, 0, 10);

				if (mBall.stickedPaddle==null) playBallSound("p1.ogg");
			}
			else if (mData.type == 4) {
				MaImage wallup = (MaImage)mData.object;
				// Without the flag, removeBall would be queued again on each step the ball stays
				// in contact.
				if (mBall.lost == false) {

					shakeWall(true, true, 0, -1, 1,wallup,"_bottomborder");
					addToDo("removeBall", mBall);
					mBall.lost = true;
					playBallSound("l1.ogg");
				}

				// Disabled on every step so the lost ball falls through the border.
				contact.setEnabled(false);
			}

			//----------------------------------------------------- Balls
			else if (mData.type == 5) {

				BBall ball2 = (BBall) mData.object;
				if (mBall.subtype == 2 || ball2.subtype == 2
						|| mBall.subtype == 5 || ball2.subtype == 5) {
					contact.setEnabled(false);
				}
				else {
					if (ball2.stickedPaddle==null && mBall.stickedPaddle==null) {
						playBallSound("p3.ogg");
					}
				}

			}
			else if (mData.type == 11) { 											// barrier
				mBall.pointBoost=0;
				// While startedFinishing is -1 the ball passes through and the barrier grows 0.1
				// more opaque per contact; afterwards only a downward-moving ball is stopped.
				if (state.startedFinishing==-1) {
					contact.setEnabled(false);
					barrier.getColor().a += 0.1f;
				} else
				{
					if (mBall.body!=null && mBall.body.getLinearVelocity().y < 0) {
						playBallSound("l1.ogg");
						contact.setEnabled(true);
						barrier.getColor().a = 1f;
					}
					else contact.setEnabled(false);					// Get above the barrier
				}

			} else if ((mData.type <= -1 && mData.type >= -12)
					|| (mData.type <= -21 && mData.type >= -50)
					|| (mData.type <= -14 && mData.type >= -20)
					|| (mData.type <= -102 && mData.type >= -109)
					|| (mData.type <=-120 && mData.type >=-121)
					|| (mData.type <=-150 && mData.type >=-156)
					|| (mData.type == -175)
					) {
				ballReact(mBall,(BBrick) (mData.object),contact);
			} else if ((mData.type == -13)) {
				BBrick b = (BBrick) mData.object;
				if (b.delay == 0)
					ballReact(mBall,(BBrick) (mData.object),contact);
				else
					contact.setEnabled(false);
			}
			else if ((mData.type == 12)) contact.setEnabled(false);

			else if ((mData.type >= 20 && mData.type < 80)) { // ghosts

				// Subtypes 6, 1 and 4 crash the ghost and pass through it, since the contact is
				// disabled again at the end of this branch.
				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4) {
					addToDo("ghostCrashedSilver",mData.object);
				} else {
					// Ghost type 27 only bends the ball: no crash, no sound and no collision.
					if (mData.type==27) {
						addToDo("bendBall",mBall);	
						contact.setEnabled(false);
						return;
					}
					addToDo("ghostCrashed",mData.object);
				}


				if (mBall.subtype==2 || mBall.subtype==5) addToDo("removeBall",mBall);
				else if (mData.object.type==24) {
					if (mBall.subtype!=6 && mBall.subtype!=1 && mBall.subtype!=4) {
						addToDo("randomBounceBall",mBall);
					}
				}

				playBallSound("l3.ogg");
				contact.setEnabled(true);
				
				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4) contact.setEnabled(false);
				
			}
			else if (mData.type == -101) {							//bouncing rocker
				BBrick rocker = (BBrick) mData.object;
				animateBouncingRocker(rocker);
				playBallSound("buzz1.ogg");
			}
			else if (mData.type == -110) {							//bouncing rocker type 2
				BBrick rocker = (BBrick) mData.object;
				animateBouncingRocker2(rocker);
			}
			
			else if (mData.type == -134) {
				addToDo("swirl",mData.object);
			}
			
			else if (mData.type == 14) {									// left white line
				// Only a ball inside the paddle's span is held by the line; one left of the paddle
				// passes through.
				if (mBall.getX()<paddle.getX()) contact.setEnabled(false);
				if (mBall.body!=null && mBall.body.getLinearVelocity().x < 0) playBallSound("l5.ogg");
			}
			else if (mData.type == 15) {									// right white line
				// Mirrors the left line, with the edge at 90% of the paddle width.
				if (mBall.getX()>paddle.getX()+paddle.getWidth()*0.9f) contact.setEnabled(false);
				if (mBall.body!=null && mBall.body.getLinearVelocity().x > 0) playBallSound("l7.ogg");
			}
			else if (mData.type==-100) {									// stars
				if (mBall.subtype != 2 && state.arenaLevels==null && state.startedFinishing<0) hitStar((BBrick)(mData.object));
				contact.setEnabled(false);
			}
			//------------------------------ Paddle
			else if (mData.type==10) {

				mBall.pointBoost=0;
				
				if (paddle != null) {
					
					if (mBall.ignorePaddle>0) {
						contact.setEnabled(false);
					}
					
					else if (paddle.sticky==true && mBall.stickedPaddle==null) {		// sticky paddle
						
						contact.setEnabled(false);
						// Kept so the ball can be released later; without paddle physics it is
						// recomputed from the offset to the paddle centre.
						mBall.stickedVelocity = mBall.body.getLinearVelocity();
						if (paddlePhysics==false) mBall.stickedVelocity = calculateBallVelocity(mBall.body.getLinearVelocity(),paddle.getCenterX()-mBall.getX(),paddle.size);
						mBall.body.setLinearVelocity(0,0);

						mBall.stickedPaddle = paddle;
						reassessHandArrow();
						mBall.initialStickPoint.x = mBall.getX() - paddle.getX();
						mBall.initialStickPoint.y = mBall.getY() - paddle.getY();
						// Keeps the stuck ball at least 0.6 paddle heights above the paddle's Y,
						// e.g. 24 for a 40-high paddle.
						if (mBall.initialStickPoint.y<paddle.getHeight()*0.6f) mBall.initialStickPoint.y=paddle.getHeight()*0.6f;
						mBall.unstickCountdown = 180;
					}
					else {
						paddle.pushAnimation("bounce",false,false);
						paddle.alpha = 1f;
						paddle.pushAnimation("standby",true,false);
                        if (mBall.stickedPaddle!=null)	{
							animateBounce(mBall, 40,0,1);
						}
                        else {
                            if (paddlePhysics==false) {
                                // Positive when the ball is left of the paddle centre, e.g. centre
                                // 200 and ball X 180 give 20.
                                mBall.bouncePosition = paddle.getCenterX()-mBall.getX();
                                addToDo("bounceBall",mBall);
                            }
                            else if (mBall.stickedPaddle==null) playBallSound("l4.ogg");
                            animateBounce(mBall, 40, 0, 10);
                        }
					}
				}
				
			}	// end of Paddling
			else if (mBall.subtype == 2 || mBall.subtype==5)
				   {animateBounce(mBall, 40, 0, 10);}


		} else if (mGhost != null) {

			//------------------------------------- Ghosts processing

			if (mGhost.type==26 && (mData.type == 10 || mData.type<0)) {
				contact.setEnabled(false);
			}
			else if ((mData.type == -101)) {
				contact.setEnabled(false);
			}
			else if ((mData.type == -110)) {
				contact.setEnabled(false);
			}
			else if (mData.type == -151 && state.crystal == 2) contact.setEnabled(false);
			else if (mData.type == -152 && state.crystal == 1) contact.setEnabled(false);
			
			else if (mData.type < 0) {
				if (mData.type == -13) {
					BBrick b = (BBrick) mData.object;
					if (b.delay != 0) {
						contact.setEnabled(false);
					}
				} else if ((mGhost.type >= 20 && mGhost.type < 40) && mData.type!=-100 && mData.type!=-200) {
					contact.setEnabled(true);
				} else
					contact.setEnabled(false);
			}
			else if (mData.type == 5 || mData.type == 10) {				// ghost on paddle/ball
				if (mData.type == 10) {
					addToDo("ghostOnPaddle",mGhost);
					addToDo("ghostCrashedPaddle",mGhost);

				} else addToDo("ghostCrashed",mGhost);
			}
			else contact.setEnabled(false);

		} else {							// all other collisions that involve no Balls, f.e. Ghost - Wall

			// No branch below may change this contact.
			if (d1.type==-12 || d2.type==-12) {
				// left to Box2D as it is
			}
			else if (d1.type==-200) {
				collisionWithMovable((BBrick)(d1.object),d2,contact);
			} else if (d2.type==-200) {
				collisionWithMovable((BBrick)(d2.object),d1,contact);
			}
			else if (d1.type==-101 || d2.type==-101) { 					//bouncing rocker
				contact.setEnabled(false);
			}
			else if (d1.type==-110 || d2.type==-110) { 					//bouncing rocker 2
				contact.setEnabled(false);
			}
			else if (d1.type==10 && (d2.type>=20 && d2.type<80)) {
				addToDo("ghostOnPaddle",d2.object);
				addToDo("ghostCrashedPaddle",d2.object);
			}
			else if (d2.type==10 && (d1.type>=20 && d1.type<80)) {
				addToDo("ghostOnPaddle",d1.object);
				addToDo("ghostCrashedPaddle",d1.object);
			}
			else if (isCollisionBetween(d1,d2,10,-100)) {					// paddle hits star
				if (d1.type == -100)
					hitStar((BBrick) (d1.object));
				else
					hitStar((BBrick) (d2.object));
				contact.setEnabled(false);
			}
			else if (isCollisionBetween(d1,d2,10,-153)) {					// paddle hits crystal switch
				BBrick crystalbutton;
				// The switch is taken to be whichever side holds a BBrick.
				if (d1.object instanceof BBrick) {
					crystalbutton = (BBrick)d1.object;
				}
				else crystalbutton = (BBrick)d2.object;
				if (crystalbutton.isVisible())  {
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					// Toggles between 1 and 2; any other value is left as it is.
					if (state.crystal==1) state.crystal=2;
					else if (state.crystal==2) state.crystal=1;
				}
				contact.setEnabled(false);
			}

			else if (isCollisionBetween(d1,d2,10,-156)) {					// paddle hits crystal switch 2
				BBrick crystalbutton;
				if (d1.object instanceof BBrick) {
					crystalbutton = (BBrick)d1.object;
				}
				else crystalbutton = (BBrick)d2.object;
				if (crystalbutton.isVisible())  {
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					// Toggles between 3 and 4; any other value is left as it is.
					if (state.crystal2==3) state.crystal2=4;
					else if (state.crystal2==4) state.crystal2=3;
				}
				contact.setEnabled(false);
			}
			else if (isCollisionBetween(d1,d2,10,11)) 					// paddle x barrier
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,2)) 					// paddle x left wall
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,3)) 					// paddle x right wall
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,4)) 					// paddle x bottom border
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,12)) { 				// paddle x bonus
				if (d1.type == 12)
					removeBonus((BBonus) d1.object);
				else
					removeBonus((BBonus) d2.object);
			}
			else if (isCollisionBetween(d1,d2,13,1) || isCollisionBetween(d1,d2,13,2)
					|| isCollisionBetween(d1,d2,13,3) || isCollisionBetween(d1,d2,13,4)) {
				// left to Box2D as it is
			}
			else {										// the rest: don't allow box2d to make magic
				// Pairs not listed never collide.
				contact.setEnabled(false);
			}
		}
	}
	
///////
	
	public void collisionWithMovable(BBrick ball,BBData data,Contact contact) {
		
		// Types not listed here leave the contact as Box2D set it.
		if ((data.type <= -1 && data.type >= -12)
				|| (data.type <= -21 && data.type >= -50)
				|| (data.type <= -102 && data.type >= -109)
		)
			{
				BBrick brick = (BBrick)(data.object);
				if (brick.isUnbreakable()==false) {	
                    // The 5000 drop is meant to finish the brick in one hit; unbreakable bricks
                    // keep their life.
                    brick.life=brick.life-5000;
				}
				hitBrick((BBrick)(brick),null);
				contact.setEnabled(true);
				 playBallSound("l2.ogg");
			}
		else if (data.type == -101) 							//bouncing rocker
		{
			animateBouncingRocker((BBrick)(data.object));
			contact.setEnabled(true);
			 playBallSound("l2.ogg");
		}
		else if (data.type == -110) 							//bouncing rocker 2
		{
			animateBouncingRocker((BBrick)(data.object));
			contact.setEnabled(true);
			 playBallSound("l2.ogg");
		}
		else if ((data.type == 12)
				|| (data.type == -100)
				|| (data.type >= 20 && data.type <= 80)
				) {
					contact.setEnabled(false);
		}
		else if ((data.type == -13)) {
					contact.setEnabled(false);
		}
	}

	
	public void playBallSound(String s) {
		// Suppressed once startedFinishing passes 500, and at most one ball sound plays per frame.
		if (state.startedFinishing <= 500) {
			if (lastBallFrame != frame) {
				MaApp.playSound(s);
			}
			lastBallFrame = frame;
		}
	}
	// --- object pool
	
	static Pool<MaImage> pool = new Pool<MaImage>(16,300) {
		@Override
		protected MaImage newObject()
		{
			return new MaImage();
		}
	};


	public static BBonus getPoolBonus() {
		return poolBonus.obtain();
	}
	
	static Pool<BBonus> poolBonus = new Pool<BBonus>(16,100) {
		@Override
		protected BBonus newObject()
		{
			return new BBonus();
		}
	};

	public static BBall getPoolBall() {
		return poolBall.obtain();
	}
	
	static Pool<BBall> poolBall = new Pool<BBall>(16,100) {
		@Override
		protected BBall newObject()
		{
			return new BBall();
		}
	};



	public static MaImage getSafePoolImage() {
		return pool.obtain();
	}

	/**
	 * Ring of 500 images, 250 on slow devices, so an image handed out that many calls earlier is
	 * reset and reused even if still shown. From poz 499 the next call uses slot 0; the first call
	 * uses slot 1. bpool needs at least 500 slots.
	 */
	public MaImage getPoolImage() {
		poz++;
		
		if (poz >= 500 || (slowdevice && poz >=250)) 
			poz = 0;
		if (bpool[poz] == null)
			bpool[poz] = new MaImage();
		
		
		bpool[poz].reset();
		return bpool[poz];
	}

	public void animateBouncingBall(BBrick rocker) {
		rocker.addAction(
				Actions.sequence(
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10)
				));
		rocker.addAction(
				Actions.sequence(
						Actions.alpha(0.4f, 10),
						Actions.alpha(1f, 10),
						Actions.alpha(0.6f, 10),
						Actions.alpha(1f, 10)
				));
		updateScore(1, 0, false);
	}
	public void animateBouncingRocker2(BBrick rocker) {
		// A dimmed rocker is only lit: act(1000) runs out its pending actions, then it turns
		// white, waits and dims again.
		if (rocker.getColor().r<0.6f) {
			rocker.act(1000);
			playBallSound("bump1.ogg");
			rocker.addAction(
					Actions.sequence(
							Actions.color(new Color(1f, 1f, 1f, 1f), 10),
							Actions.delay(300),
						Actions.color(new Color(0.5f, 0.5f, 0.5f, 1f), 10)
					));
		}
		else {
				playBallSound("buzz1.ogg");
			// A lit rocker loses life, so one with life 2 is removed on the third lit hit.
			rocker.life-=1;
			
			updateScore(15, 0, false);

			MaImage e = addElement(grGame,getPoolImage(), "whiteball",  (int)(rocker.getX()), (int)(rocker.getY()), false);

			e.setWidth(rocker.getWidth());
			e.setHeight(rocker.getHeight());
			e.setScaleX(rocker.getScaleX());
			e.setScaleY(rocker.getScaleY());
			e.fx=rocker.fx;
			e.fy=rocker.fy;

			e.setOriginX(rocker.getOriginX());
			e.setOriginY(rocker.getOriginY());
			e.setRotation(rocker.getRotation());
			// The copy stays hidden until its delay ends, then fades and removes itself.
			e.setVisible(false);

			e.addAction(Actions.sequence(							//DELAYED FADE
				Actions.delay(5f),
				Actions.alpha(0.6f),
				Actions.visible(true),
				Actions.alpha(0,30),
				Actions.removeActor()
			));

			if (rocker.life<0) removeBrick(rocker, false);
		}			
	}
	
	public void animateBouncingRocker(BBrick rocker) {
		rocker.addAction(
				Actions.sequence(
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10)
				));
		rocker.addAction(
				Actions.sequence(
						Actions.alpha(0.4f, 10),
						Actions.alpha(1f, 10),
						Actions.alpha(0.6f, 10),
						Actions.alpha(1f, 10)
				));

		// Life 2 means removal on the third hit, since removal waits for a negative value.
		rocker.life-=1;

		updateScore(15, 0, false);

		MaImage e = addElement(grGame,getPoolImage(), "whiteball",  (int)(rocker.getX()), (int)(rocker.getY()), false);

		e.setWidth(rocker.getWidth());
		e.setHeight(rocker.getHeight());
		e.setScaleX(rocker.getScaleX());
		e.setScaleY(rocker.getScaleY());
		e.fx=rocker.fx;
		e.fy=rocker.fy;

		e.setOriginX(rocker.getOriginX());
		e.setOriginY(rocker.getOriginY());
		e.setRotation(rocker.getRotation());
		e.setVisible(false);

		e.addAction(Actions.sequence(							//DELAYED FADE
			Actions.delay(5f),
			Actions.alpha(0.6f),
			Actions.visible(true),
			Actions.alpha(0,30),
			Actions.removeActor()
		));

		if (rocker.life<0) removeBrick(rocker, false);
	}
	

	// --- white lines at the paddle sides

	public void addWhiteLines() {
		if (paddle!=null) {
			// Clears the earlier pair so repeated calls do not stack lines.
			removeWhiteLines();
			for (int i = 0; i < 2; i++) {
				// i = 0 sits at the paddle's left edge and i = 1 at its right edge.
				whiteLine[i] = (MaPhysImage) (addElement(grGame,new MaPhysImage(),"whiteline", (int)(paddle.getX() + i * paddle.getWidth()), (int)(paddle.getY()), false));
				whiteLine[i].setHeight(1280f);
				whiteLine[i].setWidth(31f);
				whiteLine[i].addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 10), Actions.alpha(1f, 10))));

				Body body = MaPhysScreen.phys.addRectangle(whiteLine[i].getX()-31f, whiteLine[i].getY(), 31f, 1280f, 100);
				body.setType(BodyDef.BodyType.StaticBody);
				body.setFixedRotation(true);
				// Types 14 and 15 are the left and right lines handled in preSolve.
				body.setUserData(new BBData(i+14, whiteLine[i]));
				whiteLine[i].body=body;
			}
		}
	}

}
