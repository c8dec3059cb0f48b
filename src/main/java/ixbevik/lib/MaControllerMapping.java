package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

/**
 * The key codes that press each button of one controller type. Fire TV and Android TV remotes
 * both send plain d-pad, select and back key events, so they share these codes.
 */
public class MaControllerMapping {
	int[][] codes = new int[MaControllerKey.values().length][];

	public MaControllerMapping(MaControllerType type) {
		set(MaControllerKey.A, Keys.DPAD_CENTER, Keys.ENTER, Keys.BUTTON_A);
		set(MaControllerKey.B, Keys.BUTTON_B);
		set(MaControllerKey.Back, Keys.BACK, Keys.ESCAPE);
		set(MaControllerKey.Left, Keys.DPAD_LEFT);
		set(MaControllerKey.Right, Keys.DPAD_RIGHT);
		set(MaControllerKey.Up, Keys.DPAD_UP);
		set(MaControllerKey.Down, Keys.DPAD_DOWN);
	}

	void set(MaControllerKey k, int... c) {
		codes[k.ordinal()] = c;
	}

	public boolean isPressed(MaControllerKey k) {
		int[] c = codes[k.ordinal()];
		if (c != null)
			for (int i = 0; i < c.length; i++)
				if (Gdx.input.isKeyPressed(c[i])) return true;
		return false;
	}

	/** Name of the first physical key of a button, e.g. "BACK". */
	public String getButtonName(MaControllerKey k) {
		return Keys.toString(codes[k.ordinal()][0]).toUpperCase();
	}
}
