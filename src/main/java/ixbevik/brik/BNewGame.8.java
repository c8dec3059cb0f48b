package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialog;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.simple.MsiLog;
import ixbevik.lib.simple.MsiToDo;
import ixbevik.lib.tools.MaLevelMap;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface{
	public static MsiToDo todo = new MsiToDo();

	BArm arms;

	MaAskDialog askDialog;

	Group grFirst;
	Group grSecond;
	Group grGame;
	Group grShadow;
	Group grAboveGame;
	Group grLevelDialog;


	BState state;


	IntArray wallItemsLeft;
	IntArray wallItemsRight;
	IntArray wallItemsTop;
	IntArray wallItemsBottom;
	IntArray wallItemsBarrier;
	Array<BWall> wallObjects;
	Array<MaImage> wallKeys;


	Array<BBall> balls;
	Array<BBonus> bonuses;
	Array<BBrick> bricks;
	Array<BBrick> followers;
	Array<MaPhysAnimated> animable;
	Array<BGhost> ghosts;

	int lastLevelHelp;

	String dialogType;

	public int currentPaddle;


	MaLevelMap map;

	Array<Body> topWalls;
	BMiniOptionsButtons optionsButtons;
	BApp ap;
	TextureAtlas atlas;
	TextureAtlas atlas2;
	MaController controller;



	@Override
	public void execute(Object element, String action, int wait) {
		if (!action.equals("")) { // if any action
			// Local handling runs only when doAction did not take the action.
			if (!doAction(action, element)){
				if (action.equals("mode-easy")) {
					state.mode = 0;
					drawSelectEpisode();
				}else if (action.equals("mode-swap")) {
					// Steps the mode down and wraps: 1 becomes 0, and 0 becomes -1 and then 1.
					state.mode--;
					if (state.mode < 0) state.mode = 1;
					drawSelectEpisode();
				}else if (action.equals("mode-normal")){
					state.mode = 1;
					drawSelectEpisode();
				}else if (action.equals("exit")) {
					ap.order("isend");
					ap.stopMusic();
					Gdx.app.exit();
				}else if (action.equals("share")) {
					if (MaApp.system == MaSystem.iOS) {
						ap.openUrl("http://facebook.com");
					}else{
						ap.order("@|BRIK game|My new record: "+state.points+" points on level "+state.episode+""+state.level+"! #brik ");
					}
				} else if (action.equals("removeads")) {
					ap.order("billing:store");
					if (ap.getIAnswer() == 0){
						ap.order(":In-app payments not active");
					}else{
						ap.order("billing:purchase:removeads");
					}
				} else if (action.equals("getextreme")) {
					if (MaApp.system == MaSystem.iOS) {
						ap.openUrl("http://appstore.com/brik-brick-breaker");
					}else if (MaApp.system == MaSystem.Amazon) {
						ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.bricktv");
					}else if (MaApp.system == MaSystem.NokiaX) {
						ap.order("billing:store");
						if (ap.getIAnswer() == 0){
							ap.order(":In-app payments not active");
						}else{
							ap.order("billing:purchase:removeads");
						}
					}else{
						ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.brickextreme");
					}
					unTouch();
				} else if (action.equals("rate")) {
					if (MaApp.system == MaSystem.iOS) {
						ap.openUrl("http://appstore.com/brik-brick-breaker");
					}else{
						ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.brick");
					}
					unTouch();
				} else if (action.equals("spacebubbles")) {
					if (MaApp.system == MaSystem.iOS) {
						ap.openUrl("http://appstore.com/space-bubble-shooter");
					}else{
						ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.spacebubbles");
					}
					unTouch();
				} else if (action.equals("cassy")) {
					if (MaApp.system == MaSystem.iOS) {
						ap.openUrl("https://itunes.apple.com/us/app/minis-magic-world/id1044636416");
					}else if (MaApp.system == MaSystem.GooglePlay && MaApp.subsystem == MaSystem.TV) {
						ap.openUrl(MaApp.getMarketUrlIxbevik());
					}else{
						ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.miniworld");
					}
					unTouch();
				}else if (action.equals("reload")){
					hideLevelDialog();
					drawLevel();
				}else if (action.equals("replay")){
					hideLevelDialog();
					drawLevel();
				}else if (action.equals("nextlevel")) {
					if (isLevelAccessible(state.level+1,state.episode,true)){
						state.level++;
						// Level 96 counts as past the last level, so the player goes back to level
						// selection instead of into a level.
						if (state.level == 96) { // final
							hideLevelDialog();
							drawSelectLevel();
						}else{
							drawLevel();
						}
					}else{
						hideLevelDialog();
						drawSelectLevel();
					}
				}else if (action.equals("tryagain")) {
					hideLevelDialog();
					drawLevel();
				}else if (action.startsWith("paddle")) {
					// "paddle3" selects paddle 3.
					int i = getInt(action.substring(6));
					Preferences p = Gdx.app.getPreferences(MaApp.prefix + "pref");
					// A missing "uPaddle" key reads as true, which means still locked. Paddle 0
					// can always be chosen.
					if (p.getBoolean("uPaddle"+i,true) && i != 0){ // not unblocked yet
						drawTuningShopUnlockPaddle(i);
					}else{
						currentPaddle = i;
						p.putInteger("currentPaddle",i);
						// Written out at once so the chosen paddle survives a restart.
						p.flush();
						if (round.equals("tuningshop")){
							drawTuningShop();
						}
					}
				}else if (action.startsWith("galaxy")) {
					// Skips "galaxy" plus one separator character, e.g. "galaxy-2" gives 2.
					int i = getInt(action.substring(7));
					map.moveToCorner(1f,1f);
					state.galaxy = i;
					ap.order("ads:interstitial:show");
					hideLevelDialog();
					drawSelectLevel();
				}else if (action.equals("selectlevel")) {
					// The interstitial is shown only when leaving a level, not when coming from
					// menus.
					if (round.equals("game")){ // ad only if coming from a level
						ap.order("ads:interstitial:show");
					}
					hideLevelDialog();
					drawSelectLevel();
				}else if (action.equals("mainscreen")) {
					drawMainScreen();
				}else if (action.equals("newgame")) {
					drawSelectEpisode();
				}else if (action.equals("startlevel")) {
					lastLevelHelp = 0;
					if (MaApp.subsystem != MaSystem.TV){
						showLevelHelp(1);
					}
					hideLevelDialog();
					updateScoreSimple(0);
				}else if (action.equals("resume")) {
					hideLevelDialog();
				}else if (action.equals("options")) {
					drawOptions();
				}else if (action.equals("help0")) {
					drawHelp(0);
				}else if (action.equals("help1")) {
					drawHelp(1);
				}else if (action.equals("help2")) {
					drawHelp(2);
				}else if (action.equals("help3")) {
					drawHelp(3);
				}else if (action.equals("help4")) {
					drawHelp(4);
				}else if (action.equals("help5")) {
					drawHelp(5);
				}else if (action.equals("back")) {
					back();
				}else if (action.equals("more")) {
					if (MaApp.system == MaSystem.OUYA){
						ap.order(":Check out our Push the Fluffies game! More coming soon.");
					}else if (MaApp.subsystem == MaSystem.TV && MaApp.system == MaSystem.Amazon){
						ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.miniworld");
						unTouch();
					} else{
						ap.openUrl(MaApp.getMarketUrlIxbevik());
						unTouch();
					}
				}else if (action.equals("self")) {
					if (MaApp.system == MaSystem.iOS) {
						ap.openUrl("http://appstore/brikbrickbreaker");
					}else{
						ap.openUrl(MaApp.getMarketUrlSelf());
					}
					unTouch();
				}else if (action.equals("newgame")) {
				}else if (action.equals("cyclicfadeout")) {
					((Actor)(element)).addAction(Actions.forever(Actions.sequence(Actions.alpha(0.1f,40),Actions.alpha(0.99f,40))));
				}else if (action.equals("select")){
					// Highlighting happens only on TV or with a controller. "deselect" resets the
					// look in every case.
					if (MaApp.subsystem == MaSystem.TV|| controller != null){
						if (((MaImage)element).region == getRegion("button")){
							((MaImage) element).region = getRegion("buttonselected");
						}else if (((MaImage)element).region == getRegion("bluelevel")){
							((MaImage) element).region = getRegion("redlevel");
						}else {
							((MaImage) element).getColor().r = 1f;
							((MaImage) element).getColor().g = 0.2f;
							((MaImage) element).getColor().b = 0.2f;
							((MaImage) element).getColor().a = 0.9f;
						}
					}
				}else if (action.equals("deselect")){
					if (((MaImage)element).region == getRegion("buttonselected")){
						((MaImage) element).region = getRegion("button");
					}else if (((MaImage)element).region == getRegion("redlevel")){
						((MaImage) element).region = getRegion("bluelevel");
					}else {
						((MaImage) element).getColor().r = 1f;
						((MaImage) element).getColor().g = 1f;
						((MaImage) element).getColor().b = 1f;
						((MaImage) element).getColor().a = 1f;
					}
				}else if (action.startsWith("level-")) {
					// Expects "level-" then one episode character then the level number, e.g.
					// "level-a12" gives episode 'a' and level 12. The shortened string is what
					// askDialog.react receives below.
					action = action.substring(6);
					state.level = getInt(action.substring(1));
					state.episode = action.charAt(0);
					drawLevel();
				}
			}
			// Runs for every non-empty action, including ones already handled by doAction or the
			// branches above.
			if (askDialog != null){
				askDialog.react(this,action);
			}
		}
	}

	@Override
	public void renderClear(){
		if (gl == null){
			gl = Gdx.app.getGraphics().getGL20();
		}
		// blink() sets 11 and the value drops by one before it is tested. The next 9 frames clear
		// to white, the frame that reaches 1 clears to transparent black, and after that the clear
		// color is left alone.
		if (blinking > 0) blinking--;
		if (blinking > 1) {
			gl.glClearColor(1f, 1f, 1f, 1f);
		}else if (blinking == 1){
			gl.glClearColor(0f, 0f, 0f, 0f);
		}
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);               // Clears the screen to the color specified by glClearColor
	}

	int blinking;
	public void blink(){
		blinking = 11;
	}

	@Override
	public void drawBackground(TextureRegion r, boolean stretched){
		spriteBatch.begin();
		if (stretched) {
			if (!round.equals("selectlevel")){
				spriteBatch.setColor(1f, 1f, 1f,0.65f);
			}else{
				spriteBatch.setColor(1f, 1f, 1f,1f);
			}
			if (r != null){
				if (MaApp.subsystem != MaSystem.TV){
					// Inset by the px/py margins on each side.
					spriteBatch.draw(r,MaApp.px,MaApp.py,MaApp.width-2*MaApp.px,MaApp.height-2*MaApp.py);
				}else{ // TV: drawn rotated by 90 degrees
					// Width and height are swapped and the region is turned 90 degrees about its
					// own centre, so it fills the rotated TV screen.
					spriteBatch.draw(r,-(MaApp.height-2*MaApp.py-MaApp.width)/2f,-(MaApp.width-2*MaApp.px-MaApp.height)/2f,MaApp.height/2f-2*MaApp.py/2f,MaApp.width/2f-2*MaApp.px/2f,MaApp.height-2*MaApp.py, MaApp.width-2*MaApp.px, 1f, 1f, 90f);
				}
			}

		}else{
			float f = 0.9f;
			if (blinking != 0){
				spriteBatch.setColor(1f, 1f, 1f,0.5f);
			}else{
				spriteBatch.setColor(1f, 1f, 1f,1f);
			}
			spriteBatch.draw(r,-(MaApp.height-2*MaApp.py-MaApp.width)/2f,-(MaApp.width-2*MaApp.px-MaApp.height)/2f,MaApp.height/2f-2*MaApp.py/2f,MaApp.width/2f-2*MaApp.px/2f,MaApp.height-2*MaApp.py, MaApp.width-2*MaApp.px, 1f, 1f, 90f);

			if (state.level < 48 || state.level > 55){

			}else{
				// Levels 48 to 55 get darker backgrounds: level 48 gives f = 0, level 55 gives f =
				// 0.9. All other levels stay at 0.9.
				f = (float)((state.level-48f)/7f)*0.9f;
			}
			if (dialogType.equals("") && blinking == 0){
				spriteBatch.setColor(f, f, f, 1f);
			}else if (blinking != 0){
				// While blinking, alpha rises with the counter: 10 gives 1.0 and 1 gives 0.55.
				spriteBatch.setColor(f, f, f, 0.5f+blinking/20f);
			}else{
				// With a dialog open the background is drawn at half brightness.
				spriteBatch.setColor(f/2f, f/2f, f/2f, 1f);
			}
			if (r != null){
				spriteBatch.draw(r, 0, 0, MaApp.width, MaApp.height);
			}
		}

		spriteBatch.end();
	}


	public void unDrawLevel() {
		// Loads the interstitial while the level is being taken down, so it can be shown later.
		app.order("ads:interstitial:load");

		if (controller != null){
			controller.setGlobalDeadZone(0.5f);
		}
		if (controller != null && controller.handArrow != null){
			controller.handArrow.remove();
		}
		if (topWalls != null){
			topWalls.clear();
		}
		if (arms != null){
			arms.remove();
		}
		arms = null;
		if (askDialog != null){
			askDialog.close();
			askDialog = null;
		}
		ap.order("ads:show");
		// Set before the world and arrays are cleared below.
		state.paused = true;
		if (grAboveGame != null){
			grAboveGame.clear();
		}
		if (map.group != null){
			map.group.clear();
		}

		this.clearArrays();


		if (optionsButtons != null && optionsButtons.optionsButton != null){
			optionsButtons.optionsButton.region = getRegion("options");
		}

		removeWhiteLines();

		state.extremeMode = false;
	}

	public void clearArrays(){
		if (phys != null){
			phys.clearWorld();
		}
		if (grGame != null){
			grGame.clear();
		}
		if (grShadow != null){
			grShadow.clear();
		}

		clearLights();
		// Restores the "_line" region to its stored width. This must come before
		// specialElements.clear(), because the lookup fails after that.
		MaInImage i = (MaInImage)specialElements.get("_line");
		if (i != null){
			i.region.setRegionWidth(i.value);
		}

		grLevelDialog.clear();

		embodied.clear();
		embodiedOldBodyPos.clear();

		wallItemsLeft.clear();
		wallItemsRight.clear();
		wallItemsBottom.clear();
		wallItemsTop.clear();
		wallItemsBarrier.clear();
		wallObjects.clear();
		wallKeys.clear();

		balls.clear();
		ghosts.clear();
		bricks.clear();
		followers.clear();
		bonuses.clear();
		animable.clear();
		todo.clear();

		specialElements.clear();
	}

	public void addGroups(){
		// The order of addActor sets the drawing order: shadow, then game, then the layer above
		// the game, with grFirst and grSecond on top.
		stage.clear();
		// Adding actors
		stage.addActor(grShadow);
		stage.addActor(grGame);
		stage.addActor(grAboveGame);
		grShadow.setTransform(false);
		grGame.setTransform(false);
		grAboveGame.setTransform(false);
		grFirst.setTransform(false);
		grSecond.setTransform(false);
		// The shadow layer and the layer above the game never take touches. The other groups pass
		// touches only to their children.
		grShadow.setTouchable(Touchable.disabled);
		grGame.setTouchable(Touchable.childrenOnly);
		grAboveGame.setTouchable(Touchable.disabled);
		grSecond.setTouchable(Touchable.childrenOnly);
		grFirst.setTouchable(Touchable.childrenOnly);

		stage.addActor(grFirst);
		stage.addActor(grSecond);
	}

	boolean slowdevice;

	public void setSlowDeviceSpeedUps(){
		// Slow devices keep their current phPosition and phVelocity. Only fast devices get 2 and
		// 6.
		if (slowdevice) {
			MsiLog.log("Slow device");
		}else {
			MsiLog.log("Fast device");
			phPosition = 2;
			phVelocity = 6;
		}
	}

	/**
	 * Only the texture of the first region in each atlas gets the new filter: Nearest on slow
	 * devices, Linear otherwise.
	 */
	public void setSlowDevice(){
		if (slowdevice) {
			setSlowDeviceSpeedUps();
			if (atlas != null) {
				atlas.getRegions().get(0).getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			}
			if (atlas2 != null) {
				atlas2.getRegions().get(0).getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			}
		}else {
			setSlowDeviceSpeedUps();
			if (atlas != null) {
				atlas.getRegions().get(0).getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			if (atlas2 != null) {
				atlas2.getRegions().get(0).getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
	}

	@Override
	public void beginContact(Contact arg0) {
	}

	@Override
	public void endContact(Contact arg0) {
	}

}
