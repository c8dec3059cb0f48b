package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.*;
import com.badlogic.gdx.scenes.scene2d.*;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import java.util.HashMap;

/**
 * A screen run by MaApp: a Stage of groups filled from interface SVGs, touch handling for their
 * buttons (MaInImage with a click action) and the back key.
 */
public class MaScreen extends ixbevik.lib.simple.Msi {
	public MaApp app;
	public String round = "";
	public HashMap<String, Actor> specialElements = new HashMap<String, Actor>();
	public SpriteBatch spriteBatch;
	public AssetManager manager;
	public BitmapFont font;
	public Group curIntGroup;
	public GL20 gl;
	/** The touch in progress was taken by an interface button. */
	public boolean justTouched;
	public boolean onceback;
	public String nextlevel;
	public boolean finished;

	public MaScreen(MaApp app){
		// Subclass fields are not set yet, so createStage is the only overridable call here.
		this.app = app;
		manager = new AssetManager();
		stage = createStage();
	}

	public Stage createStage(){
		spriteBatch = new SpriteBatch();
		return new Stage(new ExtendViewport(MaApp.width, MaApp.height), spriteBatch);
	}

	public void clearGroup(Group g){
		g.clearChildren();
	}

	public void clearToFront(Group g){
		clearGroup(g);
		g.toFront();
	}

	/** Puts im into g at (x,y) with the region called name and its size; b makes it touchable. */
	public MaImage addElement(Group g, MaImage im, String name, float x, float y, boolean b){
		im.region = getRegion(name);
		im.setName(name);
		if (im.region != null) im.setSize(im.region.getRegionWidth(), im.region.getRegionHeight());
		im.setPosition(x, y);
		im.setTouchable(b ? Touchable.enabled : Touchable.disabled);
		g.addActor(im);
		return im;
	}

	/** Puts t into g with a (w,h) box, font scale (sx,sy) and label alignment; b makes it touchable. */
	public MaText addText(Group g, MaText t, float x, float y, float w, float h, float sx, float sy, int align, boolean b){
		t.setBounds(x, y, w, h);
		t.label.setBounds(0, 0, w, h);
		t.label.setFontScale(sx, sy);
		t.label.setAlignment(align);
		t.setTouchable(b ? Touchable.enabled : Touchable.disabled);
		g.addActor(t);
		return t;
	}

	/** Builds the interface file into g (parsed once, then served from MaFileCache). */
	public void loadSVGScreen(String file, Group g){
		if (!MaFileCache.has(file)) MaFileCache.put(file, new XmlReader().parse(Gdx.files.internal(file)));
		new MaSVGScreen(this, g).load(file);
		afterLoading(g);
	}

	public void afterLoading(Group g){
	}

	/** First region of that name in the atlases the manager has loaded. */
	public TextureAtlas.AtlasRegion getRegion(String name){
		for (TextureAtlas a : manager.getAll(TextureAtlas.class, new Array<TextureAtlas>())){
			TextureAtlas.AtlasRegion r = a.findRegion(name);
			if (r != null) return r;
		}
		return null;
	}

	public String gl(String s){
		return app.gl(s);
	}

	public int getInt(String s){
		return MaHelper.getInt(s);
	}

	/** "shake": a short horizontal shake after param frames. */
	public void executeAction(Actor a, String action, int param){
		if (action.equals("shake"))
			a.addAction(Actions.sequence(Actions.delay(param), Actions.moveBy(10, 0, 2), Actions.moveBy(-20, 0, 4), Actions.moveBy(10, 0, 2)));
	}

	public void execute(Object element, String action, int wait){
		doAction(action, element);
	}

	/** Returns true when the action is handled. */
	public boolean doAction(String action, Object element){
		return false;
	}

	public void update(long frame, int dropped){
		this.frame = frame;
		checkBackKey();
		interfaceTouched();
		stage.act(1);
	}

	public void render(){
		renderClear();
		stage.draw();
	}

	public void renderClear(){
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	/** Draws r over the visible area when stretched, else over the virtual screen. */
	public void drawBackground(TextureRegion r, boolean stretched){
		spriteBatch.setProjectionMatrix(stage.getCamera().combined);
		spriteBatch.begin();
		if (stretched) spriteBatch.draw(r, MaApp.px, MaApp.py, MaApp.width - 2 * MaApp.px, MaApp.height - 2 * MaApp.py);
		else spriteBatch.draw(r, 0, 0, MaApp.width, MaApp.height);
		spriteBatch.end();
	}

	public void back(){
		Gdx.app.exit();
	}

	public void pause(){
		onceback = false;
	}

	public void partialResume(){
		unTouch();
	}

	public void checkBackKey(){
		if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.ESCAPE)) back();
	}

	/** The menu key opens the options; during a game it does what back does there. */
	public void checkMenuKey(){
		if (Gdx.input.isKeyJustPressed(Keys.MENU)){
			if (round.equals("game")) back();
			else execute(null, "options", getInterfaceTime());
		}
	}

	public void turnOffBackKey(){
		Gdx.input.setCatchBackKey(true);
	}

	/**
	 * On a new touch: touch = the point in stage coordinates, the button there runs, and the
	 * actor hit is returned. justTouched stays set until release when a button took the touch.
	 */
	public Actor interfaceTouched(){
		Actor a = null;
		if (Gdx.input.justTouched()){
			onceback = false;
			touch.set(Gdx.input.getX(), Gdx.input.getY());
			stage.screenToStageCoordinates(touch);
			a = interfaceTouchedReact();
			justTouched = isButton(a);
		} else if (!Gdx.input.isTouched()){
			justTouched = false;
		}
		return a;
	}

	/** Hit-tests the stage at touch (stage coordinates); a button there executes its click. */
	public Actor interfaceTouchedReact(){
		Actor a = stage.hit(touch.x, touch.y, true);
		if (isButton(a)) execute(a, ((MaInImage) a).click, getInterfaceTime());
		return a;
	}

	boolean isButton(Actor a){
		return a instanceof MaInImage && !((MaInImage) a).click.equals("");
	}

	/** Forgets the touch in progress: the rest of it reaches nothing. */
	public void unTouch(){
		touch.set(-100000, -100000);
		justTouched = true;
	}

	public void actionHitOption(MaOption o){
		if (o.optiontype != MaFieldType.Button) o.update(++o.pos);
	}

	public void saveState(){
	}

	public void loadState(){
	}

	/** Frames an interface click waits for. */
	public int getInterfaceTime(){
		return 0;
	}
}
