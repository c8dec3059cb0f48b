package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaPlatform;

public class BApp extends MaApp {
	Music music;
	String musicPath;
	boolean musicOn = true;

	public BApp(MaPlatform p) {
		super(p);
		MaApp.prefix = "brik";
	}

	@Override
	public void create() {
		reloadDefaultPrefs();
		setScreen(new BNewGame(this));
	}

	/** Loops the track; a track that is already loaded is only resumed. */
	@Override
	public void loadAndPlayMusic(String path) {
		if (!path.equals(musicPath)) {
			if (music != null)
				music.dispose();
			music = Gdx.audio.newMusic(Gdx.files.internal(path));
			music.setLooping(true);
			musicPath = path;
		}
		playIfOn();
	}

	/** Also called on Android's UI thread, possibly before create(). */
	@Override
	public void stopMusic() {
		if (music != null)
			music.pause();
	}

	/** Reads the sound and music switches. */
	@Override
	public void reloadDefaultPrefs() {
		Preferences p = Gdx.app.getPreferences(MaApp.prefix + "pref");
		MaApp.isSoundOn = p.getBoolean("sound", true);
		musicOn = p.getBoolean("music", true);
		playIfOn();
	}

	void playIfOn() {
		if (music == null)
			return;
		if (musicOn && MaApp.isSoundOn)
			music.play();
		else
			music.pause();
	}
}
