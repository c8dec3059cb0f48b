package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;

public class BActions {
	/** One-shot action that gives the object back to its pool. */
	public static <T> Action returnToPool(final T object, final Pool<T> pool){
		return Actions.run(new Runnable() {
			@Override public void run() { pool.free(object); }
		});
	}
}
