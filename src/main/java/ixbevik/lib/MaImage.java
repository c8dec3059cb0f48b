package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;

/**
 * An actor that draws region (the shared atlas object, never a copy) with its colour, origin,
 * scale, rotation and the fx/fy flips. type is a kind the game defines.
 */
public class MaImage extends Actor implements Pool.Poolable {
	public TextureRegion region;
	public int type;
	public boolean fx, fy;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (region == null) return;
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		float x = getX(), ox = getOriginX(), w = getWidth(), y = getY(), oy = getOriginY(), h = getHeight();
		// A flip draws the box from its far edge with a negative size, mirrored about the same origin.
		if (fx) {
			x += w;
			ox -= w;
			w = -w;
		}
		if (fy) {
			y += h;
			oy -= h;
			h = -h;
		}
		batch.draw(region, x, y, ox, oy, w, h, getScaleX(), getScaleY(), getRotation());
	}

	/** A negative width means flipped horizontally: fx is set and the width kept positive. */
	@Override
	public void setWidth(float w) {
		if (w < 0) fx = true;
		super.setWidth(Math.abs(w));
	}

	@Override
	public void setHeight(float h) {
		if (h < 0) fy = true;
		super.setHeight(Math.abs(h));
	}

	/** Back to a plain image: off the stage, no actions, white, unscaled, unrotated, unflipped. */
	@Override
	public void reset() {
		remove();
		clearActions();
		setColor(1, 1, 1, 1);
		setScale(1);
		setRotation(0);
		setVisible(true);
		setTouchable(Touchable.enabled);
		fx = false;
		fy = false;
	}

	public void setOriginCenter() {
		setOrigin(getWidth() / 2, getHeight() / 2);
	}

	public void posToXCenter() {
		setX((MaApp.width - getWidth()) / 2);
	}

	public void posToYCenter() {
		setY((MaApp.height - getHeight()) / 2);
	}

	public float dst(MaImage o) {
		return Vector2.dst(getX(), getY(), o.getX(), o.getY());
	}

	public float dstc(MaImage o) {
		return o.dstc(getCenterX(), getCenterY());
	}

	public float dstc(float x, float y) {
		return Vector2.dst(getCenterX(), getCenterY(), x, y);
	}

	public float dstcx(MaImage o) {
		return Math.abs(getCenterX() - o.getCenterX());
	}

	public float dstcy(MaImage o) {
		return Math.abs(getCenterY() - o.getCenterY());
	}

	public float getRealWidth() {
		return getWidth() * getScaleX();
	}

	public float getRealHeight() {
		return getHeight() * getScaleY();
	}

	public float getCenterX() {
		return getX() + getRealWidth() / 2;
	}

	float getCenterY() {
		return getY() + getRealHeight() / 2;
	}
}
