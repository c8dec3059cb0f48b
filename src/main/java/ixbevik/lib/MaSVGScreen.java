package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import ixbevik.svg.MaSVGClean;
import java.util.HashMap;

/**
 * Reads an interface SVG into a group: images become MaInImage (buttons when they have an
 * onclick), texts MaInText; elements titled "_..." go to the screen's specialElements.
 */
public class MaSVGScreen extends MaSVGClean {
	MaScreen screen;
	Group group;

	public MaSVGScreen(MaScreen s, Group g){
		screen = s;
		group = g;
	}

	@Override
	public void newImage(float x, float y, float w, float h, float r, HashMap<String, String> attrs){
		MaInImage im = (MaInImage) screen.addElement(group, new MaInImage(), attrs.get("name"), x, y, false);
		im.setSize(w, h);
		im.setOrigin(Align.center);
		im.setRotation(r);
		im.title = getAttribute(attrs, "title", "");
		im.click = getAttribute(attrs, "onclick", "");
		im.focusin = getAttribute(attrs, "onfocusin", "");
		// value = the digits the title ends with ("_left3" -> 3)
		int i = im.title.length();
		while (i > 0 && Character.isDigit(im.title.charAt(i - 1))) i--;
		im.value = getInt(im.title.substring(i));
		if (!im.click.equals("")) im.setTouchable(Touchable.enabled);
		special(im.title, im);
	}

	/** (x,y) is the anchor on the baseline; the font is scaled so its line height is h. */
	@Override
	public void newText(float x, float y, float w, float h, float r, Color c, HashMap<String, String> attrs){
		MaInText t = new MaInText(screen.gl(getAttribute(attrs, "text", "")), screen.font);
		t.title = getAttribute(attrs, "title", "");
		float s = h / screen.font.getLineHeight();
		String anchor = getAttribute(attrs, "text-anchor", "start");
		int align = Align.left;
		if (anchor.equals("middle")){
			align = Align.center;
			x -= w / 2;
		} else if (anchor.equals("end")){
			align = Align.right;
			x -= w;
		}
		// A bottom-aligned label puts its baseline one (negative) descent above its bottom.
		screen.addText(group, t, x, y + screen.font.getDescent() * s, w, h, s, s, align | Align.bottom, false);
		t.label.setColor(c);
		t.setRotation(r);
		special(t.title, t);
	}

	// Interface screens are made of images and texts only.
	@Override
	public void newRect(float x, float y, float w, float h, float r, HashMap<String, String> attrs){
	}

	@Override
	public void newPath(Array<Vector2> p, HashMap<String, String> attrs){
	}

	void special(String title, Actor a){
		if (title.startsWith("_")) screen.specialElements.put(title, a);
	}
}
