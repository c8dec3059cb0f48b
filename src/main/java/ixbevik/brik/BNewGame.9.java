package ixbevik.brik;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	Array<BBall> balls;
	Array<BBrick> bricks;
	
	BState state;
	Vector2 helper;
	
	
	public void ballReact(BBall ball,BBrick brick,Contact contact) {

		// Subtype -1 balls ignore bricks, but the contact stays enabled.
		if(ball.subtype==-1) return;
		
		if(brick.type==-20) { contact.setEnabled(false); return; } //do nothing
		
		if(brick.type==-109 || brick.type==-108) {
			contact.setEnabled(false);
		} 
		
		
		// A brick with counter 1 was just reactivated below, so it falls through and acts as a
		// normal brick instead of capturing the ball.
		if(brick.type==-19 && brick.counter!=1) {
			// Retyping to -20 at once makes any further contact with this brick return early at
			// the top while the animations run.
			brick.type=-20;
			if(ball.body!=null) {
				ball.stickedVelocity=ball.body.getLinearVelocity();
				ball.body.setLinearVelocity(0,0);
			}
			brick.addAction(Actions.sequence(Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10),Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10),
					Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10),Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10)
			));
			brick.addAction(Actions.sequence(Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),
					BActions.addToDo("pushBall",ball,this), MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-20))),MaActions.changeType(brick,-20),
					Actions.alpha(1,5)
			));
			
			//reactivating the first other brick of type -20 and moving the ball to it
			for(BBrick b : bricks) {
				if(b==brick) continue;
				if(b.type==-20) {
					// Only the first other -20 brick is reactivated. Its body stays inactive until
					// its fade finishes, so the ball moved onto it cannot collide with it.
					b.type=-19; b.counter=1;
					b.addAction(Actions.sequence(Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5),Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5),
							Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5),Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5)
					));
					b.addAction(Actions.sequence(MaActions.setBodyActive(false, b),Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),
							Actions.alpha(0.9f,5),Actions.alpha(1,5),
							Actions.alpha(0.4f,50), MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-19))),
							Actions.alpha(1,125), MaActions.setBodyActive(true, b)
					));
					
					// Centres the ball on b, e.g. brick x 100, width 60, ball width 20 gives
					// 100+30-10 = 120.
					ball.addAction(Actions.sequence(Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,2),
						Actions.moveTo(b.getX()+b.getWidth()/2-ball.getWidth()/2,b.getY()+b.getHeight()/2-ball.getHeight()/2)		
					));
					
					break;
				}
			}
			
			return;
		}
		
		
		// Crystal 1 lets balls pass through -152 and crystal 2 through -151. A hit on -153 by a
		// ball not stuck to a paddle swaps the two.
		if(state.crystal == 1 && brick.type==-152) { contact.setEnabled(false); return;  }
		else 
		if(state.crystal == 2 && brick.type==-151) { contact.setEnabled(false); return;  }
		else
		if(state.crystal2==3 && brick.type==-154 && !state.extremeMode) { contact.setEnabled(true); 
			if(ball.subtype==2) addToDo("removeBall",ball); else
			if(ball.subtype==5) addToDo("ballExplosion",ball);
			animateShine(brick,30,0);
		} else
		if(state.crystal2==4 && brick.type==-155 && !state.extremeMode) { contact.setEnabled(true); 
			if(ball.subtype==2) addToDo("removeBall",ball); else
			if(ball.subtype==5) addToDo("ballExplosion",ball);
			animateShine(brick,30,0);
		} else

		{
			if(state.crystal == 2 && brick.type == -153 && ball.stickedPaddle == null) {
				state.crystal = 1;
				addToDo("crystalRefresh");
			} else if(state.crystal == 1 && brick.type == -153 && ball.stickedPaddle == null) {
				state.crystal = 2;
				addToDo("crystalRefresh");
			} 

			if(state.crystal2 == 3 && brick.type==-156 && ball.stickedPaddle==null) {
				state.crystal2=4;
				addToDo("crystalRefresh");
			} else if(state.crystal2 == 4 && brick.type==-156 && ball.stickedPaddle==null) {
				state.crystal2=3;
				addToDo("crystalRefresh");
			}

			if(ball.subtype==5) {
				addToDo("ballExplosion",ball);
			}
		
			// Subtype 1 takes one life. Subtype 4 takes 5000, except from the excluded types.
			if(ball.subtype==1 && brick.type!=-120 && brick.type!=-121)  { brick.life--; }
			else if(ball.subtype==4 && brick.type!=-120 && brick.type!=-121 && brick.type!=-151 && brick.type!=-152 && brick.type!=-153 && brick.type!=-150) { brick.life-=5000; }
			
			// In extreme mode any brick with more than 3 life loses 2000 more.
			if(state.extremeMode && brick.life>3) brick.life-=2000;
			
			hitBrick(brick,ball);

			if(brick.type==-120 || brick.type==-121) playBallSound("blip.ogg");
	
	
			// Once destroyed, the contact is disabled so the ball passes through instead of
			// bouncing.
			if( (ball.subtype==1 || ball.subtype==4) && (brick.life<-1 || brick.type==-13 )) {
				if(brick.type==-13) playBallSound("p3.ogg");
				else
					if(brick.isGold()) playBallSound("p8.ogg"); else playBallSound("p5.ogg");
				contact.setEnabled(false);
				
			} else { 
				if(ball.stickedPaddle!=null) animateBounce(ball,40,0,1);
				else { if(brick.type==-13) playBallSound("p3.ogg"); else 
					if(brick.isGold()) playBallSound("p8.ogg"); else playBallSound("p5.ogg");
					animateBounce(ball,40,0,10); } //animating only if ball is not sticked to paddle
				if(ball.subtype==2 || ball.subtype==5) addToDo("removeBall",ball);
			}
		}
	}
	
	public void removeGhost(BGhost ghost,int silver) {
		if(ghost!=null) { ghost.clearActions(); ghost.takeLife(frame, silver, state.mode==0); }
	} //ghost is lost
	
	
	public void removeGhost(BGhost ghost) {
		removeGhost(ghost,0);
	}
	
	public void removeBall(BBall ball,boolean alsoFromList) {
		if(ball==null) return;
		
		// Assumes trails holds at least 6 entries.
		for(int i=0;i<6;i++)
		if(ball.trails[i]!=null) { 
			ball.trails[i].addAction(Actions.sequence(Actions.alpha(0,30),Actions.alpha(0,100),
			BActions.returnToPool(ball.trails[i],pool),Actions.removeActor()
			));
			ball.trails[i].addAction(Actions.moveBy(MaHelper.rand(-30,30), MaHelper.rand(-30,30), 30));
		}
		
		ball.clearActions();
		
		// The body is removed first so the fading ball no longer collides. It goes back to the
		// pool only after the fade.
		ball.addAction(Actions.sequence( MaActions.removeBody(ball), Actions.alpha(0,20),Actions.alpha(0,100), 
				BActions.returnToPool(ball,poolBall),Actions.removeActor() 
				));
		if(ball.shadow!=null)
			ball.shadow.addAction(Actions.sequence(Actions.alpha(0,20),Actions.alpha(0,100), 

			BActions.returnToPool(ball.shadow,pool),Actions.removeActor() 

			));
			
		ball.addAction(Actions.sequence(Actions.scaleTo(0,0,30)));
		ball.addAction(Actions.sequence(Actions.moveBy(0,-20,20)));
		
		if(alsoFromList) {
			ball.lost=true;
			// Subtypes 2 and 5 are not counted in state.balls.
			if(ball.subtype!=2 && ball.subtype!=5) state.balls--;
			balls.removeValue(ball,false);
		}
	}
	
		
	public boolean ghostContact(BGhost ghost,BBData data,Contact contact) {
		
		if(data.object instanceof BBrick) { //ghost collides with brick
					
			if(data.type==-200 || data.type==-13) {
				contact.setEnabled(false);
			} else { //turn the ghost back with a small random deviation
					helper=ghost.body.getLinearVelocity();
					
					// Reverses the direction plus 0 to 10 degrees, keeping the speed.
					helper.setAngle(helper.angle()-180+(float)Math.random()*10);
					ghost.body.setLinearVelocity(helper.x,helper.y);
					
			}
			// Returns true for any brick, including the ones the ghost passes through.
			return true;
		}
		
		
		return false;
	}
	
	
	@Override public void postSolve(Contact contact, ContactImpulse imp) {
		
		float[] f = imp.getNormalImpulses();
		if(f.length>0) {
			for(int i=0;i<f.length;i++) {
				// An impulse beyond 1000 in either direction disables the contact.
				if(f[i]>1000) { f[i]=1000; contact.setEnabled(false);
				} else
				if(f[i]<-1000) { f[i]=-1000; contact.setEnabled(false);} 
			}
		}
		
		f = imp.getTangentImpulses();
		if(f.length>0) {
			for(int i=0;i<f.length;i++) {
				if(f[i]>1000) { f[i]=1000; contact.setEnabled(false);
				} else
				if(f[i]<-1000) { f[i]=-1000; contact.setEnabled(false);} 
			}
		}
	}
	
	/**
	 * Starts with room for 16 and keeps at most 300 free images.
	 */
	static Pool<MaImage> pool = new Pool<MaImage>(16,300)  { protected MaImage newObject () { return new MaImage(); } };
	static Pool<BBall> poolBall = new Pool<BBall>(16,100)  { protected BBall newObject () { return new BBall(); } };


	
}
