package ixbevik.svg;

import java.util.HashMap;

import ixbevik.lib.MaHelper;

/** An SVG reader (cached) with helpers for the callbacks' attribute maps. */
public abstract class MaSVGClean extends SoveryCached {
	public String getAttribute(HashMap<String, String> attrs, String key, String def) {
		String v = attrs.get(key);
		return v == null ? def : v;
	}

	/** The title or id of the enclosing <g>, "" if none. */
	public String getNameByGroup(HashMap<String, String> attrs) {
		return getAttribute(attrs, "group", "");
	}

	public int getInt(String s) {
		return MaHelper.getInt(s);
	}
}
