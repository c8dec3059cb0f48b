package ixbevik.lib.simple;

import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaScreen;

/**
 * Actions queued (also from Box2D callbacks, while the world is locked) and run later by
 * update(), in order, through the screen's doAction.
 */
public class MsiToDo {
	Array<String> actions = new Array<String>();
	Array<Object> elements = new Array<Object>();

	public void add(String a, Object o){
		actions.add(a);
		elements.add(o);
	}

	/** Runs the queue, including actions added meanwhile; a clear() meanwhile stops it. */
	public void update(Msi game){
		while (actions.size > 0){
			String a = actions.removeIndex(0);
			((MaScreen) game).doAction(a, elements.removeIndex(0));
		}
	}

	public void clear(){
		actions.clear();
		elements.clear();
	}
}
