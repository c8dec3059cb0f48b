package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A modal question on the stage root: a dimmed screen, a "dialog" panel with the question and
 * "button" buttons whose clicks are "yes" and "no", or only "ok". The screen executes the click
 * and passes it to react.
 */
public class MaAskDialog {
	public String asked = "";
	public int askValue;
	Group dialog;

	/** parent is the screen that asks (an MaScreen). */
	public void askQuestion(MaAskDialogInterface parent, String question, String tag, int value, boolean onlyOk) {
		MaScreen s = (MaScreen) parent;
		close();
		asked = tag;
		askValue = value;
		dialog = new Group();
		s.stage.addActor(dialog);
		// The dimmed screen takes the touches aimed at what lies below.
		MaImage dim = s.addElement(dialog, new MaImage(), "dialog", 0, 0, true);
		dim.setBounds(-MaApp.width, -MaApp.height, 3 * MaApp.width, 3 * MaApp.height);
		dim.setColor(0, 0, 0, 0.6f);
		s.addElement(dialog, new MaImage(), "dialog", 60, 440, true).setSize(680, 420);
		text(s, question, 100, 640, 600, 180, 0.8f);
		if (onlyOk)
			button(s, "ok", "OK", 280);
		else {
			button(s, "yes", "Yes", 130);
			button(s, "no", "No", 430);
		}
	}

	void button(MaScreen s, String click, String word, float x) {
		MaInImage b = (MaInImage) s.addElement(dialog, new MaInImage(), "button", x, 480, true);
		b.setSize(240, 100);
		b.click = click;
		text(s, s.gl(word), x, 480, 240, 100, 1);
	}

	void text(MaScreen s, String t, float x, float y, float w, float h, float scale) {
		s.addText(dialog, new MaText(t, s.font), x, y, w, h, scale, scale, 1, false).label.setWrap(true);
	}

	public void close() {
		if (dialog != null) dialog.remove();
		dialog = null;
		asked = "";
	}

	/** Closes on the dialog's own buttons: "yes" and "ok" answer yes, "no" answers no. */
	public void react(MaAskDialogInterface parent, String action) {
		if (dialog == null) return;
		// The parent reads asked and askValue, so it is told before close() clears them.
		if (action.equals("yes") || action.equals("ok")) {
			parent.askDialogYes();
			close();
		} else if (action.equals("no")) {
			parent.askDialogNo();
			close();
		}
	}
}
