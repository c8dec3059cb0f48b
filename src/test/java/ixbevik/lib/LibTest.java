/*
 * Tests library helpers outside any game screen by driving BrickDevice directly. Gestures are fed
 * to MaGestures by hand through an Msi whose frame count and touch point follow each pointer
 * event. A proxy Batch records the vertices that MaTextLabel draws so the shadow and text can be
 * compared, and MaAnims is checked by counting actions and stepping actors.
 */
package ixbevik.lib;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.FloatArray;

import ixbevik.brick.BrickDevice;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.MaGestureType;
import ixbevik.lib.simple.MaGestures;
import ixbevik.lib.simple.Msi;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** The library classes no game screen uses: MaGestures, MaAnims, MaTextLabel's shadow. */
public class LibTest extends BrickDevice {
	Msi m = new Msi();
	MaGestures ges = new MaGestures();

	/**
	 * Reads the gesture after the move and before the release; if none was reported by then, it
	 * reads again after the release.
	 */
	MaGestureType drag(float x, float y, float dx, float dy) {
		step(MotionEvent.ACTION_DOWN, x, y);
		if (dx != 0 || dy != 0) step(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		MaGestureType t = ges.get();
		step(MotionEvent.ACTION_UP, x + dx, y + dy);
		return t != MaGestureType.None ? t : ges.get();
	}

	/**
	 * Sends the pointer to the device and advances a frame, then mirrors the event into m and
	 * passes m to the gestures.
	 */
	void step(int action, float x, float y) {
		pointer(action, x, y);
		frame(1);
		m.frame++;
		m.touch.set(x, y);
		ges.touch(m);
	}

	@Test
	public void gesturesAndShadow() {
		start();
		m.stage = screen().stage;
		// No move gives None, a 10 pixel move gives Tap, and a second read gives None. Moves of
		// 100 to 150 mostly along one axis give swipes, while 400 up or 100 diagonally give None.
		assertEquals(MaGestureType.None, drag(100, 500, 0, 0));
		assertEquals(MaGestureType.Tap, drag(100, 500, 10, 0));
		assertEquals(MaGestureType.None, ges.get());
		assertEquals(MaGestureType.SwipeUp, drag(100, 500, 0, 150));
		assertEquals(MaGestureType.SwipeDown, drag(100, 500, 20, -150));
		assertEquals(MaGestureType.SwipeLeft, drag(150, 500, -100, 0));
		assertEquals(MaGestureType.SwipeRight, drag(50, 500, 100, 10));
		assertEquals(MaGestureType.None, drag(100, 300, 0, 400));
		assertEquals(MaGestureType.None, drag(100, 300, 100, 100));

		BitmapFont f = screen().font;
		MaTextLabel l = new MaTextLabel("AB", new LabelStyle(f, Color.WHITE));
		l.setPosition(100, 200);
		l.setColor(Color.YELLOW);
		l.shadow = new Color(0, 0, 0, 0.5f);
		FloatArray drawn = new FloatArray();
		// For each draw(texture, vertices, offset, count) call it keeps vertices[1] and
		// vertices[2], the first vertex's y and packed colour; other methods return 0, false or
		// null.
		Batch b = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] { Batch.class }, (p, mt, a) -> {
			if (mt.getName().equals("draw") && a.length == 4 && a[1] instanceof float[]) drawn.addAll(((float[]) a[1])[1], ((float[]) a[1])[2]);
			return mt.getReturnType() == float.class ? 0f : mt.getReturnType() == boolean.class ? false : null;
		});
		l.draw(b, 1);
		assertEquals(4, drawn.size);
		// The shadow's y is 5 below the text's, the shadow colour comes first and yellow second,
		// and the label's colour and y are unchanged after the draw.
		assertEquals(drawn.get(2) - 5, drawn.get(0), 0.01f);
		assertEquals(l.shadow.toFloatBits(), drawn.get(1), 0);
		assertEquals(Color.YELLOW.toFloatBits(), drawn.get(3), 0);
		assertEquals(Color.YELLOW, l.getColor());
		assertEquals(200, l.getY(), 0);
	}

	static void act(Actor a, int frames) {
		for (int i = 0; i < frames; i++) a.act(1);
	}

	@Test
	public void anims() {
		// Number of actions once() adds for each MaAnims value, in declaration order.
		int[] counts = { 0, 1, 1, 1, 1, 0, 3, 2, 1, 1, 2, 1, 3 };
		for (MaAnims t : MaAnims.values()) {
			Actor a = new Actor();
			t.once(a);
			assertEquals(t.name(), counts[t.ordinal()], a.getActions().size);
		}
		Group g = new Group();
		Actor a = new Actor();
		g.addActor(a);
		// FadeOut with delay 10: alpha stays 1 for 10 frames and reaches 0 after 32 more, and the
		// actor leaves its parent on the next frame.
		MaAnims.FadeOut.remove(a, 10);
		act(a, 10);
		assertEquals(1, a.getColor().a, 0);
		act(a, 32);
		assertEquals(0, a.getColor().a, 0);
		assertSame(g, a.getParent());
		act(a, 1);
		assertNull(a.getParent());
		// Blink repeated three times lasts 192 frames, while forever still has its action after
		// 1000.
		MaAnims.Blink.repeat(a, 3);
		act(a, 191);
		assertEquals(1, a.getActions().size);
		act(a, 1);
		assertEquals(0, a.getActions().size);
		MaAnims.Blink.forever(a);
		act(a, 1000);
		assertEquals(1, a.getActions().size);
		a.clearActions();
		a.setX(200);
		MaAnims.speed(2);
		// SwipeLeft is queued while speed is 2, and restore sets speed back to 1; after 20 frames
		// x has moved from 200 to 100.
		MaAnims.SwipeLeft.delayed(a, 4, false);
		MaAnims.restore();
		act(a, 20);
		assertEquals(100, a.getX(), 0);
		assertEquals(1, MaAnims.speed, 0);
		a.getColor().a = 0;
		// Finish on top of FadeIn ends it at once: alpha is 1 and no action remains.
		MaAnims.FadeIn.once(a);
		MaAnims.Finish.once(a);
		assertEquals(1, a.getColor().a, 0);
		assertEquals(0, a.getActions().size);
	}
}
