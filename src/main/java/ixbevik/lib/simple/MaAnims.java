/*
 * Names a set of canned scene2d animations and attaches them to actors. Calling anim() on a
 * constant builds one or more Action sequences whose durations are divided by the shared static
 * speed. Each sequence goes through addAnimation(), which wraps it with the requested delay and
 * repeat mode before adding it to the actor. The once, remove, forever, delayed and repeat helpers
 * only fix those two arguments.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public enum MaAnims {
	None, 
	AlphaPulse, Blink, 
	FadeIn, FadeOut, 
	Finish, 
	PopUp, Pop, 
	SwipeLeft, SwipeRight,
	ScalePulse, 
	SwipeReturn, Spark;
	
	// Anim helpers
	public static float speed = 1.0f;
	/**
	 * Holds just one earlier value: speed(2) then speed(4) leaves oldspeed at 2, so restore()
	 * gives 2, not the starting 1.
	 */
	private static float oldspeed = 1.0f;
	public static void speed(float newspeed){
		oldspeed = speed;
		speed = newspeed;
	}
	public static void restore(){
		speed = oldspeed;
	}
	// repeat: 0 = forever, >1 = that many times, -1 = once then remove the actor, otherwise once
	public static void addAnimation(Actor who, int repeat, int delay, Action actions){
		// A repeat of 1, or any value not matched below such as -2, plays the action once.
		if (delay == 0){
			if (repeat == 0) who.addAction(Actions.forever(actions));
			else if (repeat > 1) who.addAction(Actions.repeat(repeat, actions));
			else if (repeat == -1) who.addAction(Actions.sequence(actions,Actions.removeActor()));
			else who.addAction(actions);
		}
		else 
			if (repeat == 0){ 
				// The delay sits before forever(), so it waits once and then loops without pause.
				who.addAction(Actions.sequence(Actions.delay(delay), Actions.forever(actions)));
			}
			else if (repeat > 1) 
				who.addAction(Actions.sequence(Actions.delay(delay),Actions.repeat(repeat, actions)));
			else if (repeat == -1) who.addAction(Actions.sequence(Actions.delay(delay), actions,Actions.removeActor()));
			else who.addAction(Actions.sequence(Actions.delay(delay), actions));
	}

	public static void anim(MaAnims type, Actor who, int delay, int repeats){
		type.anim(who, delay, repeats);
	}
	public void once(Actor who){	anim(who,0,  1);}
	public void once(Actor who, int delay){anim(who,delay,  1);}
	public void remove(Actor who){anim(who,  0, -1);}
	public void remove(Actor who, int delay){anim(who,  delay, -1);}
	public void forever(Actor who){anim(who,  0,0);}
	public void delayed(Actor who, int delay, boolean permanent){ if (permanent) anim(who, delay, 0); else anim(who, delay, 1); }
	public void repeat(Actor who, int count){anim(who,  0,count);}
	
	/**
	 * Durations and target positions are read when this is called, so changing speed or moving the
	 * actor later does not alter actions already added; at speed 2 a duration of 32 becomes 16.
	 */
	public void anim(Actor who, int delay, int repeat){


		switch(this){
		// Advancing the actor by a large delta pushes its timed actions to their end state at
		// once, though forever loops never finish.
		case Finish:
			if (who != null)
				who.act(10009); // to make act() eat all values
			break;
		case None: break;
		case FadeOut:
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.alpha(0, 32/speed)
							));
			break;
		case FadeIn:
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.alpha(1, 32/speed)
							));
			break;
		// Each addAnimation() call adds a separate action with the same delay and repeat, so fade, scale and
		// lift run in parallel.
		case PopUp:
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.alpha(.9f,16/speed),
							Actions.alpha(1f,16/speed)
							));
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.scaleTo(1.15f, 1.05f, 16/speed),
							Actions.scaleTo(.95f, .95f, 16/speed)
							));
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.moveTo(who.getX(), who.getY()+10, 16/speed),
							Actions.moveTo(who.getX(), who.getY(), 16/speed)
							));
			break;
		// Pop is PopUp without the upward lift.
		case Pop:
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.alpha(.9f,16/speed),
							Actions.alpha(1f,16/speed)
							));
			addAnimation(who,repeat,delay,
					Actions.sequence(
							Actions.scaleTo(1.15f, 1.05f, 16/speed),
							Actions.scaleTo(.95f, .95f, 16/speed)
							));
			break;
			
		case Blink:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.alpha(1,32/speed),
							Actions.alpha(0,32/speed)
							));
			break;
		case ScalePulse:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.alpha(.9f,16/speed),
							Actions.alpha(1f,16/speed)
							 ));
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.scaleTo(1.05f, 1.05f, 16/speed),
							Actions.scaleTo(.95f, .95f, 16/speed)
							 ));
			break;
		case Spark:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.alpha(.4f,32/speed),
							Actions.alpha(1f,16/speed),
							Actions.alpha(0f,16/speed)
							));
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.scaleTo(1.05f, 1.05f, 16/speed),
							Actions.scaleTo(.95f, .95f, 16/speed)
							));
			// rotateBy is relative, so each repeat adds 45 degrees: a repeat of 4 turns the actor
			// 180 degrees.
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.rotateBy(45, 16/speed)
							));
			break;
		case AlphaPulse:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.alpha(who.getColor().a,32/speed),
							Actions.alpha(.6f*who.getColor().a,32/speed)
							));
			break;
		// moveTo is absolute, so repeats aim at the same point 100 units left of the starting
		// position rather than moving further.
		case SwipeLeft:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.moveTo(who.getX()-100, who.getY(),32/speed)
							));
			break;
		// The target is the position at call time, so after a delay it brings the actor back to
		// where it stood when this was called.
		case SwipeReturn:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.moveTo(who.getX(), who.getY(),32/speed)
							));
			break;
		case SwipeRight:
			addAnimation(who,repeat, delay,
					Actions.sequence(
							Actions.moveTo(who.getX()+100, who.getY(),32/speed)
							));
			break;
		}
		
	}
}
