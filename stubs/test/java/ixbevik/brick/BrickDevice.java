/*
 * Stand-in for the device under Robolectric: its GPU (GL20/GL10 proxies that do nothing and hand
 * out ids), the check for OpenGL ES 2.0 (a shadow answering true), the GL thread (frames driven
 * from the test, each 1/60 s of Robolectric's clock), the touch screen and the back key, and a
 * media player that accepts the asset files. Tests extend this class and call start() first.
 */
package ixbevik.brick;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaScreen;
import ixbevik.lib.MaText;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = BrickDevice.ShadowGraphics.class, qualifiers = "w800dp-h1280dp")
public abstract class BrickDevice {
	public Brick brick;
	public AndroidGraphics graphics;
	public final GL20 gl20 = gl(GL20.class);
	public final GL10 gl10 = gl(GL10.class);
	long clock0, frames;

	@Implements(AndroidGraphics.class)
	public static class ShadowGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	static <T> T gl(Class<T> type) {
		int[] ids = { 0 };
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			String n = m.getName();
			Class<?> r = m.getReturnType();
			if ((n.startsWith("glGen") || n.startsWith("glCreate")) && r == int.class) return ++ids[0];
			if (n.startsWith("glGen")) for (int i = 0; i < (int) a[0]; i++) ((IntBuffer) a[1]).put(i, ++ids[0]);
			if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
				int q = (int) a[1];
				((IntBuffer) a[2]).put(0, q == GL20.GL_COMPILE_STATUS || q == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			if (n.equals("glGetIntegerv")) {
				int q = (int) a[0];
				((IntBuffer) a[1]).put(0, q == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : q == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || q == GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS || q == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 0);
			}
			if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
			if (r == String.class) return n.equals("glGetString") ? "OpenGL ES 2.0" : "";
			return r == int.class ? 0 : r == boolean.class ? false : r == float.class ? 0f : null;
		}));
	}

	/** Starts Brick and runs the GL thread's start: create() and resize() to the display's size. */
	public Brick start() {
		return start(() -> {});
	}

	/** As start(), with beforeGame run between Brick's onCreate and the game's create(). */
	public Brick start(Runnable beforeGame) {
		// An hour long: the shadow's queued playback events multiply with each loop of a looping track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		brick = Robolectric.buildActivity(Brick.class).setup().get();
		beforeGame.run();
		graphics = (AndroidGraphics) brick.getGraphics();
		graphics.setGL20(gl20);
		DisplayMetrics dm = new DisplayMetrics();
		brick.getWindowManager().getDefaultDisplay().getMetrics(dm);
		graphics.onSurfaceChanged(gl10, dm.widthPixels, dm.heightPixels);
		clock0 = SystemClock.uptimeMillis();
		return brick;
	}

	/** Runs n frames, each after 1/60 s of the clock (in whole ms: 16 or 17) and the UI thread's due work. */
	public void frame(int n) {
		for (int i = 0; i < n; i++) {
			frames++;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, clock0 + frames * 50 / 3 - SystemClock.uptimeMillis())));
			graphics.onDrawFrame(gl10);
		}
	}

	public MaScreen screen() {
		return brick.app.screen;
	}

	/** Sends one touch event (MotionEvent.ACTION_DOWN/MOVE/UP) at stage point x, y. */
	public void pointer(int action, float x, float y) {
		Vector2 p = screen().stage.stageToScreenCoordinates(new Vector2(x, y));
		long t = SystemClock.uptimeMillis();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
	}

	/** A tap at stage point x, y: down, 3 frames, up, 1 frame. */
	public void touch(float x, float y) {
		pointer(MotionEvent.ACTION_DOWN, x, y);
		frame(3);
		pointer(MotionEvent.ACTION_UP, x, y);
		frame(1);
	}

	/** Touches down at stage point (x1, y1), moves to (x2, y2) in 20 steps a frame apart, runs 1 frame; still held. */
	public void slide(float x1, float y1, float x2, float y2) {
		pointer(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++) {
			frame(1);
			pointer(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		}
		frame(1);
	}

	public void back() {
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame(3);
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame(1);
	}

	/** The round, then each visible text, option, button and image on the stage, at its centre in stage units. */
	public String show() {
		StringBuilder b = new StringBuilder("round " + screen().round + "\n");
		list(screen().stage.getRoot(), b);
		return b.toString();
	}

	void list(Group g, StringBuilder b) {
		for (Actor a : g.getChildren()) {
			if (!a.isVisible()) continue;
			Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			String at = Math.round(c.x) + " " + Math.round(c.y);
			if (a instanceof MaInImage && !((MaInImage) a).click.isEmpty()) {
				b.append("  button ").append(((MaInImage) a).click).append(" at ").append(at).append('\n');
			} else if (a instanceof MaText) {
				String title = a instanceof MaInText && !((MaInText) a).title.isEmpty() ? ((MaInText) a).title + " " : "";
				b.append("  text ").append(title).append('"').append(((MaText) a).label.getText()).append("\" at ").append(at).append('\n');
			} else if (a instanceof MaOption) {
				MaOption o = (MaOption) a;
				b.append("  option ").append(o.name).append(" \"").append(o.text.label.getText()).append("\" at ").append(at).append('\n');
			} else if (a instanceof MaImage && a.getColor().a > 0) {
				TextureRegion r = ((MaImage) a).region;
				b.append("  image ").append(r instanceof AtlasRegion ? ((AtlasRegion) r).name : a.getName()).append(" at ").append(at).append('\n');
			} else if (a instanceof Group) {
				list((Group) a, b);
			}
		}
	}
}
