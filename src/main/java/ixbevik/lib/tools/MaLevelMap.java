package ixbevik.lib.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaScreen;

/**
 * A level map larger than the screen, scrolled by dragging or by the controller. While active the
 * group sits at the scroll position; while inactive (in a level, where it holds hints) it sits at
 * 0,0 and the scroll position waits in pos.
 */
public class MaLevelMap {
	public Group group = new Group();
	boolean active = true;
	Vector2 pos = new Vector2();
	float minX, maxX, minY, maxY;
	float cornerX = -1, cornerY;
	long lastFrameId = -10;
	Vector2 last = new Vector2();
	Vector2 cur = new Vector2();

	/** Empties the group and puts it on top of the stage. */
	public void clear(MaScreen s, boolean active) {
		if (this.active) pos.set(group.getX(), group.getY());
		this.active = active;
		group.clear();
		if (active) group.setPosition(pos.x, pos.y);
		else group.setPosition(0, 0);
		group.setTouchable(active ? Touchable.childrenOnly : Touchable.disabled);
		s.stage.addActor(group);
		group.toFront();
	}

	/**
	 * Scroll bounds from the children's extent: a map larger than the visible area (inside the
	 * px/py margins) may scroll until its edges meet the screen's, a smaller one stays inside it.
	 */
	public void init(MaScreen s) {
		float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor a = group.getChildren().get(i);
			x0 = Math.min(x0, a.getX());
			y0 = Math.min(y0, a.getY());
			x1 = Math.max(x1, a.getX() + a.getWidth());
			y1 = Math.max(y1, a.getY() + a.getHeight());
		}
		minX = Math.min(MaApp.width - MaApp.px - x1, MaApp.px - x0);
		maxX = Math.max(MaApp.width - MaApp.px - x1, MaApp.px - x0);
		minY = Math.min(MaApp.height - MaApp.py - y1, MaApp.py - y0);
		maxY = Math.max(MaApp.height - MaApp.py - y1, MaApp.py - y0);
		if (cornerX >= 0) {
			group.setPosition(minX + cornerX * (maxX - minX), minY + cornerY * (maxY - minY));
			cornerX = -1;
		} else
			moveMap(0, 0);
	}

	/** Drags the map with the finger; called each frame the touch hit no button. */
	public void touchMap(Vector2 touch, MaScreen s) {
		if (!Gdx.input.isTouched()) return;
		s.stage.screenToStageCoordinates(cur.set(Gdx.input.getX(), Gdx.input.getY()));
		// Only a finger that was already down in the previous frame drags.
		if (Gdx.graphics.getFrameId() == lastFrameId + 1) moveMap(last.x - cur.x, last.y - cur.y);
		last.set(cur);
		lastFrameId = Gdx.graphics.getFrameId();
	}

	/** Moves the view by dx,dy (the map moves the other way), within the bounds. */
	public void moveMap(float dx, float dy) {
		group.setPosition(MathUtils.clamp(group.getX() - dx, minX, maxX), MathUtils.clamp(group.getY() - dy, minY, maxY));
	}

	/**
	 * Puts the map at a corner of its bounds at the next init: 0,0 shows its top right, 1,1 its
	 * bottom left, where a map starts (level 1).
	 */
	public void moveToCorner(float x, float y) {
		cornerX = x;
		cornerY = y;
	}

	public void save(Preferences p, String prefix) {
		if (active) pos.set(group.getX(), group.getY());
		p.putFloat(prefix + "mapx", pos.x);
		p.putFloat(prefix + "mapy", pos.y);
	}

	public void load(Preferences p, String prefix) {
		pos.set(p.getFloat(prefix + "mapx", pos.x), p.getFloat(prefix + "mapy", pos.y));
		if (active) group.setPosition(pos.x, pos.y);
	}
}
