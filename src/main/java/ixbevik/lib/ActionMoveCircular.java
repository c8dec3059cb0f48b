package ixbevik.lib;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** Moves the actor `turns` times round an ellipse centred (x, y), starting at its right end. */
public class ActionMoveCircular extends TemporalAction {
	float x, y, rx, ry, angle;

	public static ActionMoveCircular actionEllipse(float x, float y, float rx, float ry, float turns, boolean cw, float duration) {
		ActionMoveCircular a = Actions.action(ActionMoveCircular.class);
		a.x = x;
		a.y = y;
		a.rx = rx;
		a.ry = ry;
		a.angle = turns * MathUtils.PI2 * (cw ? -1 : 1);
		a.setDuration(duration);
		return a;
	}

	@Override
	protected void update(float percent) {
		float a = angle * percent;
		actor.setPosition(x + rx * MathUtils.cos(a), y + ry * MathUtils.sin(a));
	}
}
