package ixbevik.brik;

import ixbevik.lib.MaImage;

/** Box2D body user data: a collision tag (brick/ghost type, 5 ball, 10 paddle, 12 bonus, 1-4 and 11 walls, 14/15 white lines) and its owner. */
public class BBData {
	public int type;
	public MaImage object;

	public BBData(int type, MaImage object){
		this.type = type;
		this.object = object;
	}
}
