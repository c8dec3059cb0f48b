package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

/** A group holding one label, so the text can be moved, faded and scaled as a whole. */
public class MaText extends Group {
	public MaTextLabel label;

	public MaText(String s, Color c, BitmapFont f) {
		label = new MaTextLabel(s, new LabelStyle(f, c));
		addActor(label);
	}

	public MaText(String s, BitmapFont f) {
		this(s, Color.WHITE, f);
	}

	public void setText(String s) {
		label.setText(s);
	}
}
