package ixbevik.lib;

import com.badlogic.gdx.Preferences;

/** Game state that is saved to and restored from Preferences. */
public abstract class MaState {
	public abstract void load(Preferences p);

	public abstract void save(Preferences p);

	public abstract void clear();
}
