/*
 * An image backed by a rectangular physics body with no gravity. Each frame, update records its
 * position in a ring buffer and, once trails exist, places six trailing images on earlier
 * positions the same way the ball does. rebuildBody replaces the body at a new scale.
 */
package ixbevik.brik;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;

public class BBonus extends MaPhysImage {
	char letter;
	static final int maxOld = 200;
	public MaImage[] trails = new MaImage[6];
	@Override
	public void reset() {
		super.reset();
		for (int i = 0; i < 6; i++) {
			trails[i] = null;
		}
		poz = 0;
		oldX = new float[maxOld];
		oldY = new float[maxOld];
		sX = 1;
		sY = 1;
		used = false;
	}
	
	int poz=0;
	float[] oldX=new float[maxOld];
	float[] oldY=new float[maxOld];
	float sX=1, sY=1;
	boolean used=false;

	public void update(boolean rescaled, long frame) {//rescaled-world scale change
		oldX[poz]=getX();
		oldY[poz]=getY();
		poz++;
		poz=poz%maxOld;
		int i;
		// Only the first trail is checked, so all six must be set together.
		if(trails[0]!=null){
			if(rescaled)
			for(i=0; i<6; i++){
				trails[i].setWidth(this.getWidth()*(0.8f-i/10f));
				trails[i].setHeight(this.getWidth()*(0.8f-i/10f));
				trails[i].getColor().a=0.8f-i/10f;
			}
			for(i=0; i<6; i++){
				// Trail i shows the position from i × 5 + 1 frames back, wrapping below index 0.
				int oldPoz=poz-i*5-1;
				if(oldPoz<0) oldPoz+=maxOld;
				trails[i].setX(oldX[oldPoz]+this.getWidth()/2-trails[i].getWidth()/2);
				trails[i].setY(oldY[oldPoz]+this.getHeight()/2-trails[i].getHeight()/2);
			}
		}
	}
	
	@Override
	public void rebuildBody(float scale) {
		if (body != null) {
			MaPhys.destroyBody(body);
		}
		sX = scale;
		sY = scale;
		setScale(sX);
		setScale(sY);
		float x = this.getX() + this.getWidth() * scale / 2f;
		float y = this.getY() + this.getHeight() * scale / 2f;
		body = MaPhysScreen.phys.addRectangle(x, y, this.getWidth() * scale / 2f, this.getHeight() * scale / 2f, 1f*scale);
		MaPhysScreen.phys.setFriction(body, 1);
		body.setGravityScale(0f);
		// Code 12 marks a body as a bonus; balls use 5.
		body.setUserData(new BBData(12, this));
	}
	

}
