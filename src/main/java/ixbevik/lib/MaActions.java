package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/** Instant actions: each does its job once, when reached (e.g. in Actions.sequence). */
public class MaActions {
	public static Action playSound(String s, float v) {
		return Actions.run(new Runnable() {
			public void run() {
				MaApp.playSound(s, v);
			}
		});
	}

	/** Sets the region of the image the action runs on. */
	public static Action swapRegion(TextureRegion r) {
		return new Action() {
			@Override
			public boolean act(float delta) {
				((MaImage) actor).region = r;
				return true;
			}
		};
	}

	public static Action changeType(MaImage im, int type) {
		return Actions.run(new Runnable() {
			public void run() {
				im.type = type;
			}
		});
	}

	public static Action setBodyActive(boolean b, MaPhysImage im) {
		return Actions.run(new Runnable() {
			public void run() {
				if (im.body != null) im.body.setActive(b);
			}
		});
	}

	/** Destroys the body outside the physics step. */
	public static Action removeBody(MaPhysImage im) {
		return Actions.run(new Runnable() {
			public void run() {
				if (im.body != null) MaPhys.destroyBody(im.body);
				im.body = null;
			}
		});
	}
}
