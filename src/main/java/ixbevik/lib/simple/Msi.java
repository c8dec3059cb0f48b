package ixbevik.lib.simple;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

/** A simple screen: frame counter, stage and the last touch point in stage coordinates. */
public class Msi {
	public long frame;
	public Stage stage;
	public Vector2 touch = new Vector2();
	public boolean wasTouched;
}
