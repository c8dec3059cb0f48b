package ixbevik.brik;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;

/**
 * Ghost with linked segments. Algorithm 2 keeps them on the head (bubble with its contents);
 * any other makes a snake whose segments trail each other 30 apart. Segment bodies share the
 * head's BBData, so a hit on them is a hit on the head.
 */
public class BGhostAlgorithmic extends BGhost {
	public int length, algorithm;
	public Array<MaPhysImage> linked = new Array<MaPhysImage>();

	public void link(MaPhysImage im) {
		im.setSize(getWidth(), getHeight());
		im.body = MaPhys.addCircle(im.getX() + getWidth() / 2, im.getY() + getHeight() / 2, getWidth() / 2, 1);
		im.body.setType(BodyDef.BodyType.KinematicBody);
		im.body.setUserData(body.getUserData());
		im.setVisible(false);
		linked.add(im);
	}

	@Override
	public void update(long frame, BNewGame game) {
		super.update(frame, game);
		MaImage prev = this;
		for (int i = 0; i < linked.size; i++) {
			MaPhysImage s = linked.get(i);
			s.setVisible(isVisible());
			v.set(prev.getX() - s.getX(), prev.getY() - s.getY());
			if (algorithm == 2 || !s.isVisible())
				v.setZero();
			else if (v.len() > 30)
				v.setLength(30);
			s.setPosition(prev.getX() - v.x, prev.getY() - v.y);
			prev = s;
		}
	}

	@Override
	public void takeLife(long frame, int silver, boolean easyMode) {
		super.takeLife(frame, silver, easyMode);
		if (lives < 0) {
			for (MaPhysImage s : linked)
				removeForGood(s);
			linked.clear();
		}
	}
}
