package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import java.util.HashMap;

/**
 * Walks an SVG in document order and reports images, texts and rects in stage
 * coordinates (y up, from the bottom of an svg `height` high). Rotation is rotate(deg cx cy)
 * about the element centre, reported as -deg. attrs holds the XML attributes, plus "name" (the
 * name attribute or the href's file name without folder and extension), "title" from a <title>
 * child, "group" (title or id of the nearest such <g>) and, for texts, "text".
 */
public abstract class Sovery {
	float height;

	public abstract void newImage(float x, float y, float w, float h, float r, HashMap<String, String> attrs);

	public abstract void newText(float x, float y, float w, float h, float r, Color c, HashMap<String, String> attrs);

	public abstract void newRect(float x, float y, float w, float h, float r, HashMap<String, String> attrs);

	public abstract void newPath(Array<Vector2> p, HashMap<String, String> attrs);

	/** Called after the last element. */
	public void onFinish() {
	}

	public void load(String filename) {
		load(Gdx.files.internal(filename));
	}

	public void load(FileHandle f) {
		loadFromElement(new XmlReader().parse(f));
	}

	/** Walks an already parsed <svg> root. */
	public void loadFromElement(XmlReader.Element e) {
		height = getFloat(e.getAttribute("height", "1280"));
		walk(e, "");
		onFinish();
	}

	void walk(XmlReader.Element e, String group) {
		for (int i = 0; i < e.getChildCount(); i++) {
			XmlReader.Element c = e.getChild(i);
			String n = c.getName();
			if (n.equals("g")) {
				walk(c, c.getAttribute("title", c.getAttribute("id", group)));
				continue;
			}
			HashMap<String, String> a = new HashMap<String, String>();
			if (c.getAttributes() != null)
				for (ObjectMap.Entry<String, String> at : c.getAttributes()) a.put(at.key, at.value);
			if (!group.equals("")) a.put("group", group);
			XmlReader.Element t = c.getChildByName("title");
			if (t != null && t.getText() != null) a.put("title", t.getText());
			float x = getFloat(c.getAttribute("x", "0")), y = getFloat(c.getAttribute("y", "0"));
			float w = getFloat(c.getAttribute("width", "0")), h = getFloat(c.getAttribute("height", "0"));
			float r = -rotation(c.getAttribute("transform", ""));
			if (n.equals("image")) {
				String href = c.getAttribute("xlink:href", c.getAttribute("href", ""));
				href = href.substring(href.lastIndexOf('/') + 1);
				if (href.lastIndexOf('.') > 0) href = href.substring(0, href.lastIndexOf('.'));
				a.put("name", c.getAttribute("name", href));
				newImage(x, height - y - h, w, h, r, a);
			} else if (n.equals("rect")) {
				newRect(x, height - y - h, w, h, r, a);
			} else if (n.equals("text")) {
				a.put("text", c.getText() == null ? "" : c.getText());
				String fill = c.getAttribute("fill", "#ffffff");
				newText(x, height - y, w, getFloat(c.getAttribute("font-size", "30")), r,
					fill.startsWith("#") ? Color.valueOf(fill) : new Color(Color.WHITE), a);
			}
		}
	}

	/** The angle of "rotate(deg ...)", 0 for anything else. */
	float rotation(String t) {
		if (!t.trim().startsWith("rotate(")) return 0;
		return getFloat(t.substring(t.indexOf('(') + 1).split("[ ,)]")[0]);
	}

	/** The number s starts with ("12.5", "800px"), 0 if none. */
	public float getFloat(String s) {
		try {
			return Float.parseFloat(s.trim().replaceAll("[^0-9.]+$", ""));
		} catch (Exception e) {
			return 0;
		}
	}
}
