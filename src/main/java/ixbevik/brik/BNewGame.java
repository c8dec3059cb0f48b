package ixbevik.brik;

import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialog;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MsiLog;
import ixbevik.lib.simple.MsiToDo;
import ixbevik.lib.tools.MaLevelMap;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	
	// super global settings
	
	static final boolean extremeModeActive = true;
	public static MsiToDo todo = new MsiToDo(); 
	public static boolean paddlePhysics = false;
	/**
	 * Pools start with 16 slots and keep at most 300 free objects. Objects freed beyond that limit
	 * are dropped.
	 */
	static Pool<MaImage> pool = new Pool<MaImage>(16,300){
		@Override
		protected MaImage newObject() {
			return new MaImage();
		}
	};
	static Pool<BBonus> poolBonus = new Pool<BBonus>(16,100){
		@Override
		protected BBonus newObject() {
			return new BBonus();
		}
	};
	static Pool<BBall> poolBall = new Pool<BBall>(16,100){
		@Override
		protected BBall newObject() {
			return new BBall();
		}
	};

	
	// regular global settings
	
	BArm arms;
	MaAskDialog askDialog;
	
	// internal global variables
	
	TextureRegion backgroundRegion;
	MaImage barrier;
	MaImage field;
	BPaddle paddle;
	final boolean hack = false;
	final boolean hackSolveLevel = false;
	final boolean hackClear = false;
	final boolean logFPS = false;
	Group grFirst = new Group();
	Group grSecond = new Group();
	Group grGame = new Group();
	Group grShadow = new Group();
	Group grAboveGame = new Group();
	Group grLevelDialog = new Group();
	BState state = new BState();
	IntArray wallItemsLeft = new IntArray();
	IntArray wallItemsRight = new IntArray();
	IntArray wallItemsTop = new IntArray();
	IntArray wallItemsBottom = new IntArray();
	IntArray wallItemsBarrier = new IntArray();
	Array<BWall> wallObjects = new Array<BWall>();
	Array<MaImage> wallKeys = new Array<MaImage>();
	Array<BBall> balls = new Array<BBall>();
	Array<BBonus> bonuses = new Array<BBonus>();
	Array<BBrick> bricks = new Array<BBrick>();
	Array<BBrick> followers = new Array<BBrick>();
	Array<MaPhysAnimated> animable = new Array<MaPhysAnimated>();
	Array<BGhost> ghosts = new Array<BGhost>();
	float resolution = 1;
	String loadedBack = "";
	int lastHelppage = 0;
	boolean showLights = true;
	public int arenaStopper = 0;
	final int PADDLESCOUNT = 7;
	BRemixer remixer = new BRemixer(this);
	boolean firstTime2 = true;
	int lastLevelHelp = 0;
	String dialogType = "";
	public int currentPaddle = 0;
	String paddleLaser = "paddle-laser";
	MaLevelMap map = new MaLevelMap();
	Array<Body> topWalls = new Array<Body>();
	int levelCurrent = 0;
	MaPhysImage[] whiteLine = new MaPhysImage[2];
	final int multiDist = 1;
	float forceDist = 0;
	public boolean isPremium = false;
	public boolean failedExtreme = false;
	float fpsAverage = 60;
	long fpsTimes = 0;
	int lockback = 0;
	Vector2 lastTouched = new Vector2(-10000, -10000);
	Vector2 currentTouched = new Vector2(-10000, -10000);
	boolean paddleTouched = false;
	boolean handlePointSet = false;
	Vector2 handlePoint = new Vector2(-100000, -100000);
	Vector2 screenCoords = new Vector2();
	Vector2 helperVector = new Vector2();
	public long firstPlay = 0;
	BOptionsScreen optionsScreen = new BOptionsScreen(this);
	BMiniOptionsButtons optionsButtons = new BMiniOptionsButtons(this);
	final int lastLevel = 96;
	int blinking = 0;
	private BBData d1 = null;
	private BBData d2 = null;
	private BBall mBall = null;
	private BGhost mGhost = null;
	private BBData mData = null;
	Vector2 helper = new Vector2();
	final float maxImpulse = 1000;
	long lastBallFrame = 0;
	MaImage[] bpool = new MaImage[500];
	int poz = 0;
	int bonusMultiplier = 1;
	long lastBonusFrame = -1;
	StringBuilder sBuilder = new StringBuilder(32);
	BApp ap;
	boolean slowdevice;
	TextureAtlas atlas;
	TextureAtlas atlas2;
	MaController controller;

	public BNewGame(MaApp app) {
		super(app);
		
		ap = (BApp)app;
		loadPrefs();

		turnOffBackKey();
		
		nextlevel = "start";
		finished = false;
		
		Gdx.input.setInputProcessor(stage);
		touch = new Vector2(-100000, -100000);

		// On TV the level map is shifted 300 units left.
		if(MaApp.subsystem == MaSystem.TV)
			map.group.setX(-300);

		
		// Hard mode (1) falls back to mode 0 when the level status for level 1 with 'l' is
		// negative.
		if(state.mode==1){
			int stat = loadLevelStatus(1, 'l');
			if(stat<0) state.mode = 0;
		}
		
		optionsButtons.posX = 5 + MaApp.px;
		optionsButtons.posY = 5 + MaApp.py;
		optionsButtons.showJumpYScale = 1.1f;
		optionsButtons.showJumpStart = 0;
		optionsButtons.shiftX = 10;
		optionsButtons.hideJumpY = 5 + MaApp.py;

		// Widths below 400 count as slow devices, and widths below 800 also halve the resolution,
		// so a 360-wide screen gets both.
		if(MaApp.realwi < 400)
			slowdevice = true;

		if(MaApp.realwi < 800)
			resolution = 0.5f;
		
		manager.load("gfx/main.atlas" , TextureAtlas.class);
		manager.load("gfx/game.atlas" , TextureAtlas.class);
		manager.load("fonts/font-brik.fnt" , BitmapFont.class);
		

		// Blocks until all three assets are loaded, since they are fetched on the next lines.
		manager.finishLoading();

		atlas = manager.get("gfx/main.atlas" , TextureAtlas.class);
		atlas2 = manager.get("gfx/game.atlas" , TextureAtlas.class);
		font = manager.get("fonts/font-brik.fnt" , BitmapFont.class);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		if(MaApp.premium)
			loadBack("back-8.jpg");
		else
			loadBack("back-7.jpg");
		
		setSlowDevice();
		addGroups();

		drawMainScreen();

		controller = new MaController(this);
		controller.setGlobalDeadZone(0.5f);
		
		if(MaApp.system == MaSystem.Amazon && MaApp.subsystem == MaSystem.TV)
			controller.addController(MaControllerType.FireTVRemote);
		else
		if(MaApp.system == MaSystem.GooglePlay && MaApp.subsystem == MaSystem.TV)
			controller.addController(MaControllerType.AndroidTVRemote);

		
		// Calls getPoolImage once for each of the 500 bpool slots.
		for(int i=0;i<bpool.length;i++){
			getPoolImage();
		}
		
	}
	
	@Override
	public Stage createStage() {
		// The previous batch is disposed before a new one sized for 1000 sprites replaces it.
		if(spriteBatch!=null) spriteBatch.dispose();
		spriteBatch = new SpriteBatch(1000);
		Stage stage = new Stage(new ExtendViewport(MaApp.width,MaApp.height), spriteBatch);
		// The camera is offset by px/py so content lines up with the same offsets used for the
		// options buttons.
		stage.getCamera().translate(MaApp.px, MaApp.py, 0);
		return stage;		

	}	
	
	public void loadBack(String name){
		// Nothing reloads when the same background is asked for again. Otherwise the previous
		// texture is unloaded first, so only one background stays in the manager.
		if(!loadedBack.equals(name)){
			
			if(!loadedBack.equals("") && manager.isLoaded("gfx/"+loadedBack))
				manager.unload("gfx/"+loadedBack);
			
			manager.load("gfx/"+name , Texture.class);
			// Loading blocks here so manager.get below finds the texture. The region is the
			// 600x1024 area at the texture's origin.
			manager.finishLoading();
			backgroundRegion = new TextureRegion(manager.get("gfx/"+name , Texture.class), 0, 0, 600, 1024);
			backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			loadedBack = name;
		}
	}
	

	public void drawHelp(int helppage) {
		loadBack("back-7.jpg");
		lastHelppage = helppage;
		// Only pages 0..6 exist, and anything else returns to the main screen.
		if(helppage<0){
			drawMainScreen();
		}
		else
		if(helppage>6){
			drawMainScreen();
		}
		else{
			unDrawLevel();
			 round = "help";
			 Group g2 = grFirst;
			 Group g1 = grSecond;
			 // Pages alternate between the two groups: even pages draw into grSecond and odd ones
			 // into grFirst. The other group is cleared.
			 if(helppage%2==1){
				g2 = grSecond;
				g1 = grFirst;
			 }
				 
			 clearToFront(g1);
			 clearGroup(grGame);	
			 	clearGroup(g2);
				curIntGroup = g1;
				if( helppage==0 && MaApp.subsystem == MaSystem.TV)
					loadSVGScreen("interface/help"+helppage+"-tv.svg",g1);
					else loadSVGScreen("interface/help"+helppage+".svg",g1);
				stage.act(1);
				if(controller!=null) controller.selectingGroup = curIntGroup;
			 
		}
	}

	
	
	public void drawMainScreen(){
		if(MaApp.premium)
			loadBack("back-8.jpg");
		else
			loadBack("back-7.jpg");
		
		unDrawLevel();
		
		 round = "mainscreen";   
		 playMusic();
		 
		 clearToFront(grFirst);
		 clearGroup(grGame);		 
		 clearGroup(grSecond);
		 curIntGroup = grFirst;
			if(controller!=null) controller.selectingGroup = curIntGroup;
					
			
			if(MaApp.system == MaSystem.iOS)
				loadSVGScreen("interface/mainscreen-ios.svg",grFirst);
			else
			if(MaApp.subsystem == MaSystem.TV)
				loadSVGScreen("interface/mainscreen-tv.svg",grFirst);
			else
			if(MaApp.premium)
				loadSVGScreen("interface/mainscreen-premium.svg",grFirst);
			else
			if(MaApp.system == MaSystem.GooglePlay || MaApp.system == MaSystem.NokiaX || MaApp.system == MaSystem.Amazon)
				if(MaApp.system == MaSystem.NokiaX)
					loadSVGScreen("interface/mainscreen-nokia.svg",grFirst); 
				else loadSVGScreen("interface/mainscreen-store.svg",grFirst);
			else
				loadSVGScreen("interface/mainscreen.svg",grFirst); 
			if(!slowdevice) drawStarParticles(grFirst,100);
			stage.act(1);
	}
	
	public void drawSelectEpisode(){
		if(MaApp.premium)
			loadBack("back-8.jpg");
		else
			loadBack("back-7.jpg");
		
		unDrawLevel();
		
		round = "selectepisode";
				
		playMusic();

		clearToFront(grSecond);
		clearGroup(grGame);
		clearGroup(grFirst);
		
		curIntGroup = grSecond;
		if(controller!=null) controller.selectingGroup = curIntGroup;
		loadSVGScreen("interface/selectepisode.svg", curIntGroup);
		
		if(!slowdevice) drawStarParticles(curIntGroup, 100);

		
		if(MaApp.subsystem == MaSystem.TV){
			
			MaText im = (MaText)specialElements.get("_modetext");
			if(state.mode==0)
				im.setText(gl("Mode:")+" "+gl("Easy"));
			else
				im.setText(gl("Mode:")+" "+gl("Hard"));
		}
		else
		{
			MaImage im = (MaImage)specialElements.get("_mode0");
			im.region = getRegion("button");
			MaImage im1 = (MaImage)specialElements.get("_mode1");
			im1.region = getRegion("button");
			
			// The selected mode's button is found by name, so the screen must define "_mode0" and
			// "_mode1".
			MaImage im2 = (MaImage)specialElements.get("_mode"+state.mode);
			im2.region = getRegion("buttonselected");
		}
	
		stage.act(1);
		drawOptionsButtons(curIntGroup);
		updateGemsCount();
	}	
	
	public void initLights(){
		// Any previous handler is disposed before a new one is created.
		if(rayHandler!=null) rayHandler.dispose();
		if(showLights){
			rayHandler = new RayHandler(MaPhys.world);
			rayHandler.setAmbientLight(new Color(0, 0, 0, 1));
			rayHandler.setCulling(true);
			rayHandler.setBlur(true);
			rayHandler.setBlurNum(1);
			rayHandler.setShadows(true);	
		}			
	}
	
	public int getLevelBackground(int level,int episode){
		
		// The order of checks matters. Level 4 is caught before "<9", and level 76 before "<80",
		// which would otherwise give 5. Levels 80..167 and 176..199 get 6, and 200 or more fall
		// through to 0.
		if(episode==108){
			if(level==4) return 2;
			if(level<9) return 1;
			if(level<14) return 2;
			if(level<21) return 3;
			if(level<30) return 0;
			if(level<37) return 2;
			if(level<47) return 1;
			if(level<56) return 4;
			if(level<70) return 1;
			if(level==76) return 3;
			if(level<75) return 0;
			if(level<80) return 5;
			if(level>167) switch(level){
				case 168: return 18;
				case 169: return 17; 
				case 170: return 2;
				case 171: return 19;
				case 172: return 2;
				case 173: return 4;
				case 174: return 3;
				case 175: return 4;
			}
			if(level<200) return 6;
		}
		else
		if(episode==98){
			if(level>=9 && level<=11) return 0;
			return 2;
		}
		else
		if(episode==99)
			switch(level%4){
			case 0: return 14;
			case 1: return 15; 
			case 2: return 12;
			case 3: return 13;
			}
		else
		if(episode==120){
			switch(level){
			case 1: return 19;
			case 2: return 16;
			case 3: return 18;
			case 4: return 16;
			case 5: return 16;
			case 6: return 16;
			case 7: return 17;
			case 8: return 15;
			case 9: return 18;
			case 10: return 16;
			case 11: return 16;
			case 12: return 19;
			case 13: return 16;
			case 14: return 19;
			case 15: return 17;
			case 16: return 19;
			case 17: return 18;
			case 18: return 17;
			case 19: return 16;
			case 20: return 19;
			case 21: return 18;
			case 22: return 17; 
			case 23: return 16;
			case 24: return 19;
			case 25: return 18;
			case 26: return 17;
			case 27: return 16;
			case 28: return 19;
			case 29: return 18;
			case 30: return 17; 
			case 31: return 16;
			case 32: return 19;
			case 33: return 18;
			case 34: return 17; 
			case 35: return 19; 
			}
		}
		
		// Unknown episodes, and levels outside the listed ranges, use background 0.
		return 0;
	}

	public void arenaNextLevel(){

		// Another level loads only while arenaCurrent is below the last index. Otherwise the arena
		// is finished.
		if(state.arenaCurrent < state.arenaLevels.length-1){
			
							// regenerate lives
				state.lives++;
				state.lives %=6;				
	
			  // draw new level
				
				arenaStopper = 20;
				
				MaApp.playSound("drumfan4.ogg");
				
				for(int i=0;i<bonuses.size;i++){
					BBonus b = bonuses.get(i);
					animateRemovalOfBonus(b);
				} 
				
				// Bricks that stay are gathered first. The rest lose their actor, physics body and
				// shadow, and the body is nulled so it is not destroyed twice.
				Array<BBrick> bricks2 = new Array<BBrick>();
				
				for(int i=0;i<bricks.size;i++){
					BBrick b = bricks.get(i);
					// these brick types stay on the board between arena levels
					if(b.type==-130 || b.type==-131 || b.type==-132 ||
							b.type==-133 || b.type==-200 || b.type==-120 ||
							b.type==-121) bricks2.add(b);
					else{
						if(b!=null){
							b.remove();
							if(b.body!=null) MaPhys.destroyBody(b.body);
							b.body = null;
							if(b.shadow!=null) b.shadow.remove();
						}
						
					}
				}
				
				// The list is rebuilt so it holds only the surviving bricks, in their original
				// order.
				bricks.clear();
				
				for(int i=0;i<bricks2.size;i++){
					bricks.add(bricks2.get(i));
				}
				
				
				state.resetForArena();
				
			BLevelLoader ll = new BLevelLoader(this);

				if(state.arenaLevels==null){
					ap.order(":Something went wrong. Sorry, mate!");
					return;
				}
			
				ll.load("levels/"+state.arenaLevels[state.arenaCurrent]+".svg");
				
				// Incremented after loading, so it points at the next arena level on the next
				// call.
				state.arenaCurrent++;
				
			if(!paddle.startPosition)
				addBallToStartPosition();
			
			  // redraw
				
				state.lineCurrent = 0;				
				state.maxGems = 20;

				updateLine();
				redrawLevelData();
			
			
		}
		else { // finish!
			finishLevel(true);
		}
	}
	

	
	@Override
	public void clearGroup(Group g){
		super.clearGroup(g);	
		// Groups are left with transform off after clearing.
		g.setTransform(false);						
	}

	@Override
	public void askDialogYes() {
		if(askDialog!=null){
			if(askDialog.asked.startsWith("uPaddle")){
				// The tag is built as "uPaddle|" plus the index, so substring(7) leaves "|3" for
				// paddle 3, and splitting on the escaped pipe gives an empty first element and "3"
				// at index 1. The pipe must stay escaped because split takes a regex.
				int pad = getInt(askDialog.asked.substring(7).split("\\|")[1]);
				int gem = askDialog.askValue;
				long c = loadCLong("ggm",0);
				// The gem balance never goes below zero. A cost equal to the balance also stores
				// 0.
				if(c-gem>0)
					saveCLong("ggm", c-gem);
				else  
					saveCLong("ggm", 0);
				Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
				// A false "uPaddle" flag means unlocked. drawTuningShop reads a missing flag as
				// true, that is, locked.
				p.putBoolean("uPaddle"+pad, false);
				currentPaddle = pad;
				p.putInteger("currentPaddle", pad);
				p.flush();
			}
			
			askDialog = null;	
		}
	}

	@Override
	public void askDialogNo() {
		askDialog = null;
	}

	public void drawTuningShopUnlockPaddle(int i) {
		if(askDialog!=null) askDialog.close();
		askDialog = new MaAskDialog();
		int gems = 1000;
		switch(i){
		case 1: gems = 100; break;
		case 2: gems = 10000; break;
		case 3: gems = 500; break;
		case 4: gems = 1500; break;
		case 5: gems = 3000; break;
		case 6: gems = 5000; break;
		}
		long c = loadCLong("ggm",0);
		// Paddle 0 and any index outside 1..6 keep the 1000 default. The short-of-gems dialog
		// carries an empty tag, so askDialogYes spends nothing for it.
		if(gems>c)
			askDialog.askQuestion(this,ap.gl("Not enough gems to unlock this paddle. You need ")+gems+ap.gl(" - collect more in levels."),"",0,true);
		else askDialog.askQuestion(this,ap.gl("Unlock this paddle for ")+gems+ap.gl(" gems?"),"uPaddle|"+i,gems,false);
		
		
		// Re-adding the hand arrow to the stage root puts it last in draw order, so it is drawn
		// after everything else on the stage.
		if(controller.handArrow!=null){
			Group g = controller.handArrow.getParent();
			g.removeActor(controller.handArrow);
			stage.addActor(controller.handArrow);
		}
	}
	
	public void drawTuningShop() {
		loadBack("back-7.jpg");
		
		unDrawLevel();
		
		 round = "tuningshop";
				 
		 clearToFront(grSecond);
		 clearGroup(grGame);		 
		 clearGroup(grFirst);
		 
			curIntGroup = grSecond;
			if(controller!=null) controller.selectingGroup = map.group;
		if(!slowdevice) drawStarParticles(grSecond,100);
		loadSVGScreen("interface/tuningshop.svg",grSecond);
		drawOptionsButtons(grSecond);
		stage.act(1);
		
		if(MaApp.subsystem == MaSystem.TV) addHandArrow(grSecond);
		
		MaInText gems = (MaInText)specialElements.get("_gems");
		long c = loadCLong("ggm",0);
		gems.setText(""+c);

		// The loop runs 7 times, matching PADDLESCOUNT. The "_lockpaddle" and "_paddle" elements
		// 0..6 must exist in the screen file.
		for(int i=0;i<7;i++){
			
			MaInImage lock = (MaInImage)specialElements.get("_lockpaddle"+i);
			Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
			boolean isLocked = true;
			// Paddle 0 is always treated as unlocked, whatever its stored flag says.
			if(!p.getBoolean("uPaddle"+i,true) || i==0) isLocked = false;
		
			if(!isLocked){
				MsiLog.log("il:"+i+" NOPE");
				lock.setVisible(false);
			}
			else MsiLog.log("il:"+i+" LOCKED");
			MaInImage paddle = (MaInImage)specialElements.get("_paddle"+i);
			if(i==currentPaddle) paddle.region = getRegion("buttonlight");
		}
		
		
	}
	
	
	
}
