package ixbevik.brik;

import ixbevik.lib.MaImage;

/** A wall or border image: rests at (x, y) and alpha, shakes by animX/animY and flashes by animAlpha. */
public class BWall {
	public float x, y, alpha, animX, animY, animAlpha;
	public MaImage image;

	public BWall(float x, float y, float alpha, MaImage image){
		this.x = x;
		this.y = y;
		this.alpha = alpha;
		this.image = image;
	}

	public void update(){
		image.setPosition(x + animX, y + animY);
		animX *= -0.8f;
		animY *= -0.8f;
		// The alpha is only written while flashing; other code drives it otherwise (barrier).
		if (animAlpha > 0) {
			animAlpha = Math.max(0, animAlpha - 0.05f);
			image.getColor().a = Math.min(1, alpha + animAlpha);
		}
	}
}
