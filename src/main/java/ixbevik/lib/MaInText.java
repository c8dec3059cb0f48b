package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/** A text read from an interface SVG. */
public class MaInText extends MaText {
	public String title = "";

	public MaInText(String s, BitmapFont f) {
		super(s, f);
	}
}
