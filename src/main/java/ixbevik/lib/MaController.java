package ixbevik.lib;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

/**
 * TV remote input polled from Gdx.input once per frame. Buttons count the frames they are held;
 * the axes are read from the d-pad as -1, 0 or 1 (up and right positive). Menus are navigated by
 * moving a selection over the buttons of selectingGroup.
 */
public class MaController {
	static final MaControllerKey[] KEYS = MaControllerKey.values();
	public Group selectingGroup;
	public MaImage handArrow;
	public int nonClickablePeriod;
	public Array<MaControllerMapping> mappings = new Array<MaControllerMapping>();
	MaScreen screen;
	float deadZone;
	int[] held = new int[KEYS.length];
	float[] axis = new float[KEYS.length];
	float[] lastAxis = new float[KEYS.length];
	MaImage selected;
	long lastFrame = -1000;
	Array<MaImage> buttons = new Array<MaImage>();
	Vector2 from = new Vector2();
	Vector2 to = new Vector2();

	public MaController(MaScreen s) {
		screen = s;
	}

	public void setGlobalDeadZone(float f) {
		deadZone = f;
	}

	public void addController(MaControllerType t) {
		mappings.add(new MaControllerMapping(t));
	}

	public void update() {
		for (MaControllerKey k : KEYS) {
			boolean down = false;
			// Back's keys already reach back() through MaScreen.checkBackKey; the mapping only names them.
			if (k == MaControllerKey.Back) continue;
			for (int i = 0; i < mappings.size; i++)
				down |= mappings.get(i).isPressed(k);
			held[k.ordinal()] = down ? held[k.ordinal()] + 1 : 0;
		}
		System.arraycopy(axis, 0, lastAxis, 0, axis.length);
		setAxis(MaControllerKey.Axis1LR, MaControllerKey.AxisDpadLR, MaControllerKey.Right, MaControllerKey.Left);
		setAxis(MaControllerKey.Axis1UD, MaControllerKey.AxisDpadUD, MaControllerKey.Up, MaControllerKey.Down);
	}

	void setAxis(MaControllerKey stick, MaControllerKey dpad, MaControllerKey high, MaControllerKey low) {
		float v = (held[high.ordinal()] > 0 ? 1 : 0) - (held[low.ordinal()] > 0 ? 1 : 0);
		axis[stick.ordinal()] = v;
		axis[dpad.ordinal()] = v;
	}

	/** 0 = up, 1 = pressed this frame, n = held for n frames. */
	public int getButton(MaControllerKey k) {
		return held[k.ordinal()];
	}

	public float getAxis(MaControllerKey k) {
		return axis[k.ordinal()];
	}

	public float getAxisDead(MaControllerKey k) {
		float v = axis[k.ordinal()];
		return Math.abs(v) < deadZone ? 0 : v;
	}

	public boolean getAxisClickLow(MaControllerKey k) {
		return axis[k.ordinal()] <= -deadZone && lastAxis[k.ordinal()] > -deadZone;
	}

	public boolean getAxisClickHigh(MaControllerKey k) {
		return axis[k.ordinal()] >= deadZone && lastAxis[k.ordinal()] < deadZone;
	}

	/**
	 * The hot spot is the fingertip: the middle of the region's right edge (the "touch" hand
	 * points right and is turned 90 degrees to point up), in stage coordinates.
	 */
	public float getHandArrowX() {
		return tip().x;
	}

	public float getHandArrowY() {
		return tip().y;
	}

	Vector2 tip() {
		return handArrow.localToStageCoordinates(to.set(handArrow.getWidth(), handArrow.getHeight() / 2));
	}

	/** Runs the selected button's click, at most once per nonClickablePeriod frames. */
	public void clickSelected(long frame) {
		if (selected == null || frame - lastFrame < nonClickablePeriod || !selected.isDescendantOf(selectingGroup))
			return;
		lastFrame = frame;
		if (selected instanceof MaOption)
			screen.actionHitOption((MaOption) selected);
		else
			screen.execute(selected, ((MaInImage) selected).click, screen.getInterfaceTime());
	}

	/**
	 * Selects the button closest in direction (dx,dy) (stage y up) from the selected one, or the
	 * first button when none of selectingGroup is selected.
	 */
	public void selectClosest(long frame, int dx, int dy) {
		buttons.clear();
		collect(selectingGroup);
		if (!buttons.contains(selected, true))
			selected = null;
		MaImage best = null;
		if (selected == null) {
			if (buttons.size > 0) best = buttons.first();
		} else {
			center(selected, from);
			float min = Float.MAX_VALUE;
			for (int i = 0; i < buttons.size; i++) {
				MaImage b = buttons.get(i);
				center(b, to).sub(from);
				float along = to.x * dx + to.y * dy;
				// Buttons off the line of movement count double.
				float d = along + 2 * Math.abs(to.x * dy - to.y * dx);
				if (b != selected && along > 0 && d < min) {
					min = d;
					best = b;
				}
			}
		}
		if (best == null) return;
		lastFrame = frame;
		if (selected != null) screen.execute(selected, "deselect", 0);
		selected = best;
		screen.execute(selected, "select", 0);
	}

	Vector2 center(Actor a, Vector2 v) {
		return a.localToStageCoordinates(v.set(a.getWidth() / 2, a.getHeight() / 2));
	}

	/** Visible touchable buttons (MaInImage with a click, or MaOption), nested groups included. */
	void collect(Group g) {
		for (int i = 0; i < g.getChildren().size; i++) {
			Actor a = g.getChildren().get(i);
			if (a instanceof Group)
				collect((Group) a);
			else if (a.isVisible() && a.getTouchable() == Touchable.enabled
					&& (a instanceof MaOption || screen.isButton(a)))
				buttons.add((MaImage) a);
		}
	}
}
