package ixbevik.lib;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Runs the current MaScreen: one update(frame, dropped) and one render() per rendered frame.
 * Subclasses create the screen in create() and hand it to setScreen.
 */
public abstract class MaApp implements ApplicationListener {
	// Also written on Android's UI thread (focus changes).
	public static volatile boolean isSoundOn = true;
	public static MaSystem system;
	public static MaSystem subsystem;
	public static boolean premium;
	public static float width;
	public static float height;
	public static float px;
	public static float py;
	public static int realwi;
	public static int lastFpsCount;
	public static String prefix;
	static ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();

	public MaPlatform platform;
	public MaScreen screen;
	public long frame;

	public MaApp(MaPlatform p){
		platform = p;
	}

	public void setScreen(MaScreen s){
		screen = s;
		s.loadState();
	}

	public void render(){
		if (screen == null) return;
		if (frame == 0) order("init");
		lastFpsCount = Gdx.graphics.getFramesPerSecond();
		// Extra 60 Hz frames missed since the last one.
		int dropped = MathUtils.clamp(Math.round(Gdx.graphics.getDeltaTime() * 60) - 1, 0, 4);
		screen.update(frame++, dropped);
		screen.render();
	}

	public void resize(int w, int h){
		// The camera is not re-centred, so a screen's own camera offset stays.
		if (screen != null) screen.stage.getViewport().update(w, h);
	}

	public void pause(){
		if (screen != null){
			screen.pause();
			screen.saveState();
		}
	}

	public void resume(){
		if (screen != null) screen.partialResume();
	}

	public void dispose(){
		// The sound cache is static, so it must not outlive the audio it was made with.
		for (Sound s : sounds.values()) s.dispose();
		sounds.clear();
		if (screen != null){
			screen.stage.dispose();
			screen.manager.dispose();
			screen.spriteBatch.dispose();
		}
		if (MaPhys.world != null){
			MaPhys.world.dispose();
			MaPhys.world = null;
		}
	}

	public static void playSound(String s){
		playSound(s, 1);
	}

	public static void playSound(String s, float vol){
		if (!isSoundOn) return;
		Sound sound = sounds.get(s);
		if (sound == null){
			sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + s));
			sounds.put(s, sound);
		}
		sound.play(vol);
	}

	public static int rand(int a, int b){
		return MaHelper.rand(a, b);
	}

	public static long getUnixtime(){
		return MaHelper.getUnixtime();
	}

	public static String getMarketUrlStart(){
		if (system == MaSystem.Amazon) return "amzn://apps/android?p=";
		return "market://details?id=";
	}

	public static String getMarketUrlIxbevik(){
		if (system == MaSystem.Amazon) return "amzn://apps/android?s=ixbevik";
		return "market://search?q=pub:ixbevik";
	}

	public static String getMarketUrlSelf(){
		return getMarketUrlStart() + "ixbevik.brick";
	}

	/** Reads key with the type of def (Integer, Float, Boolean, Long, Character, else String). */
	public static Object loadValue(Preferences p, String key, Object def){
		if (def instanceof Integer) return p.getInteger(key, (Integer) def);
		if (def instanceof Float) return p.getFloat(key, (Float) def);
		if (def instanceof Boolean) return p.getBoolean(key, (Boolean) def);
		if (def instanceof Long) return p.getLong(key, (Long) def);
		if (def instanceof Character){
			String s = p.getString(key, "");
			return s.length() > 0 ? s.charAt(0) : def;
		}
		return p.contains(key) ? p.getString(key) : def;
	}

	/** The only type tag is "String[]": key holds the length (-1 for null), key.i the items. */
	public static Object loadValue(String type, Preferences p, String key, Object def){
		if (!p.contains(key)) return def;
		int n = p.getInteger(key);
		if (n < 0) return null;
		String[] a = new String[n];
		for (int i = 0; i < n; i++) a[i] = p.getString(key + "." + i);
		return a;
	}

	public static void saveValue(Preferences p, String key, Object v){
		if (v instanceof Integer) p.putInteger(key, (Integer) v);
		else if (v instanceof Float) p.putFloat(key, (Float) v);
		else if (v instanceof Boolean) p.putBoolean(key, (Boolean) v);
		else if (v instanceof Long) p.putLong(key, (Long) v);
		else if (v == null) p.remove(key);
		else p.putString(key, v.toString());
	}

	public static void saveValue(String type, Preferences p, String key, Object v){
		String[] a = (String[]) v;
		p.putInteger(key, a == null ? -1 : a.length);
		if (a != null)
			for (int i = 0; i < a.length; i++) p.putString(key + "." + i, a[i]);
	}

	public void order(String s){
		platform.order(s);
	}

	public int getIAnswer(){
		return platform.getIAnswer();
	}

	/** Translation of a UI string; there are no tables, so English is returned as it is. */
	public String gl(String s){
		return s;
	}

	public void openUrl(String url){
		Gdx.net.openURI(url);
	}

	public abstract void loadAndPlayMusic(String f);

	public abstract void stopMusic();

	public abstract void reloadDefaultPrefs();
}
