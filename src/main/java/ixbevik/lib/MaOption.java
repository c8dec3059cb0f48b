package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * One row of an options screen, touched as an image. A Switch cycles through its labels and
 * stores pos != 0 as the boolean pref `name` in MaApp.prefix+"pref"; text shows labels[pos].
 */
public class MaOption extends MaImage {
	public MaFieldType optiontype;
	public String name;
	public int pos;
	public String[] labels;
	public MaText text;

	/** A Switch starts from its stored pref (def when missing), a Button from labels[0]. */
	public MaOption(MaFieldType optiontype, String name, boolean def, String[] labels, MaText text) {
		this.optiontype = optiontype;
		this.name = name;
		this.labels = labels;
		this.text = text;
		if (optiontype == MaFieldType.Switch)
			pos = Gdx.app.getPreferences(MaApp.prefix + "pref").getBoolean(name, def) ? 1 : 0;
		text.setText(labels[pos]);
	}

	public void update(int pos) {
		this.pos = pos % labels.length;
		text.setText(labels[this.pos]);
		Preferences p = Gdx.app.getPreferences(MaApp.prefix + "pref");
		p.putBoolean(name, this.pos != 0);
		p.flush();
	}
}
