package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class MaGestures {

	/**
	 * An X at or below -10000 means no active touch. Both later branches check it, so lifts and
	 * drags are ignored until the next touchdown.
	 */
	private Vector2 touch1 = new Vector2(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
	private Vector2 touch2 = new Vector2();
	private MaGestureType gesture = MaGestureType.None;
    long touchframe = 0;
	
	/**
	 * Each gesture is reported once. Reading it resets it to None.
	 */
	public MaGestureType get(){
		MaGestureType copy = gesture;
		gesture = MaGestureType.None;
		return copy;
	}
	public float settingTapArea = 50;
	public float settingSwipeAreaMin = 50;
	public float settingSwipeAreaMax = 350;
	
	boolean firstTap = true;
	public void touch(Msi game){
		if (Gdx.input.justTouched()) touchframe = game.frame;
		// when just touched
		if (Gdx.input.justTouched()){
			MsiLog.log("justTouched");
			touch1.set(Gdx.input.getX(), Gdx.input.getY());
			game.stage.screenToStageCoordinates(touch1);
		} else 
		// when just lifted
		if (!Gdx.input.isTouched() && touch1.x > -10000){
			MsiLog.log("junt", game.touch.dst(touch1));
			// just tapped?
			if (game.touch.dst(touch1) < settingTapArea && !firstTap) gesture = MaGestureType.Tap; else firstTap = false;
			touch1.x = -10000; // disable swipe and next tap until next touchdown
		} else
		// when already touched and still holding
		if (Gdx.input.isTouched()  && touch1.x > -10000){
			touch2.set(Gdx.input.getX(), Gdx.input.getY());
			game.stage.screenToStageCoordinates(touch2);
			
			float dstx = Math.abs(touch1.x-touch2.x); // distance in X
			float dsty = Math.abs(touch1.y-touch2.y); // distance in Y
			// A swipe must stay under the minimum on the other axis and fall between min and max
			// on this one. With the defaults that is dx<50 and 50<dy<350.
			if (dstx < settingSwipeAreaMin  // If we swiped on Y - not so fast
					&& dsty > settingSwipeAreaMin
					&& dsty < settingSwipeAreaMax){
				// Stage Y points up after screenToStageCoordinates, so a larger touch2.y is an
				// upward swipe.
				if (touch1.y<touch2.y){ gesture = MaGestureType.SwipeUp;  } 
				else { gesture = MaGestureType.SwipeDown;  }
				game.wasTouched = false;
				touch1.x = Float.NEGATIVE_INFINITY; // disable swipe and next tap until next touchdown
			} else 
			if (dsty < settingSwipeAreaMin  // If we swiped on X - not so fast
				&& dstx > settingSwipeAreaMin
				&& dstx < settingSwipeAreaMax){
				if (touch1.x<touch2.x){ gesture = MaGestureType.SwipeRight;  } 
				else { gesture = MaGestureType.SwipeLeft;  }
				game.wasTouched = false;
				touch1.x = Float.NEGATIVE_INFINITY; // disable swipe and next tap until next touchdown
			}
		}
	}
	
}
