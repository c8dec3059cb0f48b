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
import com.badlogic.gdx.utils.Align;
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
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaActions;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import com.badlogic.gdx.math.Interpolation;
import ixbevik.lib.MaHelper;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import ixbevik.lib.TimeLogger;
import java.util.Iterator;
import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaOption;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * Game screen for one level: it loads bricks, walls, balls and the paddle, shows the start, pause,
 * fail and finish dialogs, and runs the switch into extreme mode.
 *
 * Gameplay effects arrive as named actions through doAction; the element passed with each action
 * must be of the type that branch casts to. preSolve decides, contact by contact, whether Box2D
 * resolves a collision and which game events it queues through addToDo.
 */
public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	
	// super global settings
	
	static final boolean extremeModeActive = true;
	/**
	 * Queued tasks, run on every game update.
	 * Static, so queued work is shared by every screen instance. The game, not this class, carries
	 * it out later.
	 */
	public static MsiToDo todo = new MsiToDo(); 
	/**
	 * Loaded from the pref file by reloadDefaultPrefs. When false, bounceBall sets the bounce
	 * angle from where the ball hit the paddle, and sticky captures aim the same way. When true,
	 * Box2D's own rebound stands and only a sound plays.
	 */
	public static boolean paddlePhysics = false;
	/**
	 * MaImage Pool
	 * region based images
	 * not group images
	 * Starts with room for 16 and keeps at most 300 free images; images freed beyond that limit
	 * are dropped.
	 */
	static Pool<MaImage> pool = new Pool<MaImage>(16,300){
		@Override
		protected MaImage newObject() {
			return new MaImage();
		}
	};
	/**
	 * Falling bonuses and gems come from here. Their fall and removal animations end with
	 * BActions.returnToPool, and the pool keeps at most 100 free objects, dropping the rest.
	 */
	static Pool<BBonus> poolBonus = new Pool<BBonus>(16,100){
		@Override
		protected BBonus newObject() {
			return new BBonus();
		}
	};
	/**
	 * Balls handed out by getPoolBall; removeBall returns each one after its fade-out. Shots made
	 * by addShot use new BBall objects and never come from this pool.
	 */
	static Pool<BBall> poolBall = new Pool<BBall>(16,100){
		@Override
		protected BBall newObject() {
			return new BBall();
		}
	};

	
	// regular global settings
	
	BArm arms;
	/**
	 * Set while an unlock question is open. execute passes every non-empty action to its react
	 * method, and unDrawLevel closes it, so a dialog never survives a screen change.
	 */
	MaAskDialog askDialog;
	
	// internal global variables
	
	TextureRegion backgroundRegion;
	/**
	 * The _barrier image from the level SVG. movePaddle and preSolve raise its alpha as feedback,
	 * and update multiplies it by 0.9 each frame while it is above 0.4, so it fades back.
	 */
	MaImage barrier;
	/**
	 * Shield image. activateField creates it once and re-adds the same image to grShadow on later
	 * activations.
	 */
	MaImage field;
	/**
	 * Built by drawPaddle for each level. Many methods read it without a null check, so they
	 * depend on a level having been drawn first.
	 */
	BPaddle paddle;
	final boolean hack = false;
	final boolean hackSolveLevel = false;
	final boolean hackClear = false;
	final boolean logFPS = false;
	/**
	 * Two interface layers. drawHelp swaps between them by page parity, and addGroups stacks both
	 * above the game groups.
	 */
	Group grFirst = new Group();
	Group grSecond = new Group();
	// main game group, for everything
	Group grGame = new Group();
	// shadows group: items that should be rendered below other items
	Group grShadow = new Group();
	/**
	 * Holds the balls, so they draw above the bricks and trails in grGame. addGroups makes it
	 * ignore touches.
	 */
	Group grAboveGame = new Group();
	/**
	 * Holds the start, pause, fail and finish dialogs. showLevelDialog re-adds it last, so it
	 * draws over grFirst.
	 */
	Group grLevelDialog = new Group();
	//current state of the Level (current game actually)
	BState state = new BState();
	/**
	 * Positions in wallKeys, and in the parallel wallObjects, of the left walls in load order.
	 * shakeWall uses this order to find a wall's neighbours, as it does with the right, top,
	 * bottom and barrier lists below.
	 */
	IntArray wallItemsLeft = new IntArray();
	IntArray wallItemsRight = new IntArray();
	/** indices of wall objects that are on top of the field */
	IntArray wallItemsTop = new IntArray();
	IntArray wallItemsBottom = new IntArray();
	IntArray wallItemsBarrier = new IntArray();
	/** table with all wall objects, walls to destruction */
	Array<BWall> wallObjects = new Array<BWall>();
	// walls to destruction
	Array<MaImage> wallKeys = new Array<MaImage>();
	// table of balls on screen
	Array<BBall> balls = new Array<BBall>();
	// bonuses on screen
	Array<BBonus> bonuses = new Array<BBonus>();
	// keeping bricks up to date
	Array<BBrick> bricks = new Array<BBrick>();
	// keeping followers up to date (paddle automatic controll)
	Array<BBrick> followers = new Array<BBrick>();
	// items that can be animated with sprites
	Array<MaPhysAnimated> animable = new Array<MaPhysAnimated>();
	// keeping ghosts and others up to date
	Array<BGhost> ghosts = new Array<BGhost>();
	/**
	 * Set to 0.5 on screens under 800 pixels wide, which makes getRegion try a -small region
	 * first.
	 */
	float resolution = 1;
	/**
	 * Name of the background file now loaded. loadBack compares against it to skip reloading the
	 * same file and to unload the old texture; empty means none has been loaded yet.
	 */
	String loadedBack = "";
	/**
	 * Last help page drawn; the controller's left and right presses step from this page.
	 */
	int lastHelppage = 0;
	/**
	 * When false, initLights builds no RayHandler.
	 */
	boolean showLights = true;
	/** arena countdown, decreased every frame; while above zero, no finish is dropped */
	public int arenaStopper = 0;
	/**
	 * Paddles 0..6 exist. drawTuningShop expects a _lockpaddle and a _paddle element for each of
	 * them.
	 */
	final int PADDLESCOUNT = 7;
	/**
	 * Builds the levels of episode 'x' in place of loading a level file.
	 */
	BRemixer remixer = new BRemixer(this);
	/**
	 * Makes the first drawLevel of a session skip the interstitial ad.
	 */
	boolean firstLevelDraw = true;
	/**
	 * Which tutorial hint showLevelHelp showed last: 0 for none, 1 for the tap hint, 2 for the
	 * drag hint.
	 */
	int lastLevelHelp = 0;
	/**
	 * Type of the open level dialog, or empty when none is open. drawBackground dims the game
	 * background while it is non-empty.
	 */
	String dialogType = "";
	/**
	 * Index of the chosen paddle skin, saved as currentPaddle in the pref file.
	 */
	public int currentPaddle = 0;
	// sprite name used for laser effects
	String paddleLaser = "paddle-laser";
	/**
	 * Scrollable level map of the select-level screen. Its group holds the map SVG and is cleared
	 * by unDrawLevel.
	 */
	MaLevelMap map = new MaLevelMap();
	/** top wall objects in extreme mode */
	Array<Body> topWalls = new Array<Body>();
	/**
	 * Counts swirl activations; doAction picks the slide direction from its parity.
	 */
	int swirlSwaps = 0;
	/** white lines to show up in specific modes, to indicate the player */
	MaPhysImage[] whiteLine = new MaPhysImage[2];
	final int multiDist = 1;
	/** force pulling a falling ball toward the paddle */
	float pullForce = 0;
	/** indicator that ads were removed by a purchase */
	public boolean isPremium = false;
	/** indicator that extreme mode level was failed */
	public boolean failedExtreme = false;
	/**
	 * Running average of frames per second, seeded at 60. averageFPS updates it, and it gates
	 * ghost teleports and whether shadows are drawn.
	 */
	float fpsAverage = 60;
	/**
	 * Number of samples weighting the average. averageFPS resets it to 10 after it passes 100, so
	 * recent frames count more.
	 */
	long fpsTimes = 0;
	/** number of frames that disable the back button. */
	int lockback = 0;
	/**
	 * Press point on the select-level screen. -10000 in either coordinate means no press is
	 * pending.
	 */
	Vector2 lastTouched = new Vector2(-10000, -10000);
	Vector2 currentTouched = new Vector2(-10000, -10000);
	/**
	 * True while a touch drives the paddle; set on press and cleared on release.
	 */
	boolean paddleTouched = false;
	/**
	 * True when the touch grabbed the paddle directly, so it follows the finger one to one. False
	 * for the slower follow mode started from a tap below the barrier.
	 */
	boolean handlePointSet = false;
	/**
	 * Offset of the grab point from the paddle's corner, so the paddle keeps its place under the
	 * finger.
	 */
	Vector2 handlePoint = new Vector2(-100000, -100000);
	/**
	 * Scratch vector returned by getScreenCoords. Callers overwrite it, so each result must be
	 * used before the next call.
	 */
	Vector2 screenCoords = new Vector2();
	//for ball velocity and angle calculation!
	Vector2 helperVector = new Vector2();
	// for main game.. don't put different data here
	public long firstPlay = 0;
	/**
	 * Options overlay; touch gives it the first chance at any touched actor.
	 */
	BOptionsScreen optionsScreen = new BOptionsScreen(this);
	/**
	 * Menu and resume buttons, positioned in the constructor. While its options are shown, update
	 * acts only grFirst, which freezes the game.
	 */
	BMiniOptionsButtons optionsButtons = new BMiniOptionsButtons(this);
	/**
	 * When nextlevel reaches this level, it returns to level select instead of drawing it.
	 */
	final int lastLevel = 96;
	/**
	 * Frames left in a screen flash. blink sets it to 11 and renderClear counts it down.
	 */
	int blinking = 0;
	/**
	 * Scratch for preSolve: the user data of both bodies, the ball or ghost found, and the other
	 * body's data. All of them are reset at the start of each contact.
	 */
	private BBData d1 = null;
	private BBData d2 = null;
	private BBall mBall = null;
	private BGhost mGhost = null;
	private BBData mData = null;
	/**
	 * Holds a ghost's velocity in ghostContact.
	 */
	Vector2 helper = new Vector2();
	/**
	 * postSolve clamps each impulse to plus or minus this value and disables the contact whenever
	 * one goes past it.
	 */
	final float maxImpulse = 1000;
	/**
	 * Frame of the last ball sound, so playBallSound plays at most one per frame.
	 */
	long lastBallFrame = 0;
	/**
	 * Ring of reusable images for short effects. getPoolImage hands them out in turn and resets
	 * each one, so an image is reused once the ring wraps around to it.
	 */
	MaImage[] bpool = new MaImage[500];
	/**
	 * Ring slot handed out last.
	 */
	int poz = 0;
	// bonus multiplication level (how much it's worth)
	int bonusMultiplier = 1;
	// helper to remember frame of last bonus fall
	long lastBonusFrame = -1;
	/**
	 * Shared buffer that buildStringWithInt fills for labels and specialElements lookups without
	 * creating new strings. Each call overwrites the previous content.
	 */
	StringBuilder sBuilder = new StringBuilder(32);
	/** reference to main app */
	BApp ap;
	/** indicates, that this is a slow device that should use special graphics */
	boolean slowdevice;
	/**
	 * main.atlas and game.atlas; getRegion searches atlas2 first.
	 */
	TextureAtlas atlas;
	TextureAtlas atlas2;
	/**
	 * Gamepad or remote input. Most places null-check it, but the TV paths that use handArrow rely
	 * on it being set.
	 */
	MaController controller;

	/**
	 * Loads all assets up front, blocking until they are ready, then draws the main screen.
	 */
	public BNewGame(MaApp app) {
		super(app);
		
		ap = (BApp)app;
		// Reads the premium flag and the last paddle before any screen is drawn.
		loadPrefs();

		turnOffBackKey();
		
		nextlevel = "start";
		finished = false;
		
		Gdx.input.setInputProcessor(stage);
		// -100000 marks that there is no previous touch; paddleTouch skips the first move while
		// this value holds.
		touch = new Vector2(-100000, -100000);

		// Shifts the level map left on TV.
		if(MaApp.subsystem == MaSystem.TV)
			map.group.setX(-300);

		
		// Reads hard-mode progress. Unless level l1 has a status of 0 or more there, play drops to
		// easy mode, and since level 1 defaults to -1, a fresh install starts in easy mode.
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

		// Screens under 400 pixels get nearest texture filtering and a smaller effect ring.
		// averageFPS can change this flag later.
		if(MaApp.realwi < 400)
			slowdevice = true;

		if(MaApp.realwi < 800)
			resolution = 0.5f;
		
		manager.load("gfx/main.atlas" , TextureAtlas.class);
		manager.load("gfx/game.atlas" , TextureAtlas.class);
		manager.load("fonts/font-brik.fnt" , BitmapFont.class);
		

		// Blocks until both atlases and the font are loaded, so the get calls below always
		// succeed.
		manager.finishLoading();

		atlas = manager.get("gfx/main.atlas" , TextureAtlas.class);
		atlas2 = manager.get("gfx/game.atlas" , TextureAtlas.class);
		font = manager.get("fonts/font-brik.fnt" , BitmapFont.class);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		if(MaApp.premium)
			loadBack("back-8.jpg");
		else
			loadBack("back-7.jpg");
		
		// Must come after the atlases are loaded, because it sets their texture filters.
		setSlowDevice();
		// The groups must be on the stage before drawMainScreen loads into grFirst.
		addGroups();

		drawMainScreen();

		controller = new MaController(this);
		controller.setGlobalDeadZone(0.5f);
		
		// TV builds register the matching remote controller.
		if(MaApp.system == MaSystem.Amazon && MaApp.subsystem == MaSystem.TV)
			controller.addController(MaControllerType.FireTVRemote);
		else
		if(MaApp.system == MaSystem.GooglePlay && MaApp.subsystem == MaSystem.TV)
			controller.addController(MaControllerType.AndroidTVRemote);

		
		// Fills every ring slot up front, or only slots 0..249 on slow devices, so later effects
		// never allocate.
		for(int i=0;i<bpool.length;i++){
			getPoolImage();
		}
		
	}
	
	/**
	 * Builds the stage: a batch of 1000 sprites (the old batch is disposed first) and an extend
	 * viewport whose camera is shifted by the screen margins px and py.
	 */
	@Override
	public Stage createStage() {
		if(spriteBatch!=null) spriteBatch.dispose();
		spriteBatch = new SpriteBatch(1000);
		Stage stage = new Stage(new ExtendViewport(MaApp.width,MaApp.height), spriteBatch);
		stage.getCamera().translate(MaApp.px, MaApp.py, 0);
		return stage;		

	}	
	
	/**
	 * Swaps the background texture only when the name changes. It unloads the previous file, loads
	 * the new one synchronously, and takes its 600x1024 top-left region with linear filtering.
	 */
	public void loadBack(String name){
		if(!loadedBack.equals(name)){
			
			if(!loadedBack.equals("") && manager.isLoaded("gfx/"+loadedBack))
				manager.unload("gfx/"+loadedBack);
			
			manager.load("gfx/"+name , Texture.class);
			manager.finishLoading();
			backgroundRegion = new TextureRegion(manager.get("gfx/"+name , Texture.class), 0, 0, 600, 1024);
			backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			loadedBack = name;
		}
	}
	

	/**
	 * Shows help page 0..6. Any other number returns to the main screen, which lets the controller
	 * step past either end of the pages.
	 */
	public void drawHelp(int helppage) {
		loadBack("back-7.jpg");
		lastHelppage = helppage;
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
			 // Even and odd pages go to opposite groups, so each new page is drawn into a group
			 // that was just cleared.
			 if(helppage%2==1){
				g2 = grSecond;
				g1 = grFirst;
			 }
				 
			 clearToFront(g1);
			 clearGroup(grGame);	
			 	clearGroup(g2);
				curIntGroup = g1;
				// Page 0 has a separate TV version.
				if( helppage==0 && MaApp.subsystem == MaSystem.TV)
					loadSVGScreen("interface/help"+helppage+"-tv.svg",g1);
					else loadSVGScreen("interface/help"+helppage+".svg",g1);
				stage.act(1);
				if(controller!=null) controller.selectingGroup = curIntGroup;
			 
		}
	}

	
	
	/**
	 * Main menu. Picks a layout by platform and premium status, starts the music, and scatters
	 * star particles unless the device is slow.
	 */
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
					
			
			// Layouts are chosen in this order: iOS, then TV, then premium, then the store builds,
			// then the default.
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
	
	/**
	 * Episode select with a mode indicator. On TV it fills the _modetext label; elsewhere it
	 * highlights the active one of the _mode0 and _mode1 buttons by region.
	 */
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
			
			// state.mode is 0 or 1 here, so this picks one of the two buttons that were just
			// reset.
			MaImage im2 = (MaImage)specialElements.get("_mode"+state.mode);
			im2.region = getRegion("buttonselected");
		}
	
		stage.act(1);
		drawOptionsButtons(curIntGroup);
		updateGemsCount();
	}	
	
	/**
	 * Rebuilds the Box2D light handler: black ambient light, culling, one blur pass and shadows.
	 * drawLevel calls it after initPhys, so it binds to the new world.
	 */
	public void initLights(){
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
	
	/**
	 * Maps a level to the N of back-N.jpg. episode arrives as a char code: 108 is 'l', 98 is 'b',
	 * 99 is 'c', 120 is 'x'. Checks run top down and the first match wins, for example l4 gives 2,
	 * l10 gives 2, l75 gives 5, l76 gives 3 and l170 gives 2.
	 */
	public int getLevelBackground(int level,int episode){
		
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
			// Levels 168..175 have fixed picks. Levels 80..167 and 176..199 fall through to 6, and
			// levels from 200 up reach the final return of 0.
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
			// Bonus levels 9..11 use 0; all other bonus levels use 2.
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
			// Remix levels 1..35 each have a fixed background; any other number uses 0.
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
		
		return 0;
	}

	/**
	 * Advances an arena run. While stages remain it grants a life (capped at 6), sweeps the
	 * bonuses and all bricks except the kept types, loads the next stage file and relaunches the
	 * ball. After the last stage it finishes the level.
	 */
	public void arenaNextLevel(){

		if(state.arenaCurrent < state.arenaLevels.length-1){
			
							// regenerate lives
				state.lives++;
				if(state.lives>6) { state.lives=6;}
	
			  // draw new level
				
				arenaStopper = 20;
				
				MaApp.playSound("drumfan4.ogg");
				
				for(int i=0;i<bonuses.size;i++){
					BBonus b = bonuses.get(i);
					animateRemovalOfBonus(b);
				} 
				
				// Collects the kept bricks, removes the rest together with their bodies and
				// shadows, then refills bricks from the kept list.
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
				
				state.arenaCurrent++;
				
			// Adds a stuck ball only when none is already waiting on the paddle.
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
	

	
	/**
	 * Also turns transform off on the cleared group, so libGDX draws its children without a
	 * per-group matrix change.
	 */
	@Override
	public void clearGroup(Group g){
		super.clearGroup(g);	
		g.setTransform(false);						
	}

	/**
	 * Confirms a paddle unlock. The question key is uPaddle|N: substring(7) leaves |N and the
	 * split yields N, so uPaddle|3 unlocks paddle 3. askValue holds the price; the checksummed gem
	 * count drops by it, floored at 0, and the paddle is marked unlocked and selected. Any other
	 * question only closes.
	 */
	@Override
	public void askDialogYes() {
		if(askDialog!=null){
			if(askDialog.asked.startsWith("uPaddle")){
				int pad = getInt(askDialog.asked.substring(7).split("\\|")[1]);
				int gem = askDialog.askValue;
				long c = loadCLong("ggm",0);
				if(c-gem>0)
					saveCLong("ggm", c-gem);
				else  
					saveCLong("ggm", 0);
				Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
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

	/**
	 * Asks to unlock paddle i. Prices are 1→100, 2→10000, 3→500, 4→1500, 5→3000, 6→5000, and 1000
	 * for any other index. With too few gems the question carries an empty key, so answering yes
	 * changes nothing.
	 */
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
		if(gems>c)
			askDialog.askQuestion(this,ap.gl("Not enough gems to unlock this paddle. You need ")+gems+ap.gl(" - collect more in levels."),"",0,true);
		else askDialog.askQuestion(this,ap.gl("Unlock this paddle for ")+gems+ap.gl(" gems?"),"uPaddle|"+i,gems,false);
		
		
		// Moves the hand arrow to the stage root, which puts it last in draw order and above the
		// dialog.
		if(controller.handArrow!=null){
			Group g = controller.handArrow.getParent();
			g.removeActor(controller.handArrow);
			stage.addActor(controller.handArrow);
		}
	}
	
	/**
	 * Paddle shop. Shows the gem balance, hides the lock on each unlocked paddle and highlights
	 * the chosen one.
	 */
	public void drawTuningShop() {
		loadBack("back-7.jpg");
		
		unDrawLevel();
		
		 round = "tuningshop";
				 
		 clearToFront(grSecond);
		 clearGroup(grGame);		 
		 clearGroup(grFirst);
		 
			curIntGroup = grSecond;
			if(controller!=null) controller.selectingGroup = curIntGroup;
		if(!slowdevice) drawStarParticles(grSecond,100);
		loadSVGScreen("interface/tuningshop.svg",grSecond);
		drawOptionsButtons(grSecond);
		stage.act(1);
		
		if(MaApp.subsystem == MaSystem.TV) addHandArrow(grSecond);
		
		MaInText gems = (MaInText)specialElements.get("_gems");
		long c = loadCLong("ggm",0);
		gems.setText(""+c);

		// The "_lockpaddle" and "_paddle" elements
		// 0..6 must exist in the screen file.
		for(int i=0;i<PADDLESCOUNT;i++){
			
			MaInImage lock = (MaInImage)specialElements.get("_lockpaddle"+i);
			Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
			boolean isLocked = true;
			// uPaddleN defaults to true, meaning locked; paddle 0 is always open.
			if(!p.getBoolean("uPaddle"+i,true) || i==0) isLocked = false;
		
			if(!isLocked){
				MsiLog.log("il:"+i+" NOPE");
				lock.setVisible(false);
			}
			else MsiLog.log("il:"+i+" LOCKED");
			MaInImage paddleButton = (MaInImage)specialElements.get("_paddle"+i);
			if(i==currentPaddle) paddleButton.region = getRegion("buttonlight");
		}
		
		
	}
	
	
	

    
    /**
     * Pops the 303x38 extreme banner at screen centre, or at y when y is not -1. With forGood it
     * moves into the dialog layer, pulses and stays. Otherwise it pulses, shrinks and is removed
     * 200 frames later.
     */
    public void showExtreme(boolean forGood, float y) {
	MaImage e = addElement(grGame, new MaImage(), "extreme", 303, 38, false);
	e.setWidth(303);
	e.setHeight(38);
	e.posToXCenter();
	e.posToYCenter();

	if (y != -1) {
	    e.setY(y);
	}

	e.getColor().a = 0.0f;

	if (forGood) {
	    grGame.removeActor(e);
	    grLevelDialog.addActor(e);

	    e.addAction(sequence(scaleTo(2, 2, 20), scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20),
		scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20), scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20),
		scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20)));
	    e.getColor().a = 0.0f;
	    e.addAction(alpha(1.0f, 20));
	} else {
	    e.addAction(sequence(scaleTo(2, 2, 20), scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20),
		scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20), scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20),
		scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20), scaleTo(0, 0, 20), removeActor()));
	    e.addAction(sequence(alpha(1.0f, 20), delay(160), fadeOut(20), removeActor()));
	}
    }

    /**
     * Turns a finished premium level into extreme mode. The same level reloads over the kept
     * bricks, its stars are collected at once, all balls are reset, the finish threshold becomes
     * 100 percent and stars start at 4.
     */
    public void drawExtremeLevel() {
	ap.order("ads:hide"); //no ads on extreme, too

	MsiLog.log("startDrawing");
	state.finishingBoost = 0;
	failedExtreme = false;

	int i;

	arenaStopper = 20;
	MaApp.playSound("drumfan4.ogg");
	MaApp.playSound("extreme.ogg", 1);

	for (i = 0; i < bonuses.size; i++) {
	    animateRemovalOfBonus(bonuses.get(i));
	}

	//keeps only the bricks of these types, removes the rest
	Array<BBrick> bricks2 = new Array<BBrick>();

	for (i = 0; i < bricks.size; i++) {
	    BBrick b = bricks.get(i);
	    if (b.type == -130
		|| b.type == -131
		|| b.type == -132
		|| b.type == -133
		|| b.type == -200
		|| b.type == -120
		|| b.type == -121) {

		bricks2.add(b);
	    } else {
		if (b != null) {
		    b.remove();
		    if (b.body != null) {
			MaPhys.destroyBody(b.body);
			b.body = null;
		    }
		    if (b.shadow != null) {
			b.shadow.remove();
		    }
		}
	    }
	}

	bricks.clear();
	for (i = 0; i < bricks2.size; i++) {
	    bricks.add(bricks2.get(i));
	}

	state.resetForArena();
	if (state.episode == 'x') {
	    remixer.load(state.episode, state.level);
	} else {
	    BLevelLoader ll = new BLevelLoader(this);
	    ll.load("levels/" + state.episode + state.level + ".svg");
	}

	// Any star brick in the reloaded level is taken now; act(1000) runs its removal animation to
	// the end. stars is then forced to 3.
	for (i = 0; i < bricks.size; i++) {
	    if (bricks.get(i).isStar()) {
		removeStar(bricks.get(i));
		bricks.get(i).act(1000);
		state.stars = 3;
	    }
	}

	// removeBall with false leaves the list intact during the loop; the list is cleared
	// afterwards.
	for (i = 0; i < balls.size; i++) {
	    removeBall(balls.get(i), false);
	}
	balls.clear();
	state.balls = 0;
	addBallToStartPosition();
	state.lineCurrent = 0;
	state.maxGems = 20;
	updateLine();
	redrawLevelData();

	state.extremeMode = true;
	state.minimum = 100;
	// -2 counts up to -1 in the next finishProgress call, so play resumes one frame later.
	state.startedFinishing = -2;
	state.stars = 4;
	MsiLog.log("setTo4Start2");
	showExtreme(false, -1);
    }

    /**
     * Builds a level from state.level and state.episode: a new physics world at 25 pixels per
     * unit, lights, the HUD SVG, the level file or a remix, the paddle with a stuck ball, and the
     * start dialog. It then sets per-episode gem caps and runs follower, danger-zone and crystal
     * setup.
     */
    public void drawLevel() {
	// The first drawLevel skips the interstitial. Every later call shows one.
	if (!firstLevelDraw) {
	    Gdx.app.log("test", "ads:interstitial:show");
	    ap.order("ads:interstitial:show");
	}
	firstLevelDraw = false;
	if (controller != null) controller.setGlobalDeadZone(0.05f);
	failedExtreme = false;
	reloadDefaultPrefs();

	unDrawLevel();
	// Episode 's' is the shop, and only its level 1 draws anything.
	if (state.episode == 's') {
	    if (state.level == 1) {
		drawTuningShop();
	    }
	} else {
	    round = "game";
	    playMusic();

	    int i = getLevelBackground(state.level, state.episode);
	    loadBack("back-" + i + ".jpg");

	    initPhys(0, 0, true, 0);
	    MaPhys.multiplier = 25;
	    phVelocity = 6;
	    phPosition = 2;
	    initLights();

	    clearToFront(grFirst);

	    clearGroup(grGame);
	    clearGroup(grSecond);
	    map.clear(this, false);
	    curIntGroup = grFirst;

	    if (!slowdevice) drawStarParticles(grShadow, 100);

	    if (MaApp.subsystem == MaSystem.TV) {
		loadSVGScreen("interface/level-tv.svg", grFirst);
	    } else {
		loadSVGScreen("interface/level.svg", grFirst);
	    }

	    // State is reset before loading, because the loader adds bricks and addBrick raises
	    // counters such as lineFull.
	    state.reset();
	    if (state.episode == 'x') {
		remixer.load(state.episode, state.level);
	    } else {
		BLevelLoader ll = new BLevelLoader(this);
		ll.load("levels/" + state.episode + state.level + ".svg");
	    }

	    // The paddle must exist before movePaddleToStartPosition, which also adds the stuck ball.
	    drawPaddle();
	    movePaddleToStartPosition(true);

	    showLevelDialog("start");

	    drawOptionsButtons(grFirst);

	    stage.act(1);

	    redrawLevelData();

	    if (optionsButtons != null) if (optionsButtons.optionsButton != null) optionsButtons.optionsButton.region = getRegion("pause");

	    // Later caps override earlier ones: l60 gets 20, l80 gets 30, l90 gets 40. Bonus levels
	    // get 35 above level 10 and 15 otherwise.
	    if (state.episode == 'l' && state.level > 50) {
		state.maxGems = 20;
	    }
	    if (state.episode == 'l' && state.level > 70) {
		state.maxGems = 30;
	    }
	    if (state.episode == 'l' && state.level > 85) {
		state.maxGems = 40;
	    }

	    if (state.episode == 'b' && state.level > 10) {
		state.maxGems = 35;
	    } else if (state.episode == 'b') {
		state.maxGems = 15;
	    }

	    if (state.episode == 'a' && state.level > 1) {
		state.maxGems = 20;
	    }
	    MsiLog.log("mg:" + state.maxGems);
	    countBonuses();
	    updateFollowers();
	    updateDangerzone();

	    // On TV the hand arrow sweeps left and right at half size, acting as the aiming cursor.
	    if (MaApp.subsystem == MaSystem.TV) {
		addHandArrow(grSecond);
		controller.handArrow.clearActions();
		controller.handArrow.setScale(0.5f, 0.5f);
		controller.handArrow.getColor().a = 0.5f;
		controller.handArrow.addAction(forever(sequence(moveTo(-160, controller.handArrow.getY(), 120), moveTo(880, controller.handArrow.getY(), 120))));
	    }

	    crystalRefresh();

	}

    }

    /**
     * Applies the crystal switch state to bricks still in play (counter above -1000). Crystal 1
     * lights and enables -151 and darkens and disables -152; crystal 2 does the reverse. crystal2
     * only tints -154 and -155, and ballReact decides how their contacts behave.
     */
    public void crystalRefresh() {
	for (BBrick b : bricks) {
	    if (b.body != null && b.type == -151 && b.counter > -1000) {
		if (state.crystal == 1) {
		    b.getColor().r = 1.0f;
		    b.getColor().g = 1.0f;
		    b.getColor().b = 1.0f;
		    b.body.setActive(true);
		} else {
		    b.getColor().r = 0.1f;
		    b.getColor().g = 0.1f;
		    b.getColor().b = 0.1f;
		    b.body.setActive(false);
		}
	    } else if (b.body != null && b.type == -152 && b.counter > -1000) {
		if (state.crystal == 2) {
		    b.getColor().r = 1.0f;
		    b.getColor().g = 1.0f;
		    b.getColor().b = 1.0f;
		    b.body.setActive(true);
		} else {
		    b.getColor().r = 0.1f;
		    b.getColor().g = 0.1f;
		    b.getColor().b = 0.1f;
		    b.body.setActive(false);
		}
	    }
	    if (b.body != null && b.type == -154 && b.counter > -1000) {
		if (state.crystal2 == 3) {
		    b.getColor().r = 1.0f;
		    b.getColor().g = 1.0f;
		    b.getColor().b = 1.0f;
		} else {
		    b.getColor().r = 0.4f;
		    b.getColor().g = 0.4f;
		    b.getColor().b = 0.4f;
		}
	    } else if (b.body != null && b.type == -155 && b.counter > -1000) {
		if (state.crystal2 == 4) {
		    b.getColor().r = 1.0f;
		    b.getColor().g = 1.0f;
		    b.getColor().b = 1.0f;
		} else {
		    b.getColor().r = 0.4f;
		    b.getColor().g = 0.4f;
		    b.getColor().b = 0.4f;
		}
	    }

	}
    }

    /**
     * Sets the first wallItemsTop.size wall images to the blue band when dangerzone is 0, and to
     * the red band otherwise.
     */
    public void updateDangerzone() {
	if (wallItemsTop != null) {
	    for (int i = 0; i < wallItemsTop.size; i++) {
		BWall wall = wallObjects.get(i);
		if (wall != null && wall.image != null) {

		    if (state.dangerzone == 0) {
			wall.image.region = getRegion("blueband");
		    } else {
			wall.image.region = getRegion("redband");
		    }
		}
	    }
	}
    }

    /**
     * Tutorial hints, shown only for level l1 and not on TV. nr 1 shows a pulsing touch icon; nr 2
     * circles a touch icon around the paddle. Each hint shows once and in order, tracked by
     * lastLevelHelp.
     */
    public void showLevelHelp(int nr) {
	if (state.level == 1 && state.episode == 'l' && lastLevelHelp <= 1) {
	    if (MaApp.subsystem != MaSystem.TV) {
		map.group.clear();
		if (nr == 1 && lastLevelHelp == 0) {
		    MaImage e = addElement(map.group, new MaImage(), "touch", 450, 700, false);
		    e.setRotation(90);
		    e.setWidth(109.200005f);
		    e.setHeight(61.2f);

		    e.addAction(sequence(fadeIn(20), scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20),
			scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20), scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20),
			scaleTo(1.1f, 1.1f, 20), scaleTo(1, 1, 20), fadeOut(20), removeActor()));
		} else if (nr == 2 && lastLevelHelp == 1) {
		    MaImage e = addElement(map.group, new MaImage(), "touch", paddle.getX(), paddle.getY() - 50, false);
		    e.setRotation(90);
		    e.setWidth(109.200005f);
		    e.setHeight(61.2f);
		    e.addAction(sequence(ActionMoveCircular.actionEllipse(paddle.getX(), paddle.getY() - 50, 100, 50, 1, false, 100),
			ActionMoveCircular.actionEllipse(paddle.getX(), paddle.getY() - 50, 100, 50, 1, false, 100)));
		    e.addAction(sequence(alpha(0), alpha(1, 20), delay(200), fadeOut(20), removeActor()));
		    e.act(1);
		}
		lastLevelHelp=nr;
	    }
	}
    }
    public void hideLevelHelp() {
    }

    /**
     * Adds points times bonusMultiplier, plus gems, then refreshes _score. Scoring counts only
     * while playing (startedFinishing -1), in an arena's last stage, or when ignoreFinishing is
     * set, as it is for life bonuses.
     */
    public void updateScore(int points, int gems, boolean ignoreFinishing) {
	if (ignoreFinishing || state.startedFinishing == -1 || (state.arenaLevels != null && state.arenaCurrent >= state.arenaLevels.length - 1)) {
	    state.points += bonusMultiplier * points;
	    state.gems += gems;
	    if (specialElements.containsKey("_score")) {
		MaInText t = (MaInText) specialElements.get("_score");
		buildStringWithInt("", state.points);
		t.label.setText(sBuilder);
	    }
	}
    }

    /**
     * Adds points with no multiplier and no gating; with 0 it just redraws the label.
     */
    public void updateScoreSimple(int points) {
	state.points += points;
	if (specialElements.containsKey("_score")) {
	    MaInText t = (MaInText) specialElements.get("_score");
	    buildStringWithInt("", state.points);
	    t.label.setText(sBuilder);
	}
    }

    //start, pause, fail, finish
    public void showLevelDialog(String type) {
	if (controller != null) controller.setGlobalDeadZone(0.5f);
	ap.order("ads:show");
	dialogType = type;
	// Any dialog pauses the game; hideLevelDialog undoes this.
	state.paused = true;
	grLevelDialog.clear();
	// Removing and re-adding grFirst and then the dialog puts both last in draw order, with the
	// dialog on top.
	grLevelDialog.remove();
	grFirst.remove();
	stage.addActor(grFirst);
	stage.addActor(grLevelDialog);

	// Only the finish dialog has a TV version.
	if (MaApp.subsystem == MaSystem.TV && type.equals("finish")) {
	    loadSVGScreen("interface/level-" + type + "-tv.svg", grLevelDialog);
	} else {
	    loadSVGScreen("interface/level-" + type + ".svg", grLevelDialog);
	}

	if (controller != null) controller.selectingGroup = grLevelDialog;

	if (type.equals("pause")) {
	    // The huge pause count stops physics until hideLevelDialog sets it back to 0.
	    state.physicsPause = 1000000;
	} else if (type.equals("start")) {
	    MaApp.playSound("fan3.ogg");

	    // The saved status decides the stars shown: status 1 shows one star and status 3 or more
	    // shows all three; -1 and 0 show none.
	    int status = loadLevelStatus(state.level, state.episode);

	    specialElements.get("_star0").setVisible(false);
	    specialElements.get("_star1").setVisible(false);
	    specialElements.get("_star2").setVisible(false);

	    if (status >= 1) {
		specialElements.get("_star0").setVisible(true);
	    }
	    if (status >= 2) {
		specialElements.get("_star1").setVisible(true);
	    }
	    if (status >= 3) {
		specialElements.get("_star2").setVisible(true);
	    }

	    MaInText t = (MaInText) specialElements.get("_highscore");
	    int highscore = loadLevelHighscore(state.level, state.episode);
	    t.setText("" + highscore);

	    MaInText t1 = (MaInText) specialElements.get("_hs");
	    t1.setText("" + highscore);

	    ((MaInText) specialElements.get("_fps")).setText("");

	    MaInText t2 = (MaInText) specialElements.get("_goal");
	    t2.setText(ap.gl("Goal: Clear ") + state.minimum + "%");

	} else if (type.equals("fail")) {

	    MaApp.playSound("fail1.ogg");
	    float r = (float) Math.random();
	    if (r > 0.66f) {
		MaApp.playSound("tryagain.ogg");
	    } else if (r > 0.33f) {
		MaApp.playSound("whatashame.ogg");
	    } else {
		MaApp.playSound("oh.ogg");
	    }

	} else if (type.equals("finish")) {
	    // Adds the level's gems to the checksummed total.
	    long c = loadCLong("ggm", 0);
	    saveCLong("ggm", state.gems + c);

	    MaApp.playSound("music2.ogg");

	    specialElements.get("_star0").setVisible(false);
	    specialElements.get("_star1").setVisible(false);
	    specialElements.get("_star2").setVisible(false);

	    if (state.stars >= 1) {
		animateStarIn((MaImage) specialElements.get("_star0"), 0, 1);
	    }
	    if (state.stars >= 2) {
		animateStarIn((MaImage) specialElements.get("_star1"), 1, 2);
	    }
	    if (state.stars >= 3) {
		animateStarIn((MaImage) specialElements.get("_star2"), 2, 3);
	    }

	    //highscore
	    saveLevelHighscore(state.level, state.episode, state.points);
	    // Status only ever rises, so a replay with fewer stars keeps the best result.
	    if (loadLevelStatus(state.level, state.episode) < state.stars) {
		saveLevelStatus(state.level, state.episode, state.stars);
	    }

	    // When the next level is locked, the next button shows the level-select icon instead.
	    if (!isLevelAccessible(state.level + 1, state.episode, true)) {
		MaImage i = (MaImage) specialElements.get("_nextlevel");
		i.region = getRegion("selectlevel");
	    }

	    MaInText t = (MaInText) specialElements.get("_highscore");
	    int highscore = loadLevelHighscore(state.level, state.episode);
	    t.setText("" + highscore);

	    MaInText t1 = (MaInText) specialElements.get("_yourscore");
	    t1.setText("" + state.points);

	    //NEW HIGH SCORE STUFF
	    if (highscore == state.points) {
		// The saved high score equals this run's points, which also happens on a tie with an
		// earlier record. The score label turns gold and shakes three times.
		MaApp.playSound("fan2.ogg");
		t1.label.getColor().r = 1.0f;
		t1.label.getColor().g = 0.9f;
		t1.label.getColor().b = 0.5f;
		//should shake a little

		executeAction(t1.label, "shake", 250);
		executeAction(t1.label, "shake", 300);
		executeAction(t1.label, "shake", 350);

		animateShineSimple(grLevelDialog, (MaImage) specialElements.get("_share"), 100, 200);
		if (firstPlay > (MaApp.getUnixtime() - 86400)) {

		}
	    }

	    if (specialElements.containsKey("_rate") && specialElements.containsKey("_rate2")) {
		specialElements.get("_rate").setVisible(false);
		specialElements.get("_rate2").setVisible(false);
	    }

	    if (MaApp.system == MaSystem.iOS && specialElements.containsKey("_share") && specialElements.containsKey("_share2")) {
		specialElements.get("_share").setVisible(false);
		specialElements.get("_share2").setVisible(false);
	    }

	    MaInText t2 = (MaInText) specialElements.get("_completed");
	    t2.setText(getLevelName(state.level, state.episode, true) + " " + ap.gl("completed!"));

	    // Premium builds add a voice line chosen by star count.
	    if (MaApp.premium) {
		switch (state.stars) {
		    case 0:
			MaApp.playSound("acceptable.ogg");
			break;
		    case 1:
			MaApp.playSound("notbad.ogg");
			break;
		    case 2:
			MaApp.playSound("good.ogg");
			break;
		    case 3:
			MaApp.playSound("nice.ogg");
			break;
		    case 4:
			MaApp.playSound("extremelygood.ogg");
			break;
		}
	    }

	    // 4 stars means an extreme finish, so the banner stays on the dialog.
	    if (state.stars >= 4) {
		showExtreme(true, 680);
	    }
	}
    }

    /**
     * Animates one star into the finish dialog. Four parallel sequences handle its scale, its
     * alpha, a 500-unit drop ending in a thud sound, and the numbered star sound.
     */
    public void animateStarIn(MaImage star, int index, int nr) {
	star.setVisible(true);
	// Each star starts 4x larger, 500 units higher and transparent, then settles after
	// index*100+10. For example, index 2 starts at 210. Its star sound plays 50 later.
	star.addAction(sequence(scaleTo(4, 4), delay(index * 100 + 10), scaleTo(1, 1, 100)));
	star.addAction(sequence(alpha(0), delay(index * 100 + 10), alpha(1, 100)));
	star.addAction(sequence(moveBy(0, 500), delay(index * 100 + 10), moveBy(0, -500, 100), MaActions.playSound("fan1.ogg", 1)));
	star.addAction(sequence(delay(index * 100 + 10 + 50), MaActions.playSound("star" + nr + ".ogg", 1)));
	star.act(1);
    }

    /**
     * Closes the dialog and resumes play: unpauses, returns controller focus to the interface
     * group, zeroes physicsPause and restores the fine 0.05 dead zone used in play.
     */
    public void hideLevelDialog() {
	dialogType = "";
	ap.order("ads:hide");
	clearGroup(grLevelDialog);
	state.paused = false;
	if (controller != null) controller.selectingGroup = curIntGroup;
	state.physicsPause = 0;
	if (controller != null) controller.setGlobalDeadZone(0.05f);
    }

    /**
     * Shows _life1.._life6 for the lives left, so lives 3 shows the first three. In arena runs it
     * appends the stage counter, current of total, to the level name.
     */
    public void redrawLevelData() {
	for (int i = 1; i < 7; i++) {
	    MaImage im = (MaImage) specialElements.get("_life" + i);
	    if (im != null) {
		if (state.lives > i - 1) {
		    im.setVisible(true);
		} else {
		    im.setVisible(false);
		}
	    }
	}

	if (state.arenaLevels != null) {
	    ((MaInText) specialElements.get("_levelname")).setText(getLevelName(state.level, state.episode, true)
		+ " (" + (state.arenaCurrent + 1) + "/" + state.arenaLevels.length + ")");
	}
    }

    /**
     * Reskins the paddle. Each Spine region attachment named paddle-<part> gets the region
     * paddleN-<part> from game.atlas when that region exists. Paddles 0, 3, 4 and 5 use the shared
     * laser sprite.
     */
    public void setupPaddle(int nr) {
	currentPaddle = nr;
	if (nr == 0 || nr == 3 || nr == 4 || nr == 5) {
	    paddleLaser = "paddle-laser";
	} else {
	    paddleLaser = "paddle" + currentPaddle + "-laser";
	}

	for (Slot s : paddle.skeleton.getSlots()) {
	    if (s.getAttachment() instanceof RegionAttachment) {
		RegionAttachment a = (RegionAttachment) s.getAttachment();
		if (a.getName().startsWith("paddle-")) {

		    TextureAtlas.AtlasRegion reg = atlas2.findRegion(a.getName().replace("paddle-", "paddle" + nr + "-"));
		    if (reg != null) a.setRegion(reg);
		}
	    }
	}
    }


	/**
	 * Creates the Spine paddle in grGame at 0.4 of its 400x475 art, which is 160x190, centred
	 * horizontally, with a body of type 10 and the current skin.
	 */
	public void drawPaddle() {
		paddle = (BPaddle) addElement(grGame, new BPaddle(), "paddle", MaApp.width - 100, 150, true);
		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		paddle.setX((MaApp.width - paddle.getWidth()) / 2);
		paddle.animShiftX = paddle.getOriginX();
		paddle.animShiftY = paddle.getOriginY();
		paddle.loadAnimations(atlas2, "paddle");
		paddle.type = 10;
		paddle.rebuildBody(1);
		paddle.pushAnimation("size0", false, false);
		paddle.pushAnimation("standby", false, true);

		embodied.add(paddle);
		animable.add(paddle);

		setupPaddle(currentPaddle);

	}

	/**
	 * Launches a stuck ball in direction (x, y). ignorePaddle keeps preSolve from bouncing the
	 * ball straight off the paddle, and justShot is set to 160.
	 */
	public void startBall(BBall ball, float x, float y) {
		// Clamps the ball inside the field before the push.
		if (ball.getX() < 0)
			ball.setX(5);
		if (ball.getX() > 785)
			ball.setX(775);

		paddle.startPosition = false;

		ball.stickedPaddle = null;
		ball.ignorePaddle = 10;
		ball.unstickCountdown = 0;
		ball.justShot = 160;

		ball.moveBall(x, y);

		// Moves the tutorial on to the drag hint.
		showLevelHelp(2);

		reassessHandArrow();
	}

	/**
	 * On TV the hand arrow is shown only while a ball waits on the paddle, because it serves as
	 * the launch aim.
	 */
	public void reassessHandArrow() {
		if (MaApp.subsystem == MaSystem.TV && controller.handArrow != null) {
			boolean sticked = false;
			for (BBall b : balls) {
				if (b.stickedPaddle == paddle) {
					sticked = true;
					break;
				}
			}

			if (sticked) {
				controller.handArrow.setVisible(true);
			} else {
				controller.handArrow.setVisible(false);
			}
		}
	}

	/**
	 * Resets the paddle after a lost life or for a new level: white lines removed, size 0 (or 2 in
	 * easy mode), animations reset, body rebuilt and a fresh ball stuck on top. With
	 * withoutReallyMoving the paddle keeps its position.
	 */
	public void movePaddleToStartPosition(boolean withoutReallyMoving) {

		removeWhiteLines();

		state.whiteLines = 0;

		paddle.size = 0;

		paddle.defaultSize = 0;
		if (state.mode == 0) {
			paddle.size = 2;
			paddle.defaultSize = 2;
		}

		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		if (!withoutReallyMoving) {
			paddle.setX((MaApp.width - paddle.getWidth()) / 2);

			if (MaApp.subsystem == MaSystem.TV) {
				paddle.setY(75);
			}

		}
		paddle.animShiftX = paddle.getOriginX();
		paddle.animShiftY = paddle.getOriginY();
		paddle.sticky = false;
		paddle.lastShot = -1;
		paddle.rebuildBody(1);
		paddle.pushAnimation("size" + paddle.size, false, false);
		paddle.pushAnimation("standby", true, true);

		addBallToStartPosition();

		// Clears the last touch so the next drag starts fresh.
		touch.x = -100000;

	}

	/**
	 * Sticks a new ball at 60 percent of the paddle's width and height. ignorePaddle 1000 keeps it
	 * from bouncing off while stuck, and unstickCountdown is set to 30*60. initialStickPoint
	 * stores the ball's offset from the paddle corner.
	 */
	public void addBallToStartPosition() {
		float x = paddle.getX() + paddle.getWidth() * 0.6f;
		float y = paddle.getY() + paddle.getHeight() * 0.6f;
		BBall ball = addBall(x, y, 0, 0, 1);
		paddle.startPosition = true;

		ball.initialStickPoint.x = ball.getX() - paddle.getX();
		ball.initialStickPoint.y = ball.getY() - paddle.getY();
		ball.stickedPaddle = paddle;
		ball.ignorePaddle = 1000;
		ball.unstickCountdown = 30 * 60;

		reassessHandArrow();
	}

	/**
	 * Removes special looks after a subtype change: size back to 30x30, rotation reset, body
	 * rebuilt at that size, and trails back to ball-after.
	 */
	public void normaliseBall(BBall b) {
		b.clearActions();
		b.setRotation(0);
		b.setWidth(30);
		b.setHeight(30);
		b.setOriginCenter();
		b.rebuildBody(1);
		for (int i = 0; i < 6; i++) {
			if (b.trails[i] != null) {
				b.trails[i].region = getRegion("ball-after");
				b.trails[i].setScale(1, 1);
			}
		}

	}

	/**
	 * Spawns a pooled 30x30 ball with a shadow and five trails. Its body is a Box2D bullet unless
	 * the device is slow, so fast balls don't tunnel through bricks. It counts toward state.balls,
	 * which update watches to take a life when the count reaches zero.
	 */
	public BBall addBall(float x, float y, float vx, float vy, float scale) {

		BBall b = (BBall) addElement(grAboveGame, getPoolBall(), "ball", x, y, false);
		b.setWidth(30);
		b.setHeight(30);
		b.rebuildBody(1);
		if (!slowdevice)
			b.body.setBullet(true);
		b.shadow = addElement(grShadow, getSafePoolImage(), "ball-shadow", x, y, false);
		for (int i = 0; i < 5; i++) {
			b.trails[i] = addElement(grGame, getSafePoolImage(), "ball-after", x, y, false);
			b.trails[i].setWidth(20);
			b.trails[i].setHeight(20);

		}
		// Re-adding the ball puts it last in grAboveGame, so it draws above anything added there
		// earlier.
		b.remove();
		grAboveGame.addActor(b);

		balls.add(b);
		if (state.balls < 0)
			state.balls = 0;
		state.balls++;

		b.moveBall(vx, vy);

		b.update(true, frame, b.getY() > state.ballbarriery, paddle.body.getLinearVelocity().len(), paddle.dst(b) < 100);

		embodied.add(b);

		// TV builds narrow minSpeedBelow and maxSpeedBelow to 4..15.
		if (MaApp.subsystem == MaSystem.TV) {
			b.minSpeedBelow = 4;
			b.maxSpeedBelow = 15;
		}
		return b;
	}

	/**
	 * Paddle shot using the current laser sprite, sized 30*0.76 by 30*0.86.
	 */
	public BBall addShot(float x, float y, float vx, float vy, float scale) {
		return addShot(paddleLaser, x, y, vx, vy, scale, 30 * 0.76f, 30 * 0.86f);

	}

	/**
	 * Shots are subtype 2 balls pushed by a force rather than given a velocity. They are not
	 * counted in state.balls, so losing them costs nothing.
	 */
	public BBall addShot(String region, float x, float y, float vx, float vy, float scale, float wi, float he) {
		BBall b = (BBall) addElement(grGame, new BBall(), region, x, y, false);
		b.setWidth(wi);
		b.setHeight(he);
		b.rebuildBody(1);
		b.subtype = 2;

		for (int i = 0; i < 5; i++) {
			b.trails[i] = addElement(grGame, getSafePoolImage(), region, x, y, false);
			b.trails[i].setWidth(7.6f);
			b.trails[i].setHeight(8.6f);
		}
		b.remove();
		grGame.addActor(b);

		balls.add(b);

		b.body.applyForceToCenter(vx * 200 / (MaPhys.multiplier / 50), vy * 200 / (MaPhys.multiplier / 50), true);

		b.update(true, frame, b.getY() > state.ballbarriery, paddle.body.getLinearVelocity().len(), paddle.dst(b) < 100);
		embodied.add(b);

		return b;
	}

	@Override
	public void partialResume() {
		super.partialResume();

		playMusic();
	}

	@Override
	public void pause() {
		MsiLog.log("pause");
		super.pause();
		ap.stopMusic();
	}

	/**
	 * Levels l55, l96, l135, l167, c35 and x35 play the reloaded track; every other level and
	 * every menu plays the normal one.
	 */
	public void playMusic() {
		if (state.episode == 'l' && (state.level == 55 || state.level == 96 || state.level == 135 || state.level == 167)) {
			ap.loadAndPlayMusic("music/mirstation-reloaded.ogg");
		} else
		if (state.episode == 'c' && state.level == 35) {
			ap.loadAndPlayMusic("music/mirstation-reloaded.ogg");
		} else
		if (state.episode == 'x' && state.level == 35) {
			ap.loadAndPlayMusic("music/mirstation-reloaded.ogg");
		} else {
			ap.loadAndPlayMusic("music/mirstation.ogg");
		}
	}

	/**
	 * Level map for state.galaxy. Loads the background, the map SVG into map.group and the option
	 * buttons, and runs map.init after the load. Controller focus goes to the map group.
	 */
	public void drawSelectLevel() {
		if (state.mode == 0) {
			loadBack("back-11.jpg");
		} else
		{
			loadBack("back-7.jpg");
		}
		unDrawLevel();
		round = "selectlevel";
		map.clear(this, true);
		clearToFront(grFirst);

		clearGroup(grGame);
		clearGroup(grSecond);

		curIntGroup = grFirst;
		if (controller != null)
			controller.selectingGroup = map.group;

		if (!slowdevice)
			drawStarParticles(grSecond, 100);

		loadSVGScreen("interface/selectlevelback.svg", grFirst);

		loadSVGScreen("interface/selectlevel" + state.galaxy + ".svg", map.group);

		drawOptionsButtons(grFirst);
		stage.act(1);

		map.init(this);

		if (MaApp.subsystem == MaSystem.TV) {
			addHandArrow(grFirst);
		}
		updateGemsCount();
	}

	/**
	 * Refreshes _gems from the checksummed total when the current screen has that label.
	 */
	public void updateGemsCount() {
		if (specialElements.containsKey("_gems")) {
			MaInText gems = (MaInText) specialElements.get("_gems");
			long c = loadCLong("ggm", 0);
			gems.setText("" + c);
		}
	}

	/**
	 * Creates the pulsing touch cursor at screen centre and hands it to the controller with a
	 * coarse dead zone.
	 */
	public void addHandArrow(Group gr) {
		MaImage e = addElement(gr, new MaImage(), "touch", 0, 0, false);
		e.setRotation(90);
		e.setWidth(185);
		e.setHeight(102);
		e.setOriginCenter();
		e.setX(MaApp.width / 2f);
		e.setY(MaApp.height / 2f);
		e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 50f), Actions.scaleTo(1f, 1f, 50f))));

		if (controller != null) {
			controller.handArrow = e;
			controller.setGlobalDeadZone(0.5f);
		}
	}

	/**
	 * Marks a requires button as locked: 'b' buttons show a red dot, and 'r' buttons are greyed
	 * out and made untouchable.
	 */
	public void setButtonNotActive(char type, Actor a) {
		if (type == 'b') {
			((MaInImage) a).region = getRegion("reddot");
		} else
		if (type == 'r') {
			disableLevelButton(a);
		}
	}

	/**
	 * Marks a requires button as open. A focusin of unlocks-<key>-<key> also opens each listed
	 * level that is still locked.
	 */
	public void setButtonActive(char type, Actor a, int status) {
		if (type == 'b') {
			((MaInImage) a).region = getRegion("greendot");
		} else
		if (type == 'r') {
			enableLevelButton(a, status);
		}

		if (a instanceof MaInImage) {

			MaInImage button = (MaInImage) a;
			if (button.focusin.startsWith("unlocks")) {
				// Marks each listed level as available if it is still locked
				Preferences p = Gdx.app.getPreferences(getProgressCode());
				// unlocks-l8-l9 splits into unlocks, l8 and l9. Each key whose value is below -1,
				// including absent keys, becomes -1, which means shown but unplayed.
				String[] s = button.focusin.split("\\-");
				for (int i = 0; i < s.length - 1; i++) {
					int progress = p.getInteger(s[i + 1], -2);
					if (progress < -1) {

						p.putInteger(s[i + 1], -1);
					}
				}
				p.flush();
			}
		}

	}

	/**
	 * Hard and easy modes keep separate progress files.
	 */
	public String getProgressCode() {
		return state.mode == 1 ? MaApp.prefix + "progress" : MaApp.prefix + "easyprogress";
	}

	/**
	 * Level button by status: 4 or more shows the extreme icon, 3 shows gold, 0..2 show green, and
	 * -1 keeps the existing image at 80 percent alpha. Other values change nothing.
	 */
	public void enableLevelButton(Actor a, int status) {

		if (status >= 4) {
			((MaInImage) a).region = getRegion("extremelevel");
			a.getColor().a = 1;
		} else if (status >= 3) {
			((MaInImage) a).region = getRegion("goldlevel");
			a.getColor().a = 1;
		} else if (status >= 0) {
			((MaInImage) a).region = getRegion("greenlevel");
			a.getColor().a = 1;
		} else if (status == -1) {
			a.getColor().a = 0.8f;
		}
	}

	public void disableLevelButton(Actor a) {

		a.setTouchable(Touchable.disabled);
		a.getColor().r = 0.3f;
		a.getColor().g = 0.3f;
		a.getColor().b = 0.3f;
		a.getColor().a = 1;
	}

	/**
	 * Name for the HUD and dialogs. full gives words such as Level 12; the short form gives 12 or
	 * B12. The number comes from state.level, and unknown episodes give Mystery Level.
	 */
	public String getLevelName(int level, char episode, boolean full) {

		String ret = "Mystery Level";
		if (full) {
			if (episode == 'l') {
				ret = "Level " + state.level;
			} else if (episode == 'b') {
				ret = "Bonus " + state.level;
			} else if (episode == 'a') {
				ret = "Arena " + state.level;
			} else if (episode == 'x') {
				ret = "Remix " + state.level;
			} else if (episode == 'c') {
				ret = "Level C" + state.level;
			}
		} else {
			if (episode == 'l') {
				ret = "" + state.level;
			} else if (episode == 'b') {
				ret = "B" + state.level;
			} else if (episode == 'a') {
				ret = "A" + state.level;
			} else if (episode == 's') {
				ret = "S" + state.level;
			} else if (episode == 'r') {
				ret = "R" + state.level;
			}
			else if (episode == 'c') {
				ret = "C" + state.level;
			}
		}
		return ret;
	}

	/**
	 * Runs after an SVG loads into gr and turns titled elements into game objects. Labels are
	 * filled from progress, walls and the barrier become static Box2D bodies, episode and requires
	 * buttons are styled from saved progress, and level- buttons get their numbers.
	 */
	@Override
	public void afterLoading(Group gr) {

		Preferences p = Gdx.app.getPreferences(getProgressCode());
		for (Actor a : gr.getChildren()) {
			if ((a instanceof MaInText)) {
				String t = ((MaInText) a).title;

				if (t.startsWith("shortinfo")) {
					// Nothing
				} else
				if (t.startsWith("_epinfo")) {
					// _epinfo-<n> counts levels with a status of 0 or more. -0 counts c1..c35; -1
					// counts levels 1..217 of each of l, b and a against a total of 217; -100
					// counts x1..x35. Ten solved l levels show solved: 10/217.
					String[] s = t.split("\\-");
					int solved = 0;
					int total = 0;
					if (s[1].equals("0")) {
						total = 35;
						for (int i = 1; i < 36; i++) {
							int status = this.loadLevelStatus(i, 'c');
							if (status >= 0) {
								solved++;
							}
						}
					} else
					if (s[1].equals("1")) {
						total = 217;
						for (int i = 1; i < 217 + 1; i++) {
							int status = this.loadLevelStatus(i, 'l');
							if (status >= 0) {
								solved++;
							}
						}
						for (int i = 1; i < 217 + 1; i++) {
							int status = this.loadLevelStatus(i, 'b');
							if (status >= 0) {
								solved++;
							}
						}
						for (int i = 1; i < 217 + 1; i++) {
							int status = this.loadLevelStatus(i, 'a');
							if (status >= 0) {
								solved++;
							}
						}
					} else
					if (s[1].equals("100")) {
						total = 35;
						for (int i = 1; i < 36; i++) {
							int status = this.loadLevelStatus(i, 'x');
							if (status >= 0) {
								solved++;
							}
						}
					}
					((MaInText) a).setText(gl("solved:") + " " + solved + "/" + total);

				} else
				if (t.startsWith("_hs")) {
					((MaInText) a).setText("");
				} else
				if (t.startsWith("_sb2")) {
					// Nothing
				} else
				if (t.startsWith("_sb3")) {
					// Nothing
				} else
				if (t.startsWith("_score")) {
					((MaInText) a).setText("0");
				} else
				if (t.startsWith("_level") || t.startsWith("_levelname")) {
					((MaInText) a).setText(getLevelName(state.level, state.episode, true));
				} else
				if (controller != null && t.startsWith("_pause")) {
					// Lists each controller's Back button name, joined with slashes, and cuts the
					// trailing slash.
					String s = "";
					for (MaControllerMapping m : controller.mappings) {
						s += m.getButtonName(MaControllerKey.Back) + "/";

					}

					if (s.length() > 2) {
						s = s.substring(0, s.length() - 1);
					}
					((MaInText) a).setText(s);
				}
			} else if (a instanceof MaInImage) {
				MaInImage i = (MaInImage) a;
				String title = i.title;
				String t = i.click;
				if (title == null)
					title = "";
				// In easy mode, _whiteblocks placeholders become faint white bricks; in the other
				// mode they are simply dropped.
				if (title.startsWith("_whiteblocks")) {
					i.setVisible(false);
					i.addAction(Actions.removeActor());

					if (state.mode == 0) {
						BBrick brick = addBrick(i.getX(), i.getY(), i.getRotation(), i.getWidth(), i.getHeight(), "brik-white", "", 0, "");
						brick.getColor().a = 0.6f;
					}

				} else
				if ((title.startsWith("_left")) || (title.startsWith("_right"))) {
					// Side walls are invisible static rectangles. User data 2 (left) or 3 (right)
					// tells preSolve which wall a ball hit, and the index lists let shakeWall find
					// neighbours.
					i.getColor().a = 0;
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));
					if ((title.startsWith("_left")))
						wallItemsLeft.add(wallKeys.size - 1);
					else
						if ((title.startsWith("_right")))
							wallItemsRight.add(wallKeys.size - 1);
					Body body = phys.addRectangle(i.getX() + i.getWidth() / 2, i.getY(), i.getWidth(), i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					if ((title.startsWith("_left")))
						body.setUserData(new BBData(2, i));
					else body.setUserData(new BBData(3, i));
					phys.setFriction(body, 1);
				} else
				if (title.startsWith("_sb1")) {
					// Hides the side bar on TV
					if (MaApp.subsystem == MaSystem.TV) {
						if (title.equals("_sb1")) {
							a.setVisible(false);
						}
					}
				} else
				if (title.startsWith("_topborder")) {
					// Top borders are static bodies five times the image height, anchored at the
					// corner. topWalls keeps them so extreme mode can lower them.
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));
					wallItemsTop.add(wallKeys.size - 1);

					Body body = phys.addRectangleNotCentered(i.getX(), i.getY(), i.getWidth(), i.getHeight() * 5, 1);

					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(1, i));
					phys.setFriction(body, 1);
					topWalls.add(body);
				} else
				if (title.startsWith("_bottomborder")) {
					// Bottom borders get type 4, which preSolve treats as the place where balls
					// are lost.
					i.getColor().a = 0.4f;
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));
					wallItemsBottom.add(wallKeys.size - 1);

					Body body = phys.addRectangle(i.getX(), i.getY() + i.getHeight() / 2, i.getWidth(), i.getHeight(), 1);

					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(4, i));
					phys.setFriction(body, 1);
				} else
				if (title.startsWith("_line")) {
					// The progress bar remembers its full region width in value and starts empty;
					// updateLine grows it.
					i.value = i.region.getRegionWidth();
					i.region.setRegionWidth(0);
					i.setWidth(0);

				} else
				if (title.startsWith("_barrier")) {
					// The barrier sets two heights. barriery, 130 below it, is the height the
					// paddle can't climb past; ballbarriery, 30 above it, feeds ball updates and
					// extreme landing.
					barrier = i;
					i.getColor().a = 0.4f;
					wallKeys.add(i);
					wallObjects.add(new BWall(i.getX(), i.getY(), i.getColor().a, i));

					wallItemsBarrier.add(wallKeys.size - 1);

					state.barriery = i.getY() - 130;
					state.ballbarriery = i.getY() + 30;

					Body body = phys.addRectangle(i.getX() + i.getWidth() / 2, i.getY() + i.getHeight() / 2, i.getWidth(), i.getHeight(), 1);

					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(11, i));
					phys.setFriction(body, 1);
				} else
				if (title.startsWith("episode") || title.startsWith("cepisode")) {

					// Wiggles available episodes and greys out locked ones
					int e = getEpisodeStatus(title);
					// A status of -1 wiggles after a 100 frame delay, and -2 greys the button
					// out.
					if (e == -1) {
						a.addAction(Actions.sequence(Actions.delay(100f), Actions.forever(Actions.sequence(Actions.rotateBy(5, 30), Actions.rotateBy(-10, 60), Actions.rotateBy(10, 60), Actions.rotateBy(-10, 60), Actions.rotateBy(5, 30)))));
					} else
					if (e == -2) {
						a.getColor().r = 0.3f;
						a.getColor().g = 0.3f;
						a.getColor().b = 0.3f;
						a.getColor().a = 1;
					}

				} else
				if (title.startsWith("requires") || title.startsWith("bonusrequires")) {
					// requires-levels-<key>-... counts how many listed keys are below 0. The
					// button is locked if more than one is, or if the only listed key is; so one
					// unfinished key among several still opens it. When open, the status used is
					// that of the click target.
					String[] s = title.split("\\-");

					if (s[1].equals("levels")) {

						// Handle levels
						boolean setToActive = true;
						int count = 0;
						int howmany = s.length - 2;
						for (int i2 = 0; i2 < howmany; i2++) {
							int e = p.getInteger(s[i2 + 2], -2);
							if (e < 0) {
								count++;
							}
						}

						if ((count > 1) || (count == 1 && (howmany <= 1))) {
							setButtonNotActive(title.charAt(0), a);
							setToActive = false;
						}

						if (setToActive) {
							setButtonActive(title.charAt(0), a, p.getInteger(t, -2));
						}
					}
				}

				// A click value of level-l12 becomes type 'l' and number 12.
				if (t.startsWith("level-")) {
					t = t.substring(6);
					setLevelButton(p, gr, a, getInt(t.substring(1)), t.charAt(0));
				}

			}

		}
	}

		
	/**
	 * Saved episode status, -2 if absent. The three first episodes default to -1, which means
	 * open.
	 */
	public int getEpisodeStatus(String title) {
	Preferences p = Gdx.app.getPreferences(getProgressCode());
	int e = p.getInteger(title, -2);
	if (title.equals("episode1") && e==-2) e=-1;
	if (title.equals("cepisode1") && e==-2) e=-1;
	if (title.equals("episode1x") && e==-2) e=-1;
	return e;
	}
	
	public int setEpisodeStatus(String title, int value) {
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		int e = p.getInteger(title, -2);
		if ((title.equals("episode1") && e==-2)) e=-1;
		if ((title.equals("cepisode1") && e==-2)) e=-1;
		if ((title.equals("episode1x") && e==-2)) e=-1;
		return e;	
	}
	
	/**
	 * Status stored under the key type+number, for example l12: -2 is locked, -1 is open but
	 * unplayed, 0..4 are stars earned. l1..l7, c1..c5 and x1..x7 default to -1.
	 */
	public int loadLevelStatus( int number, char type ) {
	Preferences p = Gdx.app.getPreferences(getProgressCode());
	int e = p.getInteger("" + type + number, -2);
	if (number<=7 && type=='l' && e==-2) e=-1;
	if (number<=5 && type=='c' && e==-2) e=-1;
	if (number<=7 && type=='x' && e==-2) e=-1;
	return e;	
	}

	/**
	 * High score stored under a key such as l12hs, or 0 if none.
	 */
	public int loadLevelHighscore ( int number, char type ) {
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		return p.getInteger("" + type + number + "hs", 0);
	}
	
	/**
	 * Writes only a score higher than the saved one.
	 */
	public void saveLevelHighscore ( int number, char type, int value ) {
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		if (loadLevelHighscore(number,type)<value) {
			p.putInteger("" + type + number + "hs", value);
			p.flush();
		}
	}
	
	public void saveLevelStatus( int number, char type, int value ) {
	Preferences p = Gdx.app.getPreferences(getProgressCode());
	p.putInteger(getLevelCode(number,type), value);
	p.flush();
	}
	
	public String getLevelCode ( int number, char type ) {
		return "" + type + number;
	}
	
	/**
	 * Labels an open level button with its number, on a text box three buttons wide centred on it,
	 * and locks greyed buttons otherwise. The text shrinks for B levels and for numbers over 99:
	 * B5 scales 0.6, B25 0.5, 120 0.5.
	 */
	public void setLevelButton( Preferences p, Group gr, Actor a, int number, char type ) {
		int e = loadLevelStatus(number,type);
		if (e>=-1) {
			String text =""+number;
			if (type=='b') text = "B"+number;
			if (type=='a') text = "A"+number;
			if (type=='s') text = "S"+number;
			float w = 0.7f;
			if (type=='b' && number<20) w=0.6f;
			else if (type=='b') w = 0.5f;
			if (number>99) w= 0.5f;
			MaText te = addText(gr, new MaText(text, new Color(1,1,1,1), font), (int) a.getX()-a.getWidth(), (int) (a.getY()), a.getWidth()*3.0f, a.getHeight(), w, w, 1,  false);		
			te.label.setBounds(0, 0, a.getWidth()*3.0f, a.getHeight());
			te.label.setWrap(true);
			te.label.setAlignment(Align.center, Align.center);
			te.label.setColor(0, 0, 0, 1);
			enableLevelButton(a, e);
		} else {
			disableLevelButton(a);
		}
	}
	
	
	/**
	 * Places a title just below the top ad. The ad height is read from getIAnswer right after the
	 * ads:height order, and y is 1265 minus the title height and the ad height. The title fades in
	 * and bounces up from zero scale.
	 */
	public MaText drawTitle(String s, Group g) {
		float w = 800;
		
		MaText t = addText(g, new MaText(ap.gl(s), font), 0, 0, w, 100f, 1f, 1f, 1, false);
		t.label.setColor(0.9f,0.95f,1f,1);
		
		ap.order("ads:height");
		float h = ap.getIAnswer();
		
		t.setY(1265f - t.getHeight()-h);
		t.addAction( Actions.sequence( Actions.alpha(0), Actions.alpha(1,20)) );
		t.addAction( Actions.sequence( Actions.scaleTo(0,0), Actions.scaleTo(1,1,50, Interpolation.bounceOut)  ));
		return t;
	}
	
	/**
	 * Each particle loops forever from the screen centre out to a random point on a circle of
	 * radius height-px+300, growing and fading in as it goes. A random act() call pre-ages each
	 * one so they start spread out.
	 */
	public void drawStarParticles( Group g, int count ) {
			float mx = MaApp.width/2f;
			float my = MaApp.height/2f;
			
			for (int i=0; i<count; i++) {
				
				int speed = MaApp.rand(250,1050);
				float scale = MaApp.rand(5,40)/10f;
				float r = (float) (Math.random()*Math.PI*4);
				float pozx = (float) Math.sin(r)*(MaApp.height - MaApp.px + 300f);
				float pozy = (float) Math.cos(r)*(MaApp.height - MaApp.px + 300f);
				MaImage e = addElement(g, new MaImage(), "particle", mx, my, false );
				e.setColor(MaApp.rand(7,10)/10f,MaApp.rand(7,10)/10f,MaApp.rand(7,10)/10f,1);
				e.addAction(Actions.forever(Actions.sequence( Actions.alpha(0),  Actions.alpha(1, speed/3), Actions.alpha(1, speed/3),  Actions.alpha(1, speed/3) )));
				e.addAction(Actions.forever(Actions.sequence( Actions.scaleTo(0,0), Actions.scaleTo(scale, scale, speed) )));
				e.addAction(Actions.forever(Actions.sequence( Actions.moveTo(mx, my), Actions.moveTo(pozx, pozy, speed))));
				e.act(MaApp.rand(1, speed-1));
			}
	}
	
		/**
		 * Looks in game.atlas first (trying its -small variant at half resolution), then in
		 * main.atlas. Missing names are logged and fall back to the reload region.
		 */
		@Override
		public TextureAtlas.AtlasRegion getRegion( String name ) {
			TextureAtlas.AtlasRegion r; 
			if (resolution==0.5f) {
				r = atlas2.findRegion(name+"-small");
				if (r!=null) return r;
			}
			r = atlas2.findRegion(name);
			if (r==null) {
				r = atlas.findRegion(name);
				if (r==null) {
					if (name.equals("replay")) r = getRegion("reload"); 
					else {
					MsiLog.log("No Such Region: " + name);
					r = getRegion("reload");
					}
				}
			}
			return r;
		}
	
	
// ------------------------------------ GAME ELEMENTS MANAGING FUNCTIONS ------------------------------------------------

		
	public float calculateAngle( float pos, int size) {
		// Bounce angle in degrees from the hit offset pos, which is paddle centre minus ball x.
		// The half-range is 0.4 of 400 for size 0, of 300 for size -1, and up to 800 for size 4.
		// For size 0, pos 0 gives 90 (straight up), 80 gives 180 and -80 gives 0.
		float width = 400f;
		if (size==-1) width = 300f;
		if (size==1) width = 500f;
		if (size==2) width = 600f;
		if (size==3) width = 700f;
		if (size==4) width = 800f;
		
		width *= 0.4f;
		return ((width + pos)/width)*180f - 90f;
	}
	
	/**
	 * Works on a copy of initialVelocity: keeps its speed and sets the angle from calculateAngle.
	 */
	public Vector2 calculateBallVelocity( Vector2 initialVelocity, float bouncePosition, int size) {
		Vector2 v = new Vector2(initialVelocity);
		v.setAngle(calculateAngle(bouncePosition, size));
		return v;
	}
	
	/**
	 * Creates the arms object, which randomizes itself, and plays a cocking sound.
	 */
	public void addArms( ) {
		MaApp.playSound("guncock.ogg", 1f);
		arms = new BArm();
		arms.randomize(this);
	}	
	
	/**
	 * Fires a beam wi wide from (x, y): 1480 tall, or 900 wide and wi tall when vertical. Bricks
	 * it overlaps lose 2 life and are removed below 0, except -200. Other bricks within two brick
	 * sizes wobble away and back, but only when idle, so wobbles don't stack.
	 */
	public void paddleLaser(float wi, float x, float y, boolean vertical) {
		MaImage laser = addElement(grGame, getPoolImage(), "laser", x, y, false);		
		laser.setWidth(wi);
		laser.setHeight(1480f);
		if (vertical) {
			laser.setWidth(900f);
			laser.setHeight(wi);
		}
		laser.getColor().a = 0f;
		laser.addAction( 	Actions.sequence(
                Actions.scaleTo(1.2f, 1.0f, 5),
				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5),
 				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5)));
		laser.addAction( 	Actions.sequence(
                Actions.alpha(1.0f, 5),
				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.0f, 10),
 				Actions.removeActor())
		);
		if (!vertical) {
			 for( BBrick b : bricks ) if (b.body!=null) {
				 // The overlap test checks whether the beam's left or right edge lies inside the
				 // brick, and only for bricks below y 1280. Gold bricks and non-breakable ones are
				 // skipped.
				 if (	
					((laser.getX()>b.getX() && laser.getX()<b.getX()+b.getWidth()) || (laser.getX()+laser.getWidth()<b.getX()+b.getWidth() && laser.getX()+laser.getWidth()>b.getX()))
						&& !b.isGold()
						&& b.getY()<1280f
						&& b.isBreakable()) {
						b.life-=2;
						if (b.life < 0 && b.type!=-200) removeBrick(b, true);
						else {
							updateCracks(b);
							animateShine(b, 30, 0);
						}
					}
				 else if (b.getX()+b.getWidth()*2f>laser.getX() && b.getX()-b.getWidth()*2f<laser.getX()+wi && b.getY()<1280f && b.getActions().size==0) {
					 if (b.getX()+b.getWidth()/2f<laser.getX()+wi/2f) b.addAction( Actions.sequence(Actions.moveTo(b.getX()+0.5f*wi, b.getY() , 15, Interpolation.bounceOut), Actions.moveTo(b.getX(), b.getY() , 15, Interpolation.bounceOut) ));
					 else b.addAction( Actions.sequence(Actions.moveTo(b.getX()-0.5f*wi, b.getY(), 15, Interpolation.bounceOut), Actions.moveTo(b.getX(), b.getY() , 15, Interpolation.bounceOut) ));					 
				 }
			 }
		} else {
			 for( BBrick b : bricks ) if (b.body!=null) {
				 if (	
					((laser.getY()>b.getY() && laser.getY()<b.getY()+b.getHeight()) || 
					(laser.getY()+laser.getHeight()<b.getY()+b.getHeight() && laser.getY()+laser.getHeight()>b.getY()))
						&& !b.isGold() && !b.isUnbreakable()
						&& (b.isBreakable() || b.type==-16)
						) {
						b.life-=2;
						if (b.life < 0 && b.type!=-200) removeBrick(b, true);
						else {
							updateCracks(b);
							animateShine(b, 30, 0);
						}
						
					}
					else if (b.getY()+b.getHeight()*2f>laser.getY() && b.getY()-b.getHeight()*2f<laser.getY()+wi && b.getActions().size==0) {
				 if (b.getY()+b.getHeight()/2f<laser.getY()+wi/2f) b.addAction( Actions.sequence(Actions.moveTo(b.getX(), b.getY()+0.5f*wi , 15, Interpolation.bounceOut), Actions.moveTo(b.getX(), b.getY() , 15, Interpolation.bounceOut) ));
				 else b.addAction( Actions.sequence(Actions.moveTo(b.getX(), b.getY()-0.5f*wi, 15, Interpolation.bounceOut), Actions.moveTo(b.getX(), b.getY() , 15, Interpolation.bounceOut) ));
				}					 					 
			 }
		}
	}
		
	/**
	 * Blows up a ghost. Two pooled explosions and a smoke puff return to the pool after fading.
	 * Bricks in a tall band (within 100 across and 350 up or down) are removed unless -200 or
	 * unbreakable, and other bricks within 300 wobble.
	 */
	public void explodeGhost ( BGhost ghost ) {
		float wi = 120;				
		MaImage explosion = addElement(grShadow, getSafePoolImage(), "explosion", (int) (ghost.getX()+ghost.getWidth()/2f-wi/2f), (int) (ghost.getY()+ghost.getHeight()/2f-wi/2f), false);		
		explosion.setWidth(wi);
		explosion.setHeight(wi);
		explosion.setOriginCenter();
		explosion.getColor().a = 0f;
		explosion.addAction( 	Actions.sequence(
                Actions.scaleTo(1.2f, 1.0f, 5),
				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5),
 				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5)));
		explosion.addAction( 	Actions.sequence(
                Actions.alpha(1.0f, 5),
				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.0f, 10), Actions.alpha(0, 100), BActions.returnToPool(explosion, pool),
 				Actions.removeActor())
		);
	//smoke
		wi = 10;
		MaImage smoke = addElement(grShadow, getSafePoolImage(), "poofblack", (int) (ghost.getX()+ghost.getWidth()/2f-wi/2f), (int) (ghost.getY()+ghost.getHeight()/2f-wi/2f), false);		
		smoke.setWidth(wi);
		smoke.setHeight(wi);
		smoke.setOriginCenter();
		smoke.getColor().a = 0f;
		smoke.addAction(Actions.scaleTo(24f, 24f, 35));
		smoke.addAction( 	Actions.sequence(
                Actions.alpha(1.0f, 5),
				Actions.alpha(0.0f, 30), Actions.alpha(0, 100), BActions.returnToPool(smoke, pool), Actions.removeActor()));
		
		wi = 60;
		MaImage explosion2 = addElement(grGame, getSafePoolImage(), "explosion", (int) (ghost.getX()+ghost.getWidth()/2f-wi/2f), (int) (ghost.getY()+ghost.getHeight()/2f-wi/2f), false);
		explosion2.setWidth(wi);
		explosion2.setHeight(wi);
		explosion2.getColor().a = 0f;
		explosion2.setOriginCenter();
		
		explosion2.addAction( 	Actions.sequence(
                Actions.scaleTo(1.2f, 1.0f, 5),
				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5),
 				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5)));
		explosion2.addAction( 	Actions.sequence(
                Actions.alpha(1.0f, 5),
				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.0f, 10),
				Actions.alpha(0, 100), BActions.returnToPool(explosion2, pool),
 				Actions.removeActor())
		);

		
	    for( BBrick b : bricks ) if (b!=null) if (b.body!=null && b.counter>-1000) {		
			if (b.dstcx(explosion)<100 && b.dstcy(explosion)<350 && b.type!=-200 && !b.isUnbreakable()) {
				removeBrick(b, true);
			}
			else if (	b.dstc(explosion)<300
			 && b.getActions().size==0) {
			 b.addAction( Actions.sequence(Actions.moveTo(b.getX()+MaHelper.rand(-12,12), b.getY()+MaHelper.rand(-12,12) , 15), Actions.moveTo(b.getX(), b.getY() , 15, Interpolation.bounceOut) ));
			}		  
		 }				
	}				


    /**
     * Runs one named effect with its element and returns false for names it doesn't know, so
     * execute can try menu actions next. Most names are queued through addToDo by preSolve,
     * removeBonus and hitBrick, and each branch casts element to the type it needs.
     */
    public boolean doAction(String action, Object element) {
        if (action.equals("crystalRefresh")) {
            playBallSound("arrow.ogg");
            crystalRefresh();
        } else
        if (action.equals("bonusPaddleLaser")) {
            MaApp.playSound("laser3.ogg", 0.5f);
            // The beam is centred on the paddle and starts at 60 percent of its height.
            paddleLaser(40, (int) (paddle.getX() + paddle.getRealWidth() / 2 - 20), (int) (paddle.getY() + paddle.getRealHeight() * 0.6f), false);
        } else
        if (action.equals("pushBall")) {
            // Restores the velocity saved when a ball was frozen by an explosion or a teleport.
            if (element != null) {
                BBall b = (BBall) element;
                if (b.body != null)
                    if (b.stickedVelocity != null) {
                        b.body.setLinearVelocity(b.stickedVelocity);
                        b.stickedVelocity = null;
                    }
            }
        } else
        if (action.equals("ballExplosion")) {

            if (balls.size == 0) return true;


            MaApp.playSound("explosion.ogg", 0.5f);

            // With no element, the first ball explodes. The ball is frozen, and pushBall, placed
            // inside the explosion's alpha sequence, restarts it 25 frames later.
            BBall ball;
            if (element == null) ball = balls.get(0);
            else ball = (BBall) element;


            if (ball.body != null) {
                ball.stickedVelocity = ball.body.getLinearVelocity().cpy();
                ball.body.setLinearVelocity(0, 0);
            }

            float wi = 120;
            MaImage explosion = addElement(grShadow, getSafePoolImage(), "explosion",
                    (int) ((ball.getX() + ball.getWidth() / 2) - wi / 2),
                    (int) (ball.getY() + ball.getHeight() / 2 - wi / 2), false);
            explosion.setWidth(wi);
            explosion.setHeight(wi);
            explosion.setOriginCenter();

            explosion.getColor().a = 0f;
            explosion.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5)));
            explosion.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0.9f, 5), Actions.alpha(1, 5), Actions.alpha(0.9f, 5),
                    Actions.alpha(1, 5), BActionToDo.theAction("pushBall", ball, this), Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(explosion, pool), Actions.removeActor()));

            wi = 10;
            MaImage smoke = addElement(grShadow, getSafePoolImage(), "poofblack",
                    (int) (ball.getX() + ball.getWidth() / 2 - wi / 2),
                    (int) (ball.getY() + ball.getHeight() / 2 - wi / 2), false);
            smoke.setWidth(wi);
            smoke.setHeight(wi);
            smoke.setOriginCenter();
            smoke.getColor().a = 0f;
            smoke.addAction(Actions.scaleTo(24, 24, 35));
            smoke.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0, 30), Actions.alpha(0, 100), BActions.returnToPool(smoke, pool), Actions.removeActor()));


            wi = 60;
            MaImage explosion2 = addElement(grGame, getSafePoolImage(), "explosion",
                    (int) ((ball.getX() + ball.getWidth() / 2) - wi / 2),
                    (int) (ball.getY() + ball.getHeight() / 2 - wi / 2), false);
            explosion2.setWidth(wi);
            explosion2.setHeight(wi);
            explosion2.getColor().a = 0f;
            explosion2.setOriginCenter();

            explosion2.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5)));

            explosion2.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0.9f, 5), Actions.alpha(1, 5), Actions.alpha(0.9f, 5), Actions.alpha(1, 5),
                    Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(explosion2, pool), Actions.removeActor()));

            // Bricks within 150 of the blast centre are removed unless -200 or unbreakable; idle
            // bricks within 300 wobble.
            for (BBrick b : bricks) {
                if (b == element) continue;
                if (b.body == null) continue;
                if (b.counter <= -1000) continue;
                if (b.dstc(explosion) < 150 && b.type != -200 && !b.isUnbreakable()) {
                    removeBrick(b, true);
                } else if (b.dstc(explosion) < 300) {
                    if (b.getActions().size == 0)
                        b.addAction(Actions.sequence(Actions.moveTo(b.getX() + MaHelper.rand(-12, 12), b.getY() + MaHelper.rand(-12, 12), 15), Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)));
                }
            }
        } else if (action.equals("addBall")) {
            // element must be a BBall. The new ball starts at its position, drifts in a random
            // direction and inherits its pointBoost.
            MaImage im = (MaImage) element;
            BBall b = addBall(im.getX(), im.getY(), MaHelper.randF(-1, 1), MaHelper.randF(-1, 1), 1);
            b.pointBoost = ((BBall) element).pointBoost;
        } else if (action.equals("randomBounceBall")) {
            BBall b = (BBall) element;
            if ((b != null) && (b.body != null) && (paddle != null)) {
                // Picks a random direction and rescales the speed into the ball's
                // minSpeedAbove..maxSpeedAbove range.
                Vector2 v = b.body.getLinearVelocity();
                v.scl(MaHelper.randF(b.minSpeedAbove, b.maxSpeedAbove) / v.len());
                b.body.setLinearVelocity(v.setAngle(MaHelper.randF(0, 360)));
            }
        } else if (action.equals("bounceBall")) {
            if (element != null) {
                BBall b = (BBall) element;
                if ((b != null) && (b.body != null) && (paddle != null)) {
                    b.body.setLinearVelocity(calculateBallVelocity(b.body.getLinearVelocity(), b.bouncePosition, paddle.size));
                }
                // After aiming by hit position, blends with the paddle's motion: ratio is
                // |ball|/(|ball|+|paddle|). A ball at 30 and a paddle at 10 give 0.75, so the
                // angle is 0.75 of the ball's plus 0.25 of the paddle's, and the speed becomes
                // 22.5. A still paddle leaves the aim unchanged.
                if ((paddle != null) && (b.body != null)) {
                    Vector2 v1 = b.body.getLinearVelocity();
                    Vector2 v2 = paddle.body.getLinearVelocity();
                    float ratio = v1.len() / (v1.len() + v2.len());
                    float angle = v1.angle() * ratio + v2.angle() * (1 - ratio);
                    b.body.setLinearVelocity(v1.setAngle(angle).scl(ratio));
                }
                playBallSound("l4.ogg");
            }
        } else if (action.equals("dropStar")) {
            addStar((BBrick) element);
        } else if (action.equals("dropBonus")) {
            addBonus((BBrick) element);
        } else if (action.equals("dropFinish")) {
            addBonus((MaImage) element, 'e');

        } else if (action.equals("dropGem")) {
            addGem((BBrick) element);
        } else if (action.equals("lowerall")) {
            // Bricks below the trigger's middle are removed, except stars (-100), -175, and -153
            // or -156 bricks at or below ballbarriery. The rest slide down so the trigger's height
            // lands 200 above barriery: a brick at 900 with the trigger at 700 and barriery 400
            // moves to 800.
            MaApp.playSound("star1.ogg", 1f);

            MaImage im = (MaImage) element;
            for (BBrick b : bricks) {
                if (b == element) continue;
                if (b.body == null) continue;
                if (b.type == -175) continue;
                if (b.getY() < (im.getY() + im.getHeight() / 2)) {
                    if (b.type != -100)
                        if (b.type != -153 || b.getY() > state.ballbarriery)
                        if (b.type != -156 || b.getY() > state.ballbarriery)
                            removeBrick(b, true);
                } else {
                    b.addAction(Actions.moveTo(b.getX(), b.getY() - im.getY() + state.barriery + 200, 35));
                }
            }
        } else if (action.equals("ghostExplode")) {

            // Within 200 of the paddle, easy mode blows the ghost up and shrinks the paddle to
            // size 1 and then one more step. Hard mode costs a life instead, and below 0 lives
            // every ball is queued for removal, so update ends the level. Either way the ghost is
            // scored as crashed.
            BGhost ghost = (BGhost) element;
            if (paddle.dstc(ghost) < 200) {

                ghost.dontTakeLifeFrames = 0;

                if (state.mode == 0) {
                    explodeGhost(ghost);
                    if (paddle.size > 1) paddle.size = 1;
                    addToDo("ensmall");
                } else {
                    animateExplode(paddle, 10, 0, 5);
                    state.lives--;
                    if (state.lives < 0) {
                        for (BBall ball : balls) {
                            addToDo("removeBall", ball);
                        }
                    }
                }
                addToDo("ghostCrashed", ghost);
                redrawLevelData();
            } else {
                if (state.mode == 0) explodeGhost(ghost);
                addToDo("ghostCrashed", ghost);
                redrawLevelData();
            }
        } else if (action.equals("ghostOnPaddle")) {

            BGhost ghost = (BGhost) element;
            // Arms a type-25 ghost's 180-frame counter only when the ghost is enabled and alive,
            // the shield is down, and it is out of its dontTakeLifeFrames period.
            if ((ghost.type == 25) && (ghost.enabled) && (ghost.lives >= 0) && (paddle.fieldFrames <= 0) && (ghost.dontTakeLifeFrames <= 0) && (ghost.counter == 0)) {
                ghost.counter = 180;
            }

        } else if (action.equals("swirl")) {
            BBrick swirl = (BBrick) element;
            // strategyDirection above 1 means a swap is still cooling down. It is set to 400
            // below, and the swirl is ignored until it drops to 1 or less.
            if (swirl.strategyDirection > 1) return true;

            // Parked bricks sit beyond x 5000. When there are none, the swirl fades out and
            // disables its body for good.
            boolean thereis = false;
            for (BBrick b : bricks) {
                if (b.type == -134) continue; //don't count swirl
                if (b.body == null) continue;
                if (b.getX() > 5000) {
                    thereis = true;
                    break;
                }
            }
            if (!thereis) {
                swirl.addAction(Actions.scaleTo(0.2f, 0.2f, 50));
                swirl.addAction(Actions.alpha(0, 50));
                if (swirl.body != null) swirl.body.setActive(false);
                return true;
            } else {
                playBallSound("fan1.ogg");

                blink();
                if (swirl.body != null) swirl.body.setActive(false);
                // Physics pauses for 65 frames while the bricks slide.
                state.physicsPause = 65;
                swirl.strategyDirection = 400;
                swirl.addAction(Actions.sequence(Actions.alpha(0, 50), Actions.alpha(0, 250), Actions.alpha(0, 10), Actions.alpha(1, 10), Actions.alpha(0, 10), Actions.alpha(1, 10)));
                swirl.addAction(Actions.sequence(Actions.scaleTo(0.2f, 0.2f, 50), Actions.scaleTo(0.2f, 0.2f, 250), Actions.scaleTo(1f, 1f, 30), Actions.scaleTo(1.2f, 1.2f, 30), Actions.scaleTo(1f, 1f, 30)));

                // The slide direction alternates with swirlSwaps. Even: a parked brick at 10200
                // jumps to 1200 and slides to 200; odd: it jumps to -800 and slides to 200.
                // Current bricks slide 1000 out and are then parked 10000 further right.
                swirlSwaps++;
                for (BBrick b : bricks) {
                    if (b.type == -134) continue;
                    if (b.body == null) continue;
                    if (b.getX() > 5000) {
                        if (swirlSwaps % 2 == 0) {
                            b.setX(b.getX() - 9000);
                            b.addAction(Actions.moveTo(b.getX() - 1000, b.getY(), 100));
                        } else {
                            b.setX(b.getX() - 11000);
                            b.addAction(Actions.moveTo(b.getX() + 1000, b.getY(), 100));
                        }
                        b.body.setActive(true);
                    } else {
                        if (swirlSwaps % 2 == 0)
                            b.addAction(Actions.sequence(Actions.moveTo(b.getX() - 1000, b.getY(), 100), Actions.moveTo(b.getX() + 10000, b.getY())));
                        else
                            b.addAction(Actions.sequence(Actions.moveTo(b.getX() + 1000, b.getY(), 100), Actions.moveTo(b.getX() + 10000, b.getY())));
                        if (b.body != null) b.body.setActive(false);
                    }
                }

            }
        } else if (action.equals("bendBall")) {

            if (element != null) {
                BBall b = (BBall) element;
                if ((b != null) && (b.body != null) && (paddle != null)) {
                    // Turns the ball by up to 45 degrees either way and keeps its speed.
                    helperVector.x = b.body.getLinearVelocity().x;
                    helperVector.y = b.body.getLinearVelocity().y;
                    helperVector.rotate(MaHelper.rand(-45, 45));
                    b.body.setLinearVelocity(helperVector);

                }
                BApp.playSound("bubble.ogg", 0.3f);
            }
        } else if (action.equals("ghostCrashed")) {
            BGhost ghost = (BGhost) element;

            // Only ghost types above 22 get an effect: an explosion when out of lives, a flash
            // otherwise.
            if ((ghost.type > 22) && (ghost.lives <= 0))
                animateExplode(ghost, 10, 0, 5);
            else if (ghost.type > 22)
                animateBlinkCircle(grGame, ghost, 10, 0);
            removeGhost(ghost);
            // Each crash is worth valueOfGhost divided by the crashes so far, so with 100 the
            // first three give 100, 50 and 33. The tenth and later crashes give nothing, and
            // nothing is scored once finishing has begun.
            state.pointedGhosts++;
            if (state.startedFinishing < 0 && state.pointedGhosts < 10)
                updateScore(state.valueOfGhost / state.pointedGhosts, 0, false);
        } else if (action.equals("ghostCrashedPaddle")) {
            BGhost ghost = (BGhost) element;
            // Type 25 ghosts are not scored by a paddle touch; ghostOnPaddle handles them.
            if (ghost.type == 25) return true;
            if ((ghost.type > 22) && (ghost.lives <= 0))
                animateExplode(ghost, 10, 0, 5);
            else if (ghost.type > 22)
                animateBlinkCircle(grGame, ghost, 10, 0);
            removeGhost(ghost, 20);
            state.pointedGhosts++;
            if (state.startedFinishing < 0 && state.pointedGhosts < 10)
                updateScore(state.valueOfGhost / state.pointedGhosts, 0, false);
        } else if (action.equals("ghostCrashedSilver")) {
            BGhost ghost = (BGhost) element;
            animateBlinkCircle(grGame, ghost, 10, 0);
            // Silver crashes, caused by steel, rocket or fire balls, call removeGhost with 40.
            removeGhost(ghost, 40);
            state.pointedGhosts++;
            if (state.startedFinishing < 0 && state.pointedGhosts < 10)
                updateScore(state.valueOfGhost / state.pointedGhosts, 0, false);
        } else if (action.equals("sticky")) {
            stopShooting();
            paddle.sticky = true;
        } else if (action.equals("removeBall")) {
            removeBall((BBall) element, true);
        } else if (action.equals("shot")) {

            // Fires only in shooter form (size -10): two shots at 25 and 65 percent of the width,
            // 85 percent up.
            if (paddle.size == -10) {
                float x = paddle.getX() + paddle.getWidth() * 0.65f;
                float y = paddle.getY() + paddle.getHeight() * 0.85f;
                addShot(x, y, 0, paddle.shotSpeedY, 1);
                x = paddle.getX() + paddle.getWidth() * 0.25f;
                y = paddle.getY() + paddle.getHeight() * 0.85f;
                addShot(x, y, 0, paddle.shotSpeedY, 1);
                paddle.pushAnimation("shot", false, false);
            }
        } else if (action.equals("shooter")) {
            playBallSound("laser3.ogg");
            paddle.sticky = false;
            // Shooter form is size -10 with bonusCounter 1200. setupPaddle reapplies the skin
            // after the animation change.
            if (paddle.size != -10) paddle.size = -10;
            paddle.lastShot = 0;
            paddle.bonusCounter = 1200;
            paddle.pushAnimation("size" + paddle.size, false, false);
            paddle.updateAnimation(1 / 60f, true);
            setupPaddle(currentPaddle);
        } else if (action.equals("field")) {
            // Shield lasts 60*60 frames. update builds it on the first frame and removes it when
            // the counter reaches 0.
            paddle.fieldFrames = 60 * 60;
        } else if (action.equals("arms")) {
            if (arms == null)
                addArms();
        } else if (action.equals("lightsoff")) {
            MaApp.playSound("star3.ogg", 1f);

            Color c = new Color(0, 0, 0, 1);
            for (BBrick b : bricks) {
                if (b.body == null) continue;
                if (b.counter <= -1000) continue;
                // Only bricks with a red channel above 0.95 dim to black, stay dark for 400 frames
                // and then return.
                if (b.getColor().r > 0.95f) {
                    b.addAction(Actions.sequence(Actions.color(c, 20), Actions.delay(400), Actions.color(b.getColor(), 20)));
                }
            }
        } else if (action.equals("enlarge")) {
            playBallSound("info4.ogg");
            stopShooting();

            // Size is capped at 4; at the cap the timer and the animation are left alone.
            paddle.size++;
            if (paddle.size > 4) paddle.size = 4;
            else {
                paddle.bonusCounter = 1200;
                paddle.pushAnimation("size" + paddle.size, false, false);
            }

        } else if (action.equals("ensmall")) {
            playBallSound("info1.ogg");
            stopShooting();
            // Size stops at -1; at that floor the timer and the animation are left alone.
            paddle.size--;
            if (paddle.size < -1) paddle.size = -1;
            else {
                paddle.bonusCounter = 1200;
                paddle.pushAnimation("size" + paddle.size, false, false);
            }


        } else if (action.equals("whiteLine")) {
            // Each pickup adds 600 frames, and the lines are rebuilt at the paddle edges.
            state.whiteLines += 600;
            addWhiteLines();
        } else if (action.equals("magneticBalls")) {
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                // Shots (subtypes 2 and 5) keep their kind. Other balls become subtype 3, which
                // update pulls toward the paddle.
                if ((b.subtype == 2) || (b.subtype==5)) continue;
                b.setSubtype(3, this);
                normaliseBall(b);
            }
        } else if (action.equals("rocketBalls")) {
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                b.setSubtype(1, this);
                normaliseBall(b);
            }
        } else if (action.equals("fireBalls")) {
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                b.setSubtype(4, this);
                // Fire balls swap to the fireball region with double-size trails. The body is
                // rebuilt at the same size.
                b.region = getRegion("fireball");
                b.rebuildBody(1);
                for (int j = 0; j < 6; j++) {
                    if (b.trails[j] == null) continue;
                    b.trails[j].region = getRegion("fireball");
                    b.trails[j].setScale(2, 2);
                }
            }
        } else if (action.equals("steelBalls")) {
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                b.setSubtype(6, this);
                b.region = getRegion("silverball");
                normaliseBall(b);
                for (int j = 0; j < 6; j++) {
                    if (b.trails[j] == null) continue;
                    b.trails[j].region = getRegion("silverball");
                    // The first trail slot is hidden for steel balls.
                    if (j==0) b.trails[j].setScale(0, 0);
                    else b.trails[j].setScale(1, 1);
                }
            }
        } else if (action.equals("slowBalls")) {
            stopShooting();
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                if (b.body == null) continue;
                if (b.subtype == 2) continue;
                // Special ball kinds return to normal first. Then the speed ranges drop, the
                // current speed halves and the ball is tinted blue-grey.
                if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
                    b.setSubtype(0, this);
                    normaliseBall(b);
                }
                b.minSpeedAbove = 18.75f;
                b.maxSpeedAbove = 36.399998f;
                b.minSpeedBelow = 2f;
                b.maxSpeedBelow = 15f;
                if (MaApp.subsystem== MaSystem.TV) {
                    b.minSpeedBelow = 2f;
                    b.maxSpeedBelow = 7.5f;
                }

                b.getColor().r = 0.6f;
                b.getColor().g = 0.8f;
                b.getColor().b = 0.8f;
                b.body.setLinearVelocity(b.body.getLinearVelocity().scl(0.5f));
            }
        } else if (action.equals("speedBalls")) {
            stopShooting();
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                if (b.body == null) continue;
                if (b.subtype == 2 || b.subtype==5) continue;
                // Works like slowBalls but with faster ranges, double speed and a yellowish tint;
                // subtype 5 is also left out.
                if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
                    b.setSubtype(0, this);
                    normaliseBall(b);
                }
                b.minSpeedAbove = 35;
                b.maxSpeedAbove = 55;
                b.minSpeedBelow = 8;
                b.maxSpeedBelow = 45;
                if (MaApp.subsystem== MaSystem.TV) {
                    b.minSpeedBelow = 2f;
                    b.maxSpeedBelow = 12.5f;
                }
                b.getColor().r = 0.8f;
                b.getColor().g = 0.8f;
                b.getColor().b = 0.6f;
                b.body.setLinearVelocity(b.body.getLinearVelocity().scl(2));
            }
        } else return false;
        return true;
    }

    /**
     * Leaves shooter form for the default size, and plays the deshooter animation once if shooting
     * was active.
     */
    public void stopShooting() {
        if (paddle.size == -10) paddle.size = paddle.defaultSize;
        if (paddle.lastShot >= 0) {
            paddle.lastShot = -1;
            paddle.pushAnimation("deshooter", false, false);
            paddle.updateAnimation(1 / 60f, true);
        }
    }


		
	/** Activates shield - blue region around paddle. */
	public void activateField(){
		MsiLog.log("activateField");
		if(field==null){
			field = addElement(grShadow, new MaImage(), "shield", (int)paddle.getX(),(int) paddle.getY(), false);
		}else{
			grShadow.addActor(field);
		}
		// Finishes any running fade-out before restarting, so old actions can't shrink the new
		// shield.
		field.act(1000);
		field.clearActions();
		field.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 30), Actions.scaleTo(1f, 1f, 30))));
		// The shield is a square as wide as the paddle, pulsing from its centre.
		field.setWidth(paddle.getWidth());
		field.setHeight(field.getWidth());
		field.setOriginCenter();
		field.getColor().a = 0;
		field.addAction(Actions.alpha(1, 20));
	}
	
	/** Removes shield. */
	public void deActivateField(){
		if(field!=null){
			field.act(1000);
			field.clearActions();
			field.addAction(Actions.alpha(0, 20));
			field.addAction(Actions.scaleTo(0, 0, 40));
		}
	}

	/**
	 * Updates extreme level state - every 60 frames each brick above the ball barrier
	 * is moved down onto the nearest active brick below it (or onto the barrier).
	 * Returns the top of the highest active brick plus a margin of 10.
	 */
	public float updateExtreme(){
		float highest = 0;
		// Each brick is checked once every 60 frames: brick j when j mod 60 equals frame mod 60,
		// which spreads the cost over frames.
		int frameTick = (int)(frame % 60);
		for (int j = 0; j < bricks.size; j++) {
			BBrick brick = bricks.get(j);
			if (j%60 == frameTick && brick.body!=null && (brick.body.isActive() || brick.isCrystalic()) && brick.getY() > state.ballbarriery) {
				float  landingY = state.ballbarriery;
				for (int i = 0; i < bricks.size; i++) {
					if (bricks.get(i) != null) {
						BBrick b = bricks.get(i);
						if (b != brick && b.body!=null && (b.body.isActive() || b.isCrystalic())){
							// A candidate must overlap horizontally, have its bottom not above
							// this brick's bottom, and have its top within 2 of this brick's
							// bottom. The highest such top is the landing height.
							if (b.getSimpleRight() < brick.getSimpleLeft()) continue;
							if (b.getSimpleLeft() > brick.getSimpleRight()) continue;
							if (b.getSimpleBottom() > brick.getSimpleBottom()) continue;
							if(b.getSimpleTop() <= brick.getY()+2){
								if(b.getSimpleTop() > landingY){
									landingY = b.getSimpleTop();
								}
							}
						}
					}	
				}
				if (landingY < brick.getY()) {
					// When rotated 90 degrees the visual height is the width, so y is shifted by
					// half the difference to land the visible edge.
					if (brick.getRotation() == 90
							|| brick.getRotation() == -90) {
						brick.addAction(Actions.moveTo(brick.getX(), brick.getWidth() / 2
								+ landingY - brick.getHeight()
								/ 2, 55));
					} else {
						brick.addAction(Actions.moveTo(brick.getX(), landingY, 55));
					}
				}
			}
			if(brick.body!=null && brick.body.isActive() && brick.getY()+brick.getHeight()+10>highest){
				highest = brick.getY()+brick.getHeight()+10;
			}
		}
		return highest;
	}
	
	/** updates the model */
	@Override
	public void update(long _frame, int dropped) {
		frame = _frame;
		// Asks for an ad refresh every 3000 frames.
		if(_frame % 3000 == 2999){
			app.order("ads:refresh");
		}
		checkBackKey();
		checkMenuKey();		
		if(lockback>0) lockback--;

		if(dropped==0){
			averageFPS();
		}
				
		// Physics resumes once this reaches 0.
		if (state.physicsPause > 0) state.physicsPause--;
	
		// white line actions
		if (state.whiteLines <= 0 && whiteLine[0] != null) {
			removeWhiteLines();
		} else if(state.whiteLines > 0){
			state.whiteLines--; 
			if(state.whiteLines == 40){
				// start reducing opacity
				fadeWhiteLines();
			}
		}
		if (arenaStopper > 0) {
			arenaStopper--;
		}
		
		if (state.startedFinishing != -1) {
			finishProgress();
		}
		
		if (barrier!=null && barrier.getColor().a > 0.4f) {
			// The barrier flash decays by 10 percent a frame, down to 0.4.
			barrier.getColor().a *= 0.9f;
		}
		
		if(paddle!=null){
			// Keeps the paddle within x -50..850 and at least 20 up.
			if(paddle.getX()<-50) paddle.setX(-50);
			if(paddle.getX()>850) paddle.setX(850); 
			if(paddle.getY()<20)  paddle.setY(20);
			/* field status and handling */
			if(paddle.fieldFrames>0){
				// The shield is built only on the frame that fieldFrames equals 3600. After reaching
				// 0 the counter drops to -1, so deActivateField runs once.
				if(paddle.fieldFrames==3600)activateField();
				paddle.fieldFrames--;
				if(field!=null) field.setPosition(paddle.getX(), paddle.getY());
			} else if(paddle.fieldFrames==0){
				paddle.fieldFrames--;
				deActivateField();
			}
			if(state.whiteLines>0){
				for (int i = 0; i < 2; i++) {
					if(whiteLine[i]!=null){
						float x1 = whiteLine[i].getX();
						float x2 = whiteLine[i].getX();
						// The lines follow the paddle edges, the right one at 90 percent of the
						// width. Balls between a line's old and new x are moved onto the line, so
						// a moving line pushes balls instead of passing through them.
						whiteLine[i].setX((int)(paddle.getX()+i*paddle.getWidth()*0.9f)); 
						if(whiteLine[i].getX()>x1){
							x2 = whiteLine[i].getX();
						}else{
							x1 = whiteLine[i].getX();
						}
						whiteLine[i].setY((int)(paddle.getY()+90));
						whiteLine[i].physPredate(MaPhys.multiplier);
						if(x1!=x2){
							for(int j=0; j<balls.size; j++){
								BBall b = balls.get(j);
								if (b.body!=null){
									if(i==0){
										if(b.getX() >= x1 && b.getX() <=  x2){
											b.setX(whiteLine[i].getX());}
									} else if(i==1){
										if(b.getX() >= x1 && b.getX() <=  x2){
											b.setX(whiteLine[i].getX());}
									}
								}
							}
						}
					}	
				}
			}
		}
		
		/* ----- standard round ------- */
		if (round.equals("game") && !optionsButtons.areOptionsShown()) {
			TimeLogger.timeLog("beforeRoundThingy");		
			todo.update(this);
			/* ** balls ** */
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.update(false, frame,balls.get(i).getY() > state.ballbarriery,
						paddle.body.getLinearVelocity().len(), 
						paddle.dst(b)<100);
				if(b.body!=null && paddle.body!=null){
					// Magnetic balls within 600 of the paddle, falling and above its middle, are
					// steered. Outside the central 60 percent they are pushed inward; inside it
					// their horizontal speed is damped.
					if(b.subtype==3 && paddle.dstc(b)<600 && b.body.getLinearVelocity().y<0 && b.getY() > paddle.getY() + paddle.getHeight()*0.5f){
						// pull the falling ball towards the middle of the paddle
						pullForce = 1000 * (1/b.dst(paddle))/b.dst(paddle);
						// The force falls with distance squared: pullForce is 1000/d², so at 100
						// it is 0.1 and the push is 300.
						if(b.getX() < paddle.getX() + paddle.getWidth() * 0.2f){
							b.body.applyForceToCenter(3000*pullForce, 0, true);
						}else if(b.getX() > paddle.getX() + paddle.getWidth() * 0.8f){
							b.body.applyForceToCenter(-3000*pullForce, 0, true);
						} else {
							b.body.setLinearVelocity(b.body.getLinearVelocity().x*0.75f, b.body.getLinearVelocity().y);
						}
					}
				}
			}
			/* ** bonuses ** */
			for (int i = 0; i < bonuses.size; i++) {
				BBonus b = bonuses.get(i);
				b.update(false, frame);
			}
			
			/* ** walls ** */
			if(dropped==0){
				for (BWall wall : wallObjects) {
					wall.update();
				}
			}
			/* ** ghosts ** */
			for (int i = 0; i < ghosts.size; i++) {
				BGhost g = ghosts.get(i);
				g.update(frame, this);
				if(g.body!=null && g.enabled){
					if(frame%5==1){
						// Every 5 frames, when fps is above 20, a ready ghost tries a random spot
						// in x 40..760 and y 660..1120. Any active brick closer than 0.65 of their
						// summed widths vetoes the spot, and the ghost retries on the next check.
						if(g.readyToTeleport && fpsAverage>20){
							// teleport
							float tx =MaHelper.rand(40, 760);
							float ty =MaHelper.rand(660, 1120);
							boolean teleportThere = true;
							for(int j=0; j<bricks.size; j++){
								BBrick b = bricks.get(j);
								if(b.body !=null && b.body.isActive() &&  b.type != -100 && b.type != -13 && !b.isTriangle() && b.life >=0  ){
									if(b.dstc(tx, ty)<(g.getWidth()+b.getWidth())*0.65f){
										teleportThere = false;
										break;
									}
								}
							}
							
							if (teleportThere) {
								g.teleport(tx, ty);
								g.readyToTeleport = false;
							} else {
								g.readyToTeleport = true;
							}
							
						}
						// the linked image fades in as the paddle comes closer
						if(g.type == 25 && ((BGhostAlgorithmic)g).linked.size>0){
							MaPhysImage im = ((BGhostAlgorithmic)g).linked.get(0);
							if(paddle!=null){
								// Alpha is (500-d)/500, so at 250 away it is 0.5.
								float d = paddle.dstc(g);
								if(d<500){
									im.getColor().a = (500f-d)/500f;
								}else{
									im.getColor().a = 0;
								}
							}
						}
					}
				}
			}
			/* ** bricks ** */
			for (int i = 0; i < bricks.size; i++) {
				if (bricks.get(i) != null)
					bricks.get(i).update(frame);
			}
			if(state.extremeMode){
				// Top walls creep down 0.3 a frame while above the highest brick stack. Their
				// bodies move 0.3/multiplier world units, tracked by the first top wall.
				float highest = updateExtreme();
				if(wallItemsTop!=null){
					// update top wall position
					for(int i=0; i<wallItemsTop.size; i++){
						BWall wall = wallObjects.get(wallItemsTop.get(i));
						if(wall!=null && wall.image!=null && wall.image.getY()>highest){
							wall.y -=0.3f;
						}
					}
					// update top wall items
					if(topWalls.size>0){
						Vector2 v = topWalls.get(0).getPosition();
						if(v.y*MaPhys.multiplier>highest){
							for (int i = 0; i < topWalls.size; i++) {
								topWalls.get(i).setTransform(topWalls.get(i).getPosition().x, topWalls.get(i).getPosition().y-0.3f/MaPhys.multiplier, 0);
							}
						}
					}
				}
			}
			updateFollowers();
			
			TimeLogger.timeLog("afterUpdates");
			
			// update animations
			for (int i = 0; i < animable.size; i++) {
				animable.get(i).updateAnimation(1f/60f, true);
			}
			
			if(paddle!=null){
				// When lastShot equals 1, a pair of shots is fired.
				if(paddle.lastShot==1){
					doAction("shot", paddle);
				}
			}
			
			TimeLogger.timeLog("afterUpdateAnimation");
			
			// All counted balls are gone: clear them and lose a life, then either restart with a
			// flash and a new stuck ball or fail the level.
			if (state.balls <= 0 && paddle!=null) {
				for (int i = 0; i < balls.size; i++) {
					removeBall(balls.get(i), false);
				}
				balls.clear();
				state.balls = 0;
				state.lives--;
				if (state.lives >= 0) {
					blink();
					redrawLevelData();
					movePaddleToStartPosition(true);
					paddle.addAction(Actions.sequence(Actions.alpha(0, 10), Actions.alpha(1, 50)));
				}
				else {
					finishLevel(false);
				}
			}
			
			// physics
			TimeLogger.timeLog("beforePhys");
			if (state.physicsPause <= 0)
				actPhys(dropped);
			TimeLogger.timeLog("afterPhys");

			stage.act(1);
			// ball borders
			for (BBall ball : balls) {
				// Keeps balls inside x 5..795 and places their shadows 10 right and 10 down.
				if(ball.getX()<5) ball.setX(5);
				if(ball.getX()>795) ball.setX(795);
				if(ball.shadow!=null){
					ball.shadow.setX(ball.getX()+10);
					ball.shadow.setY(ball.getY()-10);
				}
			}
			
			TimeLogger.timeLog("afterAct");
			
		} else if(round.equals("game") && optionsButtons.areOptionsShown() ){
			// With the options overlay open, only the interface layer animates, and game time
			// stands still.
			grFirst.act((float) 1);
		} else {
			stage.act(1);

		}
		touch();
		// Once a second (frame mod 60 equals 7) on store builds, checks whether billing data
		// changed and reapplies the premium state.
		if( frame%60 == 7 && 
				(MaApp.system == MaSystem.GooglePlay || MaApp.system == MaSystem.Amazon || MaApp.system == MaSystem.NokiaX)){
			ap.order("billing:store");
			if(ap.getIAnswer() == 1){
				// check if store data was updated
				ap.order("billing:wasUpdated");
				if(ap.getIAnswer() == 1){
					updateStoreData(); 
				}
			}
		}
		TimeLogger.timeLog("afterTouch");
	} // update end

	/** checks if user HAS full version */
	public void updateStoreData(){
		MsiLog.log("updateStoreData");
		ap.order("billing:has:removeads");
		// An answer of 1 means owned and 0 means not owned; any other value leaves the state
		// unchanged.
		int isP = ap.getIAnswer();
		if (isP == 1){
			MsiLog.log("removing ads");
			isPremium = true;
			ap.order("ads:remove");
			// now save pref that premium was already purchased
			saveCInt("isp", isP);
			// Redraws the main menu so the premium layout appears.
			if(round.equals("mainscreen")) drawMainScreen();
		} else if (isP==0){
			MsiLog.log("not removing ads");
			isPremium = false;
			saveCInt("isp", isP);
		} else{
			MsiLog.log("no change");
		}
		if(round.equals("main")) drawMainScreen();
	}

	/** loads preferences */
	public void loadPrefs(){
		// check premium
		int isP = loadCInt("isp", -1);
		MsiLog.log("isp:"+isP);
		// isp is checksummed, so a mismatch reads as -1, which means not premium.
		if(isP==1){
			MsiLog.log("Removing ads");
			isPremium = true;
			ap.order("ads:remove");
		} else{
			isPremium=false;
		}
		// get last paddle
		Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
		currentPaddle = p.getInteger("currentPaddle", currentPaddle);
	}
	
	/**
	 * Saves integer to preferences and also stores
	 * control sum to be sure that it was read correctly. 
	 */
	public void saveCInt(String key, int value){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		p2.putInteger(key, value);
		// The checksum is stored under key+C in the sh file.
		p2.putLong(key+"C", controlSum(value));
		p2.flush();
	}
	
	/**
	 * Loads integer from preferences. If stored control sum is not equal
	 * to control sum for read value, returns default value. 
	 */
	public int loadCInt(String key, int defaultValue){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		int t = p2.getInteger(key, defaultValue);
		MsiLog.log(key+":"+t+" dv:"+defaultValue);
		long s = p2.getLong(key+"C", -1);
		// Any mismatch, including a missing checksum, returns the default.
		if(s!=controlSum(t)) t  = defaultValue;
		return t;
	}
	
	/**
	 * Saves long to preferences and also stores
	 * control sum to be sure that it was read correctly. 
	 */
	public void saveCLong(String key, long value){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		p2.putLong(key, value);
		p2.putLong(key+"C", controlSumLong(value));
		p2.flush();
	}
	
	/**
	 * Loads long from preferences. If stored control sum is not equal
	 * to control sum for read value, returns default value. 
	 */
	public long loadCLong(String key, long defaultValue){
		Preferences p2 = Gdx.app.getPreferences(MaApp.prefix+"sh");
		long t = p2.getLong(key, defaultValue);
		long s = p2.getLong(key+"C", -1);
		if(s!=controlSumLong(t)) t  = defaultValue;
		return t;
	}
	
	/**
	 * Returns control sum for entered number, mixed with the device id.
	 */
	public long controlSum(int number){
		// For 5: the product gives 6250, the division terms are 0, and 5%1230+116-5%1000 adds 116,
		// giving 6366 plus the device id.
		long cs = number*1250;
		cs += number/10;
		cs += number/100;
		cs -= number/1000;
		cs -= number/10000;
		cs += number%1230+116-number%1000;
		ap.order("getDeviceID");
		cs += ap.getIAnswer();
		return cs;
	}
	
	/**
	 * Returns control sum for entered number, mixed with the device id.
	 */
	public long controlSumLong(long number){
		long cs = number*1250L + (int)(number/10)+(int)(number/100)-(int)(number/1000)-(int)(number/10000)+116+number%1230-number%1000;
		// The device id is read from getIAnswer after the getDeviceID order, so a stored value
		// checks only against the same device id.
		ap.order("getDeviceID");
		cs += ap.getIAnswer();
		return cs;
	}
	
	/**
	 * Checks whether the ghost overlaps an active brick. After it was found inside
	 * more than 10 times, its body is activated or deactivated accordingly.
	 * Returns <code>false</code> only when the ghost was deactivated.
	 */
	public boolean deactivateGhostIfInside(BGhost g){
		boolean toEnable = true;
		for(int j=0; j<bricks.size; j++){
			BBrick b = bricks.get(j);
			if(!(b.body !=null && b.body.isActive() && b.type != -100 && b.type != -13 && 
					!b.isTriangle())) continue;
			// Overlap is tested as a circle at the ghost's centre with the ghost's width.
			if(b.overlapsWithCircle(g.getX()+g.getWidth()/2,  g.getY()+g.getHeight()/2, g.getWidth())){
				toEnable = false;
				break;
			}
		}
		if(!toEnable){
			g.inside++;
		}if(g.inside>10){
			g.activateBody(toEnable);
		} else{
			toEnable = true;
		}
		return toEnable;
	}
	
	/** progress at the end of game
	 * [cycle 0] shows ads and moves the score up (outside arena)
	 * [cycle 1-999] removes one breakable brick every 5 frames
	 * [cycle 1000-1999] every 25 frames goes to next arena level, or turns one
	 * remaining life into score and finishes the level when no lives are left */
	public void finishProgress() {
		// Stage 0 runs once, and the counter rises by one at every call.
		if (state.startedFinishing == 0) {
			if (state.arenaLevels == null) {
				ap.order("ads:show");
				// move score up
				MaInText t = (MaInText) specialElements.get("_score");
				t.addAction(Actions.moveTo(450, 1035, 50));
			}
		} else if (state.startedFinishing < 1000) {
			// Bricks are removed on multiples of 5. Each removal adds 0.05 to finishingBoost and
			// passes it, rounded, to updateScore, which counts it only in an arena's last stage.
			if (state.startedFinishing % 5 == 0) {
				// remove one brick
				boolean was = false;
				for (int i = 0; i < bricks.size; i++) {
					BBrick b = bricks.get(i);
					if (b.isBreakable()&&b.body != null && b.body.isActive()) {
						removeBrick(b, true);
						state.finishingBoost += 0.05f;
						updateScore((int) (state.finishingBoost + 0.5f), 0,
								false);
						was = true;
						b.type = -1000;
						break;
					}
				}
				// With no breakable brick left, the counter jumps to the lives stage. The
				// increment below makes it 1001, so the first life converts at 1025.
				if (!was)
					state.startedFinishing = 1000;
			}
		} else if (state.startedFinishing < 2000) {
			if (state.startedFinishing % 25 == 0) {
				// Arena runs skip the lives stage and load the next stage instead.
				if(state.arenaLevels!=null){
					arenaNextLevel();
					return;
				}
				// Each remaining life becomes valueOfLife points. With 2 lives, payouts come at
				// 1025 and 1050 and the level finishes at 1075.
				state.lives--;
				if (state.lives < 0) {
					state.lives = 0;
					finishLevel(true);
				} else {
					redrawLevelData();
					paddle.addAction(Actions.sequence(Actions.alpha(0, 5),
							Actions.alpha(1, 10)));
					MaApp.playSound("info3.ogg", 0.4f);
					updateScore(state.valueOfLife, 0, true);
				}
			}
		}
		state.startedFinishing++;
	}

	/** ends the level: tracks the result and shows the finish or
	 * fail dialog, or starts the extreme level */
	public void finishLevel(boolean success) {
		// Skipped while paused. showLevelDialog sets paused, so once a dialog is up further calls
		// do nothing.
		if (!state.paused) {
			if (success) {
				ap.order("track:level:success:e" + state.episode + "l" + state.level);
			} else {
				ap.order("track:level:fail:e" + state.episode + "l" + state.level);
			}
			// stop the game
			if (success) {
				// 100000 puts finishProgress past all its stages. Extreme mode is offered once:
				// premium build, exactly 3 stars, not an arena, not already extreme and not just
				// failed.
				state.startedFinishing = 100000;
				// if we can do extreme mode, then do that
				if (!failedExtreme
						&& state.stars != 4
						&& state.stars == 3 
						&& MaApp.premium
						&&  state.arenaLevels == null && !state.extremeMode) {
					drawExtremeLevel();
				} else {
					if(state.extremeMode) state.stars = 4;
					showLevelDialog("finish");
				}
			} else {
				// Failing extreme still counts as a 3-star finish.
				if (state.extremeMode) {
					failedExtreme = true;
					state.startedFinishing = 100000;
					state.extremeMode = false;
					state.stars = 3;
					showLevelDialog("finish");
				} else {
					state.startedFinishing = -1;
					showLevelDialog("fail");
				}
			}
		}
	}

	/** recalculates average fps, switches slow device mode and shadows depending on it */
	public void averageFPS() {
		// Skips the first 100 frames of startup. The mean is (avg*n + sample)/(n+1); with avg 60,
		// n 10 and a sample of 30 it becomes 57.27.
		if (frame > 100) {
			// Here I calculate the avg fps
			fpsAverage = (fpsAverage * fpsTimes + MaApp.lastFpsCount)
					/ (fpsTimes + 1);
			fpsTimes++;
			// Past 100 samples the weight drops to 10, so the average follows new conditions. The
			// slow-device switch uses 50 and 40 as a gap so it doesn't flip back and forth.
			if (fpsTimes > 100) {
				fpsTimes = 10;
				if(slowdevice && fpsAverage>50){
					slowdevice = false;
					setSlowDevice();
				}else if (!slowdevice && fpsAverage<40){
					slowdevice = true;
					setSlowDevice();
				}
			}
			// Shadows hide at 20 fps or below and return at 40 or above.
			if (fpsAverage <= 20) {
				grShadow.setVisible(false);
			} else if(fpsAverage >= 40){
				grShadow.setVisible(true);
			}
		}
	}
	
	@Override
	public void render(){
		// manager.update() is true only once queued assets are loaded; until then nothing is
		// drawn.
		if(manager.update()){
			// render stuff
			renderClear();
			// Menus get a stretched, dimmed background; the game gets its own tinted one.
			drawBackground(backgroundRegion, !round.equals("game"));
			
			TimeLogger.timeLog("afterDrawBackground");
						
			stage.draw();	
			TimeLogger.timeLog("afterStageDraw");
		
			if (debug && frame>frameToActivatePhysics && phys != null) {
				if (debugRenderer == null)
					debugRenderer = new Box2DDebugRenderer(true,true, true, true, true, true);
				debugRenderer.render(MaPhys.world, stage.getCamera().combined
						.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
			}
		}
	}

	/** here I process back button pressed */
	@Override
	public void back() {
		// Back is ignored while lockback is counting down.
		if(lockback>0) return;
		if(round.equals("options") || round.equals("help")  
				|| round.equals("selectepisode")) {
			 drawMainScreen();
		}else if(round.equals("tuningshop")){
			drawSelectLevel();
		}else if(round.startsWith("selectlevel")){
			drawSelectEpisode();
			// Blocks Back for 100 frames, so a held or repeated press doesn't also leave the
			// episode screen.
			lockback = 100;
		}else if(round.equals("mainscreen")){
			// The first Back press on the main menu warns, and the second exits.
			if(onceback){
				ap.order("isend");
				Gdx.app.exit();
			} else{
				onceback = true;
				ap.order(":"+ap.gl("Push back again to exit."));
			}
		} else if(round.equals("game")){
			// In game, TV pauses. Elsewhere the first press opens options and a second press
			// leaves to level select.
			if(MaApp.subsystem == MaSystem.TV){
				if(!state.paused) showLevelDialog("pause");
			}else if(optionsButtons.areOptionsShown()){
				ap.order("ads:interstitial:show");
				drawSelectLevel();
			} else {
				optionsButtons.showOptions();
			}
		}
	} 

	
	/**
	 * On the level map a touch acts only on release, and only if the finger moved less than 20
	 * units from where it went down, so dragging the map doesn't press buttons. Other screens use
	 * the base handling.
	 */
	@Override
	public Actor interfaceTouched() {
		Actor a = null;
		if (round.equals("selectlevel")) {
			if (Gdx.input.justTouched() && justTouched == false) {
				touch.set(Gdx.input.getX(), Gdx.input.getY());
				stage.screenToStageCoordinates(touch);
				lastTouched.set(touch.x, touch.y);
			} else if (Gdx.input.isTouched()) {
				currentTouched.set(Gdx.input.getX(), Gdx.input.getY());
				stage.screenToStageCoordinates(currentTouched);
			} else {
				if (lastTouched.x != -10000 && lastTouched.y != -10000
						&& currentTouched.dst(lastTouched) < 20) {
					touch.set(lastTouched.x, lastTouched.y);
					lastTouched.set(-10000, -10000);
					a = interfaceTouchedReact();
				} else {
					justTouched = false;
					lastTouched.set(-10000, -10000);
				}
			}
		} else
			a = super.interfaceTouched();
		return a;
	}

	/**
	 * Handles controller, touch controls for buttons, menus, paddle etc.
	 */
	public void touch() {
		Actor a = interfaceTouched();
		// The options screen gets the touched actor first, then the option buttons; if they handle
		// it, justTouched blocks paddle and map input.
		if (a != null && !optionsScreen.touched(a) && !justTouched)
			justTouched = optionsButtons.touched(a);

		if (!justTouched) {
			if (round.equals("game"))
				paddleTouch(a);
			else if (round.equals("selectlevel") && a == null)
				map.touchMap(touch, this);
		}

		if (controller != null) {
			controller.update();
			controller.nonClickablePeriod = 1;
			if (controller.selectingGroup == null)
				controller.selectingGroup = curIntGroup;
			// move controller arrow
			float step = 1;
			// Back or B goes back and ends input handling for this frame.
			if (controller.getButton(MaControllerKey.Back) == 1
					|| controller.getButton(MaControllerKey.B) == 1) {
				back();
				return;
			}
			if (controller.handArrow != null
					&& (round.equals("tuningshop") || round.equals("selectlevel"))) {
				// A held direction moves the hand arrow. step is 1 plus the button value over 10,
				// and a left value above 2 adds 1 more. At a screen edge the arrow stops and the
				// map scrolls instead.
				if (controller.getButton(MaControllerKey.Left) >= 1
						&& controller.handArrow != null) {
					step = step + controller.getButton(MaControllerKey.Left) / 10.0f;
					if (controller.getButton(MaControllerKey.Left) > 2)
						step++;
					controller.handArrow
							.setX(controller.handArrow.getX() - step);
					if (controller.handArrow.getX() < MaApp.px) {
						controller.handArrow.setX(MaApp.px);
						map.moveMap(-step, 0);
					}
				}
				if (controller.getButton(MaControllerKey.Right) >= 1
						&& controller.handArrow != null) {
					step = step + controller.getButton(MaControllerKey.Right) / 10.0f;
					controller.handArrow
							.setX(controller.handArrow.getX() + step);
					if (controller.handArrow.getX() > MaApp.width - MaApp.px
							- controller.handArrow.getWidth()) {
						controller.handArrow.setX(MaApp.width - MaApp.px
								- controller.handArrow.getWidth());
						map.moveMap(step, 0);
					}
				}
				if (controller.getButton(MaControllerKey.Up) >= 1 && controller.handArrow != null) {
					step = step + controller.getButton(MaControllerKey.Up) / 10.0f;
					controller.handArrow
							.setY(controller.handArrow.getY() + step);
					if (controller.handArrow.getY() > MaApp.height - MaApp.py
							- controller.handArrow.getHeight()) {
						controller.handArrow.setY(MaApp.height - MaApp.py
								- controller.handArrow.getHeight());
						map.moveMap(0, step);
					}
				}
				if (controller.getButton(MaControllerKey.Down) >= 1 && controller.handArrow != null) {
					step = step + controller.getButton(MaControllerKey.Down) / 10.0f;
					controller.handArrow
							.setY(controller.handArrow.getY() - step);
					if (controller.handArrow.getY() < MaApp.py) {
						controller.handArrow.setY(MaApp.py);
						map.moveMap( 0,-step);
					}
				}

				// A presses whatever is under the arrow.
				if (controller.getButton(MaControllerKey.A) == 1) {
					touch.set(controller.getHandArrowX(),
							controller.getHandArrowY());
					lastTouched.set(-10000, -10000);
					interfaceTouchedReact();
					return;
				} else {
					// The analog stick moves the arrow 8 times the step and scrolls the map by 4
					// steps at the edges.
					if (controller.getAxis(MaControllerKey.Axis1LR) != 0) {
						controller.handArrow
								.setX(controller.handArrow.getX()
										+ controller.getAxis(MaControllerKey.Axis1LR) * step
										* 8);
						if (controller.handArrow.getX() < MaApp.px) {
							controller.handArrow.setX(MaApp.px);
							map.moveMap(-step * 4, 0);
						}

						if (controller.handArrow.getX() > MaApp.width - MaApp.px
								- controller.handArrow.getWidth()) {
							controller.handArrow.setX(MaApp.width - MaApp.px
									- controller.handArrow.getWidth());
							map.moveMap(step * 4, 0);
						}
					}

					if (controller.getAxis(MaControllerKey.Axis1UD) != 0) {
						controller.handArrow.setY(controller.handArrow.getY()
								+ controller.getAxis(MaControllerKey.Axis1UD) * step * 8);
						if (controller.handArrow.getY() > MaApp.height
								- MaApp.py - controller.handArrow.getHeight()) {
							controller.handArrow.setY(MaApp.height
									- MaApp.py
									- controller.handArrow.getHeight());
							map.moveMap(0, step * 4);
						}
						if (controller.handArrow.getY() < MaApp.py) {
							controller.handArrow.setY(MaApp.py);
							map.moveMap(0, -step * 4);
						}
					}
				}
			} else if(controller.handArrow != null && round.equals("game")) { //controlling paddle
				// In game, A launches a stuck ball toward the arrow. With no ball stuck, it fires
				// the arms if there are any.
				if (controller.getButton(MaControllerKey.A) == 1 && state.paused == false) {
					Iterator<BBall> ballsi = balls.iterator();
					while (ballsi.hasNext()) {
						BBall ball = ballsi.next();
						if (ball.stickedPaddle == paddle) {
							screenCoords.set(controller.getHandArrowX(),
									controller.getHandArrowY());
							Vector2 touchnew = screenCoords;
							touchnew.x = touchnew.x - ball.getX();
							touchnew.y = touchnew.y - ball.getY();
							Vector2 t = helperVector;
							t.x = 1;
							t.y = 1;
							playBallSound("l4.ogg");
							t.setAngle(touchnew.angle());
							startBall(ball, t.x, t.y);
							return;
						}
					}
					if (arms != null) {
						arms.discharge();
						arms = null;
					}
					return;
				}

				boolean axis = false;
				if (state.paused == false) {
					float v2 = controller.getAxisDead(MaControllerKey.Axis1LR);
					step = controller.getAxisDead(MaControllerKey.Axis1UD);
					if (v2 != 0 || step != 0) {
						axis = true;
						// A full digital press moves the paddle a quarter of the way toward the
						// nearest ball beyond its reach, at least 15, or 25 when no ball is found.
						// A ball 200 left of the paddle gives a move of 50 left.
						if (v2 == 1 || v2 == -1) { // axis can be digital too
							// move range using closest ball

							BBall b = findClosestBall();
							float mov = v2;
							if (b != null) {
								if (b.getX() < paddle.getX()) {
									mov = (paddle.getX() - b.getX());
									mov = v2 * (mov / 4);
								} else if (b.getX() > paddle.getX()
										+ paddle.getWidth() * 0.8f) {
									mov = (b.getX() - (paddle.getX() + paddle
											.getWidth() * 0.8f));
									mov = v2 * (mov / 4);
								}
							} else
								mov = v2 * 25;

							if (mov > 0 && mov < 15)
								mov = 15;
							if (mov < 0 && mov > -15)
								mov = -15;
							movePaddle(mov, 25 * step);
						} else {
							// Partial analog input moves 15 per unit of deflection.
							movePaddle(15 * v2, 15 * step);
						}
					}
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Left) >= 1) {
					// Buttons move toward the closest ball by a fifth of the gap, at least 15.
					step = step + controller.getButton(MaControllerKey.Left);
					BBall b = findClosestBall();
					if (b != null && b.getX() < paddle.getX()) {
						step = (paddle.getX() - b.getX());
						step = step / 5;
					}
					if (step < 15)
						step = 15;
					movePaddle(-step, 0);
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Right) >= 1) {
					step = step + controller.getButton(MaControllerKey.Right);
					BBall b = findClosestBall();
					if (b != null && b.getX() > paddle.getX() + paddle.getWidth() * 0.8f) {
						step = (b.getX() - (paddle.getX() + paddle.getWidth() * 0.8f));
						step = step / 5;
					}
					if (step < 15)
						step = 15;
					movePaddle(step, 0);
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Up) >= 1) {
					step = step + controller.getButton(MaControllerKey.Up);
					movePaddle(0, step);
				}
				if (state.paused == false && axis == false
						&& controller.getButton(MaControllerKey.Down) >= 1) {
					movePaddle(0, -(step + controller.getButton(MaControllerKey.Down)));
				}
			}
			// Menu focus moves only on a fresh press or an axis click. On help pages, left and
			// right also turn the page.
			if (controller.getButton(MaControllerKey.Left) != 1
					&& !controller.getAxisClickLow(MaControllerKey.Axis1LR)
					&& !controller.getAxisClickLow(MaControllerKey.AxisDpadLR)){
				if (controller.getButton(MaControllerKey.Right) != 1
						&& !controller.getAxisClickHigh(MaControllerKey.Axis1LR)
						&& !controller.getAxisClickHigh(MaControllerKey.AxisDpadLR)) {
					if (controller.getButton(MaControllerKey.Up) != 1
							&& !controller.getAxisClickHigh(MaControllerKey.Axis1UD)
							&& !controller.getAxisClickHigh(MaControllerKey.AxisDpadUD)) {
						if (controller.getButton(MaControllerKey.Down) != 1
								&& !controller.getAxisClickLow(MaControllerKey.Axis1UD)
								&& !controller.getAxisClickLow(MaControllerKey.AxisDpadUD)) {
							if (controller.getButton(MaControllerKey.A) == 1) { // clicking reaction
								controller.clickSelected(frame);
							}
						} else
							controller.selectClosest(frame, 0, -1);
					} else
						controller.selectClosest(frame, 0, 1);
				} else {
					controller.selectClosest(frame, 1, 0);
					if(round.equals("help")) {
						drawHelp(lastHelppage+1);
					}
				}
			} else  {
				controller.selectClosest(frame, -1, 0);
				if(round.equals("help")) {
					drawHelp(lastHelppage-1);
				}
			}
		}


	}

	/**
	 * Nearest ball that is not a shot (subtypes 2 and 5 are left out), by centre distance to the
	 * paddle. With no eligible ball it returns the first ball whatever its kind, or null when
	 * there are no balls.
	 */
	public BBall findClosestBall() {
		int i = 0;
		int min = 0;
		float mindst = 10000;
		Iterator<BBall> ballsi = balls.iterator();
		while (ballsi.hasNext()) {
			final BBall b = ballsi.next();
			if (b.subtype != 5 && b.subtype != 2
					&& b.dstc(paddle) < mindst) {
				mindst = b.dstc(paddle);
				min = i;
			}
			i++;
		}

		ballsi = balls.iterator();
		i = 0;
		while (ballsi.hasNext()) {
			final BBall b = ballsi.next();
			if (i == min)
				return b;
			i++;
		}
		return null;
	}

	/**
	 * Reacts when paddle is touched: gets handlePoint (grab point on paddle).
	 */
	public void touchedPaddle() {
		// Grab mode begins here; the offset is kept until the next grab.
		paddleTouched = true;
		Vector2 touchnew = getScreenCoords();
		handlePoint.x = touchnew.x - paddle.getX();
		handlePoint.y = touchnew.y - paddle.getY();
	}

	/**
	 * Current pointer position in stage coordinates, written into the shared screenCoords vector.
	 */
	public Vector2 getScreenCoords() {
		screenCoords.x = Gdx.input.getX();
		screenCoords.y = Gdx.input.getY();
		return stage.screenToStageCoordinates(screenCoords);
	}

	/**
	 * Handles paddle control
	 * 
	 * @param a
	 *            actor found touched
	 */
	public void paddleTouch(Actor a) {
		if (state.paused == false) {
			if (Gdx.input.justTouched()) {
				// Pressing the paddle grabs it; pressing the arms fires them.
				if (a != null && a == paddle) {
					touchedPaddle();
					handlePointSet = true;
				} else if (a != null && a == arms) {
					arms.discharge();
					arms = null;
				} else if (a == null && paddle != null) {
					Vector2 touchnew = getScreenCoords();
					// A tap above the paddle's middle launches the first stuck ball toward the
					// tap.
					if ((paddle.startPosition
							|| touchnew.y > paddle.getY()
									+ paddle.getHeight() / 2)
							&& touchnew.y > paddle.getY() + paddle.getHeight()
									/ 2) {
						Iterator<BBall> ballsi = balls.iterator();
						while (ballsi.hasNext()) {
							BBall ball = ballsi.next();
							if (ball.stickedPaddle == paddle) {
								touchnew.x = touchnew.x - ball.getX();
								touchnew.y = touchnew.y - ball.getY();
								Vector2 t = helperVector;
								t.x = 1;
								t.y = 1;
								playBallSound("l4.ogg");
								t.setAngle(touchnew.angle());
								startBall(ball, t.x, t.y);
								break;
							}
						}
					} else if (touchnew.y < state.ballbarriery) {
						// A tap below ballbarriery starts follow mode without a grab.
						paddleTouched = true;
						handlePointSet = false;
					}
				}
			}
			if (Gdx.input.isTouched()) {
				if (paddleTouched && round.equals("game") && !state.paused && paddle != null && paddle.body != null) {
					// Grab mode: the paddle moves to keep the grab offset under the finger, and
					// the first frame only records the touch.
					if (handlePointSet) {
						Vector2 touchnew = getScreenCoords();
						float x = touchnew.x - paddle.getX() - handlePoint.x;
						float y = touchnew.y - paddle.getY() - handlePoint.y;
						if (touch.x != -100000)
							movePaddle(x, y);
						touch.set(touchnew.x, touchnew.y);
					} else {
						// Follow mode: each frame the paddle moves a tenth of the way toward the
						// touch, using an offset of 100 from its left edge, and switches to grab
						// mode once within 20.
						Vector2 touchnew = stage.screenToStageCoordinates(new Vector2(
								Gdx.input.getX(), Gdx.input.getY()));
						float x = touchnew.x - paddle.getX() - 100;
						float y = touchnew.y - paddle.getY();
						if (touch.x != -100000)
							movePaddle(x / 10, y / 10);
						touch.set(touchnew.x, touchnew.y);
						if (touch.dst(paddle.getX() + 100, paddle.getY()) < 20) {
							touchedPaddle();
							handlePointSet = true;
						}
					}
				}
			} else {
				touch.x = -100000;
				stopPaddle();
				paddleTouched = false;
			}
		}
	}

	public void stopPaddle() {
		if(paddle!=null && paddle.body != null) {
			paddle.pushAnimation("standby", true, true);
			paddle.body.setLinearVelocity(0, 0);
		}
	}

	/**
	 * Handles main physics ruled paddle behaviour.
	 * 
	 * @param x
	 *            horizontal movement
	 * @param y
	 *            vertical movement
	 */
	public void movePaddle(float x, float y) {
		// Converts pixels per frame into body velocity: den is 50/multiplier, which is 2 at 25
		// pixels per unit.
		if(paddle != null && paddle.body != null && paddle.additionalBodies[0] != null) {
			if (x == 0 && y == 0) {
				stopPaddle();
			} else {
				float den = 1 / (MaPhys.multiplier / 50.0f);
	
				// At or above barriery the paddle can't rise, and the barrier flashes instead.
				if (paddle.getY() >= state.barriery && y > 0) {
					barrier.getColor().a = Math.min(1f, barrier.getColor().a + 0.1f);
					y = 0;
				}
	
				paddle.body.setLinearVelocity(x * den, y * den);
	
				// Clamps the speed to limitspeed and keeps the direction.
				if (paddle.body.getLinearVelocity().len() > paddle.limitspeed) {
	
					float scale = paddle.limitspeed
							/ paddle.body.getLinearVelocity().len();
					paddle.body.setLinearVelocity(paddle.body.getLinearVelocity().x
							* scale, paddle.body.getLinearVelocity().y
							* scale);
				}
				if(paddle.updateBody == false)
					paddle.pushAnimation("move", false, true);
	
				updateFollowers();
			}
		}
	}

	/**
	 * Moves bricks that addBrick put into followers so they stay tied to the paddle.
	 */
	public void updateFollowers() {
		if (state.paused == false && paddle!=null) {
			Iterator<BBrick> followersi = followers.iterator();
			while (followersi.hasNext()) {
				final BBrick p = followersi.next();
				if (p.type == -130) {
					p.setOrigin(p.getWidth() * 0.12f, p.getHeight() / 2);
					// -130 rotates with the paddle's height: r is 180*y/barriery - 90, clamped to
					// plus or minus 75, so halfway up gives 0 and the bottom gives -75.
					// strategySpeed -180 mirrors it, and the body's spin follows the angle error.
					float r = 180 * paddle.getY() / state.barriery - 90;
					if (p.strategySpeed == -180)
						r = paddle.getY() * -180 / state.barriery + 90;
					if (r < -75)
						r = -75;
					if (r > 75)
						r = 75;
					p.setRotation(p.strategySpeed + r);
					if (p.body != null) {
						float f1 = (float) Math.toRadians(p.strategySpeed + r);
						float f2 = p.body.getAngle();
						p.body.setAngularVelocity((f1 - f2) * 600
								/MaPhys.multiplier);
						p.physUpdate(MaPhys.multiplier);
					}
				} else if (p.type == -131 || p.type == -132) {
					// -131 and -132 track the paddle's centre: snapped to it in danger zone 1,
					// driven toward it by velocity in zone 0.
					if (state.dangerzone == 1) {
						p.setX(paddle.getX() + paddle.getWidth() / 2
								- p.getWidth() / 2);
					} else if (state.dangerzone == 0) {
						if (p.body != null) {
							float cel = paddle.getX() + paddle.getWidth() / 2
									- p.getWidth() / 2;
							p.body.setLinearVelocity((cel - p.getX()) * 1,
									 0);
						}

					}
				} else if (p.type == -133) {
					if (p.body != null) {
						float cel = paddle.getX() + paddle.getWidth() / 2
								- p.getWidth() / 2;
						// -133 also tracks height, aiming at 1020 plus half the paddle's y.
						float celY = 1020 + paddle.getY() / 2;
						p.body.setLinearVelocity(
								(cel - p.getX()) * 1,
								(celY - p.getY()) * 1);
					}
				}
			}
		}
	}

	@Override
	public void actionHitOption(MaOption b) {
		// Non-button options advance to their next value; then prefs reload and the control plays
		// its click animation.
		if (b.optiontype != MaFieldType.Button)
			b.update(++b.pos);

		reloadDefaultPrefs();
		animateClicking(b);
	}

	/**
	 * Loads prefs; stores the first play time if first launch
	 */
	public void reloadDefaultPrefs() {
		Preferences p = Gdx.app.getPreferences(MaApp.prefix + "pref");
	
		paddlePhysics = p.getBoolean("paddlePhysics", false);
	
		long currentTime = MaApp.getUnixtime();
		firstPlay = p.getLong("firstPlay", currentTime);
		// firstPlay equals the current time only when nothing was stored yet, which is when it
		// gets saved.
		if (firstPlay == currentTime) { // only first time
			p.putLong("firstPlay", MaApp.getUnixtime());
			p.flush();
		}
		ap.reloadDefaultPrefs();
	}

	/**
	 * Animation of clicked control
	 */
	public void animateClicking(MaImage b) {
		// act(1000) finishes any running click first, so click animations don't pile up.
		b.act(1000);
		b.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.8f, 10f),
				Actions.scaleTo(1f, 1f, 10f)));
	}

	/**
	 * Options screen in grSecond, with a title and the option buttons placed in grFirst.
	 */
	public void drawOptions() {
		unDrawLevel();
		round = "options";
		clearToFront(grSecond);
		clearGroup(grGame);
		clearGroup(grFirst);

		curIntGroup = grSecond;
		if(controller != null)
			controller.selectingGroup = curIntGroup;

		drawTitle("Options",grSecond);

		stage.act(1);
		optionsScreen.draw(grSecond, 800);
		drawOptionsButtons(grFirst);
	}

	/**
	 * Draws Menu/resume buttons etc for game and options scene
	 *
	 */
	public void drawOptionsButtons(Group grRoot) {
		// TV builds show no option buttons.
		if(MaApp.subsystem != MaSystem.TV) {
			optionsButtons.draw(grRoot,round.equals("game"));
		}
	}

	/**
	 * With onlyNormalWorlds, only episodes l, c and x qualify; any status except -2 counts as
	 * accessible.
	 */
	public boolean isLevelAccessible(int number, char episode, boolean onlyNormalWorlds) {
		return ((onlyNormalWorlds == false || (episode == 'l' || episode == 'c' || episode== 'x'))
				&& loadLevelStatus(number, episode) != -2);
	}




	@Override
	public void execute(Object element, String action, int wait) {
		// doAction gets the action first, then the menu and navigation names below. An open
		// askDialog receives every non-empty action afterwards.
		if (!action.equals("")) { // if any action
			if (!doAction(action, element)){
				if (action.equals("mode-easy")) {
					state.mode = 0;
					drawSelectEpisode();
				}else if (action.equals("mode-swap")) {
					// Toggles the mode: 1 goes to 0, and 0 wraps to 1.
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
					// The next level leads back to the map when it is lastLevel or when it is
					// locked.
					if (isLevelAccessible(state.level+1,state.episode,true)){
						state.level++;
						if (state.level == lastLevel) {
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
					// paddle3 gives 3. Locked paddles open the unlock dialog; unlocked ones become
					// current and are saved.
					int i = getInt(action.substring(6));
					Preferences p = Gdx.app.getPreferences(MaApp.prefix + "pref");
					if (p.getBoolean("uPaddle"+i,true) && i != 0){ // not unblocked yet
						drawTuningShopUnlockPaddle(i);
					}else{
						currentPaddle = i;
						p.putInteger("currentPaddle",i);
						p.flush();
						if (round.equals("tuningshop")){
							drawTuningShop();
						}
					}
				}else if (action.startsWith("galaxy")) {
					// The value is galaxy plus one separator plus the number, so galaxy-2 gives 2.
					// The map moves to its corner before the new map loads.
					int i = getInt(action.substring(7));
					map.moveToCorner(1f,1f);
					state.galaxy = i;
					ap.order("ads:interstitial:show");
					hideLevelDialog();
					drawSelectLevel();
				}else if (action.equals("selectlevel")) {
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
					// Starting a level clears the tutorial state so its hints show again.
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
				}else if (action.equals("cyclicfadeout")) {
					((Actor)(element)).addAction(Actions.forever(Actions.sequence(Actions.alpha(0.1f,40),Actions.alpha(0.99f,40))));
				}else if (action.equals("select")){
					// Focus marking for controllers: plain buttons and blue level icons swap to
					// their selected regions, and anything else is tinted red.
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
					// level-l12 sets episode l and level 12.
					action = action.substring(6);
					state.level = getInt(action.substring(1));
					state.episode = action.charAt(0);
					drawLevel();
				}
			}
			if (askDialog != null){
				askDialog.react(this,action);
			}
		}
	}

	@Override
	public void renderClear(){
		// Clears to white during a blink and back to transparent black on its last frame. blink
		// sets 11, which gives 9 white frames.
		if (gl == null){
			gl = Gdx.app.getGraphics().getGL20();
		}
		if (blinking > 0) blinking--;
		if (blinking > 1) {
			gl.glClearColor(1f, 1f, 1f, 1f);
		}else if (blinking == 1){
			gl.glClearColor(0f, 0f, 0f, 0f);
		}
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);               // Clears the screen to the color specified by glClearColor
	}
	/**
	 * Starts a screen flash that renderClear and drawBackground play out.
	 */
	public void blink(){
		blinking = 11;
	}

	@Override
	public void drawBackground(TextureRegion r, boolean stretched){
		// Menus use the stretched draw: the region fills the screen inside the margins at 65
		// percent alpha (full alpha on the level map), rotated 90 degrees on TV. The game draws
		// the region rotated, then again full screen with tint f.
		spriteBatch.begin();
		if (stretched) {
			if (!round.equals("selectlevel")){
				spriteBatch.setColor(1f, 1f, 1f,0.65f);
			}else{
				spriteBatch.setColor(1f, 1f, 1f,1f);
			}
			if (r != null){
				if (MaApp.subsystem != MaSystem.TV){
					spriteBatch.draw(r,MaApp.px,MaApp.py,MaApp.width-2*MaApp.px,MaApp.height-2*MaApp.py);
				}else{ // TV: drawn rotated by 90 degrees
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
			if (r != null)
				spriteBatch.draw(r,-(MaApp.height-2*MaApp.py-MaApp.width)/2f,-(MaApp.width-2*MaApp.px-MaApp.height)/2f,MaApp.height/2f-2*MaApp.py/2f,MaApp.width/2f-2*MaApp.px/2f,MaApp.height-2*MaApp.py, MaApp.width-2*MaApp.px, 1f, 1f, 90f);

			// Levels 48..55 darken: f is (level-48)/7*0.9, so 48 is black, 51 is about 0.39 and 55
			// is 0.9.
			if (state.level < 48 || state.level > 55){

			}else{
				f = (state.level-48f)/7f*0.9f;
			}
			// An open dialog halves the tint. While blinking, alpha is 0.5+blinking/20, falling
			// from 1.0 toward 0.55.
			if (dialogType.equals("") && blinking == 0){
				spriteBatch.setColor(f, f, f, 1f);
			}else if (blinking != 0){
				spriteBatch.setColor(f, f, f, 0.5f+blinking/20f);
			}else{
				spriteBatch.setColor(f/2f, f/2f, f/2f, 1f);
			}
			if (r != null){
				spriteBatch.draw(r, 0, 0, MaApp.width, MaApp.height);
			}
		}

		spriteBatch.end();
	}


	/**
	 * Tears down the current screen before another is drawn. It preloads the interstitial, drops
	 * the hand arrow, arms and dialog, clears groups and object lists, empties the physics world
	 * and turns extreme mode off. The game is left paused.
	 */
	public void unDrawLevel() {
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
		state.paused = true;
		if (grAboveGame != null){
			grAboveGame.clear();
		}
		if (map.group != null){
			map.group.clear();
		}

		removeWhiteLines();
		this.clearArrays();


		if (optionsButtons != null && optionsButtons.optionsButton != null){
			optionsButtons.optionsButton.region = getRegion("options");
		}


		state.extremeMode = false;
	}

	/**
	 * Empties the physics world, the game layers, the lights and every object list. The progress
	 * bar's full width is restored from value before specialElements is cleared, and
	 * embodiedOldBodyPos is cleared together with embodied because they share indices.
	 */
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

	/**
	 * Stacks the layers bottom to top: shadows, game, balls, then the two interface groups.
	 * Shadows and balls ignore touches; the other groups pass touches to their children.
	 */
	public void addGroups(){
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
		grShadow.setTouchable(Touchable.disabled);
		grGame.setTouchable(Touchable.childrenOnly);
		grAboveGame.setTouchable(Touchable.disabled);
		grSecond.setTouchable(Touchable.childrenOnly);
		grFirst.setTouchable(Touchable.childrenOnly);

		stage.addActor(grFirst);
		stage.addActor(grSecond);
	}

	/**
	 * On fast devices restores phPosition 2 and phVelocity 6; slow devices keep their current
	 * values.
	 */
	public void setSlowDeviceSpeedUps(){
		if (slowdevice) {
			MsiLog.log("Slow device");
		}else {
			MsiLog.log("Fast device");
			phPosition = 2;
			phVelocity = 6;
		}
	}

	/**
	 * Switches texture filtering: nearest on slow devices, linear otherwise. Only the texture of
	 * the first region in each atlas is changed.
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
	public void beginContact(Contact contact) {
	}

	@Override
	public void endContact(Contact contact) {
	}

	
	
	/**
	 * Ball against brick, called from preSolve. Decides whether the contact stands, handles
	 * teleport, crystal and switch bricks, and applies damage through hitBrick.
	 */
	public void ballReact(BBall ball,BBrick brick,Contact contact) {

		// Subtype -1 balls skip all handling, leaving Box2D's response as is.
		if(ball.subtype==-1) return;
		
		// -20 bricks are inert.
		if(brick.type==-20) { contact.setEnabled(false); return; } //do nothing
		
		// -108 and -109 let the ball through but still take hits below.
		if(brick.type==-109 || brick.type==-108) {
			contact.setEnabled(false);
		} 
		
		
		// Teleport: a -19 brick freezes the ball and turns -20 at once. The first other -20 brick
		// becomes -19 with counter 1, which this branch skips, and stays inactive while it fades
		// back. The ball jumps to it 22 frames later, and pushBall restores its speed at 25.
		if(brick.type==-19 && brick.counter!=1) {
			brick.type=-20;
			if(ball.body!=null) {
				ball.stickedVelocity=ball.body.getLinearVelocity().cpy();
				ball.body.setLinearVelocity(0,0);
			}
			brick.addAction(Actions.sequence(Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10),Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10),
					Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10),Actions.scaleTo(2,2,10),Actions.scaleTo(1,1,10)
			));
			brick.addAction(Actions.sequence(Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),
					BActionToDo.theAction("pushBall",ball,this), MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-20))),MaActions.changeType(brick,-20),
					Actions.alpha(1,5)
			));
			
			//reactivating the first other brick of type -20 and moving the ball to it
			for(BBrick b : bricks) {
				if(b==brick) continue;
				if(b.type==-20) {
					b.type=-19; b.counter=1;
					b.addAction(Actions.sequence(Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5),Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5),
							Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5),Actions.scaleTo(0.5f,0.5f,5),Actions.scaleTo(1,1,5)
					));
					b.addAction(Actions.sequence(MaActions.setBodyActive(false, b),Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),
							Actions.alpha(0.9f,5),Actions.alpha(1,5),
							Actions.alpha(0.4f,50), MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-19))),
							Actions.alpha(1,125), MaActions.setBodyActive(true, b)
					));
					
					ball.addAction(Actions.sequence(Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,5),Actions.alpha(0.9f,5),Actions.alpha(1,2),
						Actions.moveTo(b.getX()+b.getWidth()/2-ball.getWidth()/2,b.getY()+b.getHeight()/2-ball.getHeight()/2)		
					));
					
					break;
				}
			}
			
			return;
		}
		
		
		// Crystal 1 lets balls through -152; crystal 2 lets them through -151.
		if(state.crystal == 1 && brick.type==-152) { contact.setEnabled(false); return;  }
		else 
		if(state.crystal == 2 && brick.type==-151) { contact.setEnabled(false); return;  }
		else
		if(state.crystal2==3 && brick.type==-154 && !state.extremeMode) { contact.setEnabled(true); 
			if(ball.subtype==2) addToDo("removeBall",ball); else
			if(ball.subtype==5) addToDo("ballExplosion",ball);
			animateShine(brick,30,0);
		} else
		if(state.crystal2==4 && brick.type==-155 && !state.extremeMode) { contact.setEnabled(true); 
			if(ball.subtype==2) addToDo("removeBall",ball); else
			if(ball.subtype==5) addToDo("ballExplosion",ball);
			animateShine(brick,30,0);
		} else

		{
			// -153 and -156 switches flip their crystal state when hit by a free ball; the refresh
			// runs on the next update.
			if(state.crystal == 2 && brick.type == -153 && ball.stickedPaddle == null) {
				state.crystal = 1;
				addToDo("crystalRefresh");
			} else if(state.crystal == 1 && brick.type == -153 && ball.stickedPaddle == null) {
				state.crystal = 2;
				addToDo("crystalRefresh");
			} 

			if(state.crystal2 == 3 && brick.type==-156 && ball.stickedPaddle==null) {
				state.crystal2=4;
				addToDo("crystalRefresh");
			} else if(state.crystal2 == 4 && brick.type==-156 && ball.stickedPaddle==null) {
				state.crystal2=3;
				addToDo("crystalRefresh");
			}

			if(ball.subtype==5) {
				addToDo("ballExplosion",ball);
			}
		
			// Rocket balls deal one extra hit. Fire balls deal 5000, except on bonus bricks,
			// crystal bricks and -150.
			if(ball.subtype==1 && brick.type!=-120 && brick.type!=-121)  { brick.life--; }
			else if(ball.subtype==4 && brick.type!=-120 && brick.type!=-121 && brick.type!=-151 && brick.type!=-152 && brick.type!=-153 && brick.type!=-150) { brick.life-=5000; }
			
			// In extreme mode, bricks with more than 3 life lose 2000 at once.
			if(state.extremeMode && brick.life>3) brick.life-=2000;
			
			hitBrick(brick,ball);

			if(brick.type==-120 || brick.type==-121) playBallSound("blip.ogg");
	
	
			// Rocket and fire balls pass through bricks they destroyed (life below -1) and through
			// -13 bricks.
			if( (ball.subtype==1 || ball.subtype==4) && (brick.life<-1 || brick.type==-13 )) {
				if(brick.type==-13) playBallSound("p3.ogg");
				else
					if(brick.isGold()) playBallSound("p8.ogg"); else playBallSound("p5.ogg");
				contact.setEnabled(false);
				
			} else { 
				// Stuck balls get a small effect and no sound; shots are removed after any bounce.
				if(ball.stickedPaddle!=null) animateBounce(ball,40,0,1);
				else { if(brick.type==-13) playBallSound("p3.ogg"); else 
					if(brick.isGold()) playBallSound("p8.ogg"); else playBallSound("p5.ogg");
					animateBounce(ball,40,0,10); } //animating only if ball is not sticked to paddle
				if(ball.subtype==2 || ball.subtype==5) addToDo("removeBall",ball);
			}
		}
	}
	
	/**
	 * Clears the ghost's actions and takes a life. silver is 20 for paddle crashes and 40 for
	 * silver crashes, and the easy-mode flag is passed along.
	 */
	public void removeGhost(BGhost ghost,int silver) {
		if(ghost!=null) { ghost.clearActions(); ghost.takeLife(frame, silver, state.mode==0); }
	} //ghost is lost
	
	
	public void removeGhost(BGhost ghost) {
		removeGhost(ghost,0);
	}
	
	/**
	 * Fades out a ball. Trails scatter and return to the image pool, the body is removed by an
	 * action, and after 120 frames the ball returns to poolBall. With alsoFromList it is marked
	 * lost, uncounted (unless it is a shot) and dropped from balls.
	 */
	public void removeBall(BBall ball,boolean alsoFromList) {
		if(ball==null) return;
		
		for(int i=0;i<6;i++)
		if(ball.trails[i]!=null) { 
			ball.trails[i].addAction(Actions.sequence(Actions.alpha(0,30),Actions.alpha(0,100),
			BActions.returnToPool(ball.trails[i],pool),Actions.removeActor()
			));
			ball.trails[i].addAction(Actions.moveBy(MaHelper.rand(-30,30), MaHelper.rand(-30,30), 30));
		}
		
		// Existing actions are cleared first, so nothing undoes the fade.
		ball.clearActions();
		
		ball.addAction(Actions.sequence( MaActions.removeBody(ball), Actions.alpha(0,20),Actions.alpha(0,100), 
				BActions.returnToPool(ball,poolBall),Actions.removeActor() 
				));
		if(ball.shadow!=null)
			ball.shadow.addAction(Actions.sequence(Actions.alpha(0,20),Actions.alpha(0,100), 

			BActions.returnToPool(ball.shadow,pool),Actions.removeActor() 

			));
			
		ball.addAction(Actions.sequence(Actions.scaleTo(0,0,30)));
		ball.addAction(Actions.sequence(Actions.moveBy(0,-20,20)));
		
		if(alsoFromList) {
			ball.lost=true;
			if(ball.subtype!=2 && ball.subtype!=5) state.balls--;
			balls.removeValue(ball,false);
		}
	}
	
		
	/**
	 * Ghost against brick: -200 and -13 bricks let it through, and others turn it back with up to
	 * 10 degrees of random drift. Returns whether the other body was a brick.
	 */
	public boolean ghostContact(BGhost ghost,BBData data,Contact contact) {
		
		if(data.object instanceof BBrick) { //ghost collides with brick
					
			if(data.type==-200 || data.type==-13) {
				contact.setEnabled(false);
			} else { //turn the ghost back with a small random deviation
					helper=ghost.body.getLinearVelocity();
					
					helper.setAngle(helper.angle()-180+(float)Math.random()*10);
					ghost.body.setLinearVelocity(helper.x,helper.y);
					
			}
			return true;
		}
		
		
		return false;
	}
	
	
	/**
	 * Caps each normal and tangent impulse at maxImpulse in either sign, and disables the contact
	 * when one goes past it.
	 */
	@Override public void postSolve(Contact contact, ContactImpulse imp) {
		
		float[] f = imp.getNormalImpulses();
		if(f.length>0) {
			for(int i=0;i<f.length;i++) {
				if(f[i]>maxImpulse) { f[i]=maxImpulse; contact.setEnabled(false);
				} else
				if(f[i]<-maxImpulse) { f[i]=-maxImpulse; contact.setEnabled(false);} 
			}
		}
		
		f = imp.getTangentImpulses();
		if(f.length>0) {
			for(int i=0;i<f.length;i++) {
				if(f[i]>maxImpulse) { f[i]=maxImpulse; contact.setEnabled(false);
				} else
				if(f[i]<-maxImpulse) { f[i]=-maxImpulse; contact.setEnabled(false);} 
			}
		}
	}


	/**
	 * Decides every contact before Box2D resolves it. Bodies are classed by BBData type: 1..4
	 * walls, 5 balls, 10 paddle, 11 barrier, 12 bonuses, 14 and 15 white lines, 20..80 ghosts,
	 * negative types bricks. A ball side is handled first, then a ghost side, then the remaining
	 * pairs.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
		Body a1 = contact.getFixtureA().getBody();
		Body a2 = contact.getFixtureB().getBody();

		// Fixtures of one body never collide with each other.
		if (a1 == a2) {
			contact.setEnabled(false);
			return;
		}

		d1 = (BBData) a1.getUserData();
		d2 = (BBData) a2.getUserData();

		mBall = null;
		mGhost = null;

		mData = null;

		// Bodies without user data are left to Box2D.
		if (d1 == null || d2 == null) return;

		// Ghost types 40..80 touch nothing.
		if (isWeakGhost(d1) || isWeakGhost(d2)) {
			contact.setEnabled(false);
			return;
		}

		// Contacts between two type-10 bodies, and between 10 and 13, are ignored.
		if (d1.type == 10 && d2.type == 10) {
			contact.setEnabled(false);
			return;
		}
		if (d1.type == 10 && d2.type == 13) {
			contact.setEnabled(false);
			return;
		}
		// this pair is disabled but still processed below
		if (d1.type == 13 && d2.type == 10) {
			contact.setEnabled(false);
		}
		// ---- find ball, ghost or paddle

		if (isBall(d1)) {
			// A ball wins over a ghost, and a ghost over the paddle; mData holds the other body's
			// data. With dangerzone 1, a top wall's type is overwritten to 4 in its BBData, so it
			// keeps acting as a bottom border afterwards.
			mBall = (BBall) d1.object;
			mData = d2;
		}
		else if (isBall(d2)) {
			mBall = (BBall) d2.object;
			mData = d1;
		}

		else if (isGhost(d1)) {
			mGhost = (BGhost) d1.object;
			mData = d2;
		}
		else if (isGhost(d2)) {
			mGhost = (BGhost) d2.object;
			mData = d1;
		}
		else if (isPaddle(d1)) {
			mData = d2;
		}
		else if (isPaddle(d2)) {
			mData = d1;
		}
			//---- processing Ball-something collisions

		if (mBall != null) {
			//---- Changing walls to borders for dangerous environment

			if (state.dangerzone==1 && mData.type==1) mData.type=4;

			//----------------------------------------------------- WALLS

			if (mData.type == 1) {

				// Top wall: shakes its neighbours, sprays particles and may drop the finish bonus.
				MaImage wall = mData.object;
				shakeWall(false, true,  0, 1, 1,wall,"_topborder");

				animateBounce(mBall, 40, 0, 10);

				if (mBall.subtype != 2)  tryDroppingFinish(mBall, true);
				playBallSound("p1.ogg");
			}
			else if (mData.type == -130) {
				playBallSound("arrow.ogg");
			}
			else if (mData.type == 2) {
				MaImage wall = mData.object;
				shakeWall(true, true,  2, 0, 1,wall,"_left");
				animateBounce(mBall, 40, 0, 10);

				if (mBall.stickedPaddle==null) playBallSound("p1.ogg");
			}
			else if (mData.type == 3) {
				MaImage wall = mData.object;
				shakeWall(true, true, -2, 0, 1,wall,"_right");
				animateBounce(mBall, 40, 0, 10);

				if (mBall.stickedPaddle==null) playBallSound("p1.ogg");
			}
			else if (mData.type == 4) {
				MaImage wall = mData.object;
				// lost makes this run once per ball however many contacts follow; the ball always
				// passes through the bottom.
				if (mBall.lost == false) {

					shakeWall(true, true, 0, -1, 1,wall,"_bottomborder");
					addToDo("removeBall", mBall);
					mBall.lost = true;
					playBallSound("l1.ogg");
				}

				contact.setEnabled(false);
			}

			//----------------------------------------------------- Balls
			else if (mData.type == 5) {

				BBall ball2 = (BBall) mData.object;
				// Shots never collide with balls.
				if (mBall.subtype == 2 || ball2.subtype == 2
						|| mBall.subtype == 5 || ball2.subtype == 5) {
					contact.setEnabled(false);
				}
				else {
					if (ball2.stickedPaddle==null && mBall.stickedPaddle==null) {
						playBallSound("p3.ogg");
					}
				}

			}
			else if (mData.type == 11) { 											// barrier
				// Reaching the barrier resets the ball's combo. While playing (startedFinishing
				// -1) balls pass and the barrier brightens; at other times falling balls bounce
				// off and rising ones pass.
				mBall.pointBoost=0;
				if (state.startedFinishing==-1) {
					contact.setEnabled(false);
					barrier.getColor().a = Math.min(1f, barrier.getColor().a + 0.1f);
				} else
				{
					if (mBall.body!=null && mBall.body.getLinearVelocity().y < 0) {
						playBallSound("l1.ogg");
						contact.setEnabled(true);
						barrier.getColor().a = 1f;
					}
					else contact.setEnabled(false);					// Get above the barrier
				}

			} else if ((mData.type <= -1 && mData.type >= -12)
					|| (mData.type <= -21 && mData.type >= -50)
					|| (mData.type <= -14 && mData.type >= -20)
					|| (mData.type <= -102 && mData.type >= -109)
					|| (mData.type <=-120 && mData.type >=-121)
					|| (mData.type <=-150 && mData.type >=-156)
					|| (mData.type == -175)
					) {
				ballReact(mBall,(BBrick) (mData.object),contact);
			} else if ((mData.type == -13)) {
				// -13 bricks count only when their delay is 0; while hidden they let the ball
				// pass.
				BBrick b = (BBrick) mData.object;
				if (b.delay == 0)
					ballReact(mBall,(BBrick) (mData.object),contact);
				else
					contact.setEnabled(false);
			}
			else if ((mData.type == 12)) contact.setEnabled(false);

			else if ((mData.type >= 20 && mData.type < 80)) { // ghosts

				// Steel, rocket and fire balls crush ghosts and fly on. Type 27 ghosts bend the
				// ball and let it through, and type 24 ghosts bounce normal balls in a random
				// direction.
				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4) {
					addToDo("ghostCrashedSilver",mData.object);
				} else {
					if (mData.type==27) {
						addToDo("bendBall",mBall);	
						contact.setEnabled(false);
						return;
					}
					addToDo("ghostCrashed",mData.object);
				}


				if (mBall.subtype==2 || mBall.subtype==5) addToDo("removeBall",mBall);
				else if (mData.object.type==24) {
					if (mBall.subtype!=6 && mBall.subtype!=1 && mBall.subtype!=4) {
						addToDo("randomBounceBall",mBall);
					}
				}

				playBallSound("l3.ogg");
				contact.setEnabled(true);
				
				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4) contact.setEnabled(false);
				
			}
			else if (mData.type == -101) {							//bouncing rocker
				BBrick rocker = (BBrick) mData.object;
				animateBouncingRocker(rocker);
				playBallSound("buzz1.ogg");
			}
			else if (mData.type == -110) {							//bouncing rocker type 2
				BBrick rocker = (BBrick) mData.object;
				animateBouncingRocker2(rocker);
			}
			
			else if (mData.type == -134) {
				addToDo("swirl",mData.object);
			}
			
			else if (mData.type == 14) {									// left white line
				// Each line stops balls on the paddle's side and lets balls outside it pass
				// inward.
				if (mBall.getX()<paddle.getX()) contact.setEnabled(false);
				if (mBall.body!=null && mBall.body.getLinearVelocity().x < 0) playBallSound("l5.ogg");
			}
			else if (mData.type == 15) {									// right white line
				if (mBall.getX()>paddle.getX()+paddle.getWidth()*0.9f) contact.setEnabled(false);
				if (mBall.body!=null && mBall.body.getLinearVelocity().x > 0) playBallSound("l7.ogg");
			}
			else if (mData.type==-100) {									// stars
				// Stars are collected but never solid; shots, arenas and finishing don't collect
				// them.
				if (mBall.subtype != 2 && state.arenaLevels==null && state.startedFinishing<0) hitStar((BBrick)(mData.object));
				contact.setEnabled(false);
			}
			//------------------------------ Paddle
			else if (mData.type==10) {

				// Touching the paddle resets the combo.
				mBall.pointBoost=0;
				
				if (paddle != null) {
					
					// Stuck and just-launched balls pass through the paddle.
					if (mBall.ignorePaddle>0) {
						contact.setEnabled(false);
					}
					
					else if (paddle.sticky==true && mBall.stickedPaddle==null) {		// sticky paddle
						
						// Sticky paddle: the ball stops and remembers its velocity, aimed by hit
						// position unless paddlePhysics is set. It then rides at least 60 percent
						// up the paddle with unstickCountdown 180.
						contact.setEnabled(false);
						mBall.stickedVelocity = mBall.body.getLinearVelocity().cpy();
						if (paddlePhysics==false) mBall.stickedVelocity = calculateBallVelocity(mBall.body.getLinearVelocity(),paddle.getCenterX()-mBall.getX(),paddle.size);
						mBall.body.setLinearVelocity(0,0);

						mBall.stickedPaddle = paddle;
						reassessHandArrow();
						mBall.initialStickPoint.x = mBall.getX() - paddle.getX();
						mBall.initialStickPoint.y = mBall.getY() - paddle.getY();
						if (mBall.initialStickPoint.y<paddle.getHeight()*0.6f) mBall.initialStickPoint.y=paddle.getHeight()*0.6f;
						mBall.unstickCountdown = 180;
					}
					else {
						paddle.pushAnimation("bounce",false,false);
						paddle.alpha = 1f;
						paddle.pushAnimation("standby",true,false);
                        if (mBall.stickedPaddle!=null)	{
							animateBounce(mBall, 40,0,1);
						}
                        else {
                            // Without paddlePhysics the bounce is recomputed on the next update
                            // from the hit offset.
                            if (paddlePhysics==false) {
                                mBall.bouncePosition = paddle.getCenterX()-mBall.getX();
                                addToDo("bounceBall",mBall);
                            }
                            else if (mBall.stickedPaddle==null) playBallSound("l4.ogg");
                            animateBounce(mBall, 40, 0, 10);
                        }
					}
				}
				
			}	// end of Paddling
			else if (mBall.subtype == 2 || mBall.subtype==5)
				   {animateBounce(mBall, 40, 0, 10);}


		} else if (mGhost != null) {

			//------------------------------------- Ghosts processing

			if (mGhost.type==26 && (mData.type == 10 || mData.type<0)) {
				// Type 26 ghosts ignore the paddle and bricks.
				contact.setEnabled(false);
			}
			else if ((mData.type == -101)) {
				contact.setEnabled(false);
			}
			else if ((mData.type == -110)) {
				contact.setEnabled(false);
			}
			else if (mData.type == -151 && state.crystal == 2) contact.setEnabled(false);
			else if (mData.type == -152 && state.crystal == 1) contact.setEnabled(false);
			
			else if (mData.type < 0) {
				// Ghost types 20..39 collide with bricks except stars and -200; hidden -13 bricks
				// let them through.
				if (mData.type == -13) {
					BBrick b = (BBrick) mData.object;
					if (b.delay != 0) {
						contact.setEnabled(false);
					}
				} else if ((mGhost.type >= 20 && mGhost.type < 40) && mData.type!=-100 && mData.type!=-200) {
					contact.setEnabled(true);
				} else
					contact.setEnabled(false);
			}
			else if (mData.type == 5 || mData.type == 10) {				// ghost on paddle/ball
				// A ghost hitting the paddle is queued both as a paddle touch and as a crash; a
				// ghost hitting a ball is queued as a crash.
				if (mData.type == 10) {
					addToDo("ghostOnPaddle",mGhost);
					addToDo("ghostCrashedPaddle",mGhost);

				} else addToDo("ghostCrashed",mGhost);
			}
			else contact.setEnabled(false);

		} else {							// all other collisions that involve no Balls, f.e. Ghost - Wall

			// -12 contacts keep Box2D's response.
			if (d1.type==-12 || d2.type==-12) {
				// left to Box2D as it is
			}
			else if (d1.type==-200) {
				// -200 bricks push through other bodies via collisionWithMovable.
				collisionWithMovable((BBrick)(d1.object),d2,contact);
			} else if (d2.type==-200) {
				collisionWithMovable((BBrick)(d2.object),d1,contact);
			}
			else if (d1.type==-101 || d2.type==-101) { 					//bouncing rocker
				contact.setEnabled(false);
			}
			else if (d1.type==-110 || d2.type==-110) { 					//bouncing rocker 2
				contact.setEnabled(false);
			}
			else if (d1.type==10 && (d2.type>=20 && d2.type<80)) {
				// Paddle touching a ghost, when neither side was found earlier.
				addToDo("ghostOnPaddle",d2.object);
				addToDo("ghostCrashedPaddle",d2.object);
			}
			else if (d2.type==10 && (d1.type>=20 && d1.type<80)) {
				addToDo("ghostOnPaddle",d1.object);
				addToDo("ghostCrashedPaddle",d1.object);
			}
			else if (isCollisionBetween(d1,d2,10,-100)) {					// paddle hits star
				if (d1.type == -100)
					hitStar((BBrick) (d1.object));
				else
					hitStar((BBrick) (d2.object));
				contact.setEnabled(false);
			}
			else if (isCollisionBetween(d1,d2,10,-153)) {					// paddle hits crystal switch
				// The paddle touching a visible crystal switch flips it.
				BBrick crystalbutton;
				if (d1.object instanceof BBrick) {
					crystalbutton = (BBrick)d1.object;
				}
				else crystalbutton = (BBrick)d2.object;
				if (crystalbutton.isVisible())  {
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					if (state.crystal==1) state.crystal=2;
					else if (state.crystal==2) state.crystal=1;
				}
				contact.setEnabled(false);
			}

			else if (isCollisionBetween(d1,d2,10,-156)) {					// paddle hits crystal switch 2
				BBrick crystalbutton;
				if (d1.object instanceof BBrick) {
					crystalbutton = (BBrick)d1.object;
				}
				else crystalbutton = (BBrick)d2.object;
				if (crystalbutton.isVisible())  {
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					if (state.crystal2==3) state.crystal2=4;
					else if (state.crystal2==4) state.crystal2=3;
				}
				contact.setEnabled(false);
			}
			else if (isCollisionBetween(d1,d2,10,11)) 					// paddle x barrier
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,2)) 					// paddle x left wall
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,3)) 					// paddle x right wall
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,4)) 					// paddle x bottom border
			{contact.setEnabled(false);}
			else if (isCollisionBetween(d1,d2,10,12)) { 				// paddle x bonus
				// The paddle collects a bonus; the contact stays enabled.
				if (d1.type == 12)
					removeBonus((BBonus) d1.object);
				else
					removeBonus((BBonus) d2.object);
			}
			else if (isCollisionBetween(d1,d2,13,1) || isCollisionBetween(d1,d2,13,2)
					|| isCollisionBetween(d1,d2,13,3) || isCollisionBetween(d1,d2,13,4)) {
				// left to Box2D as it is
			}
			else {										// the rest: don't allow box2d to make magic
				// Any other pair is ignored.
				contact.setEnabled(false);
			}
		}
	}
	
///////
	
	public void collisionWithMovable(BBrick movable,BBData data,Contact contact) {
		
		// A -200 brick against another body: it breaks brick types in these ranges (5000 damage
		// unless unbreakable), bumps rockers, and passes through bonuses, stars, ghosts and -13
		// bricks. Other types keep Box2D's response.
		if ((data.type <= -1 && data.type >= -12)
				|| (data.type <= -21 && data.type >= -50)
				|| (data.type <= -102 && data.type >= -109)
		)
			{
				BBrick brick = (BBrick)(data.object);
				if (brick.isUnbreakable()==false) {	
                    brick.life=brick.life-5000;
				}
				hitBrick(brick,null);
				contact.setEnabled(true);
				 playBallSound("l2.ogg");
			}
		else if (data.type == -101) 							//bouncing rocker
		{
			animateBouncingRocker((BBrick)(data.object));
			contact.setEnabled(true);
			 playBallSound("l2.ogg");
		}
		else if (data.type == -110) 							//bouncing rocker 2
		{
			animateBouncingRocker2((BBrick)(data.object));
			contact.setEnabled(true);
			 playBallSound("l2.ogg");
		}
		else if ((data.type == 12)
				|| (data.type == -100)
				|| (data.type >= 20 && data.type <= 80)
				) {
					contact.setEnabled(false);
		}
		else if ((data.type == -13)) {
					contact.setEnabled(false);
		}
	}

	
	/**
	 * At most one ball sound per frame, and none once finishing passes 500.
	 */
	public void playBallSound(String s) {
		if (state.startedFinishing <= 500) {
			if (lastBallFrame != frame) {
				MaApp.playSound(s);
			}
			lastBallFrame = frame;
		}
	}


	public static BBonus getPoolBonus() {
		return poolBonus.obtain();
	}

	public static BBall getPoolBall() {
		return poolBall.obtain();
	}



	/**
	 * Unlike getPoolImage, these images are never reused while shown; they return via returnToPool
	 * after their animation.
	 */
	public static MaImage getSafePoolImage() {
		return pool.obtain();
	}

	/**
	 * Hands out the next ring slot, wrapping at 500 (or 250 on slow devices), reset for reuse. An
	 * image is recycled once the ring comes round again, so only effects shorter than that cycle
	 * should hold one.
	 */
	public MaImage getPoolImage() {
		poz++;
		
		if (poz >= bpool.length || (slowdevice && poz >=250)) 
			poz = 0;
		if (bpool[poz] == null)
			bpool[poz] = new MaImage();
		
		
		bpool[poz].reset();
		return bpool[poz];
	}

	/**
	 * Pulses a brick and scores 1 point.
	 */
	public void animateBouncingBall(BBrick rocker) {
		rocker.addAction(
				Actions.sequence(
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10)
				));
		rocker.addAction(
				Actions.sequence(
						Actions.alpha(0.4f, 10),
						Actions.alpha(1f, 10),
						Actions.alpha(0.6f, 10),
						Actions.alpha(1f, 10)
				));
		updateScore(1, 0, false);
	}
	/**
	 * Two-step rocker. A dim one (red below 0.6) lights up, stays lit 300 frames and dims again; a
	 * lit one takes a hit, scores, flashes a white copy and breaks below 0 life. act(1000) first
	 * finishes any earlier light-up.
	 */
	public void animateBouncingRocker2(BBrick rocker) {
		if (rocker.getColor().r<0.6f) {
			rocker.act(1000);
			playBallSound("bump1.ogg");
			rocker.addAction(
					Actions.sequence(
							Actions.color(new Color(1f, 1f, 1f, 1f), 10),
							Actions.delay(300),
						Actions.color(new Color(0.5f, 0.5f, 0.5f, 1f), 10)
					));
		}
		else {
				playBallSound("buzz1.ogg");
			rocker.life-=1;
			
			updateScore(state.valueOfRocker, 0, false);

			MaImage e = addElement(grGame,getPoolImage(), "whiteball",  (int)(rocker.getX()), (int)(rocker.getY()), false);

			cloneImage(e, rocker);
			e.setVisible(false);

			e.addAction(Actions.sequence(							//DELAYED FADE
				Actions.delay(5f),
				Actions.alpha(0.6f),
				Actions.visible(true),
				Actions.alpha(0,30),
				Actions.removeActor()
			));

			if (rocker.life<0) removeBrick(rocker, false);
		}			
	}
	
	/**
	 * Rocker hit: pulses, loses a life, scores valueOfRocker, flashes a white copy after 5 frames
	 * and breaks below 0 life.
	 */
	public void animateBouncingRocker(BBrick rocker) {
		rocker.addAction(
				Actions.sequence(
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10),
						Actions.scaleTo(1.1f, 1.1f,10),
						Actions.scaleTo(1f, 1f,10)
				));
		rocker.addAction(
				Actions.sequence(
						Actions.alpha(0.4f, 10),
						Actions.alpha(1f, 10),
						Actions.alpha(0.6f, 10),
						Actions.alpha(1f, 10)
				));

		rocker.life-=1;

		updateScore(state.valueOfRocker, 0, false);

		MaImage e = addElement(grGame,getPoolImage(), "whiteball",  (int)(rocker.getX()), (int)(rocker.getY()), false);

		cloneImage(e, rocker);
		e.setVisible(false);

		e.addAction(Actions.sequence(							//DELAYED FADE
			Actions.delay(5f),
			Actions.alpha(0.6f),
			Actions.visible(true),
			Actions.alpha(0,30),
			Actions.removeActor()
		));

		if (rocker.life<0) removeBrick(rocker, false);
	}
	

	// --- white lines at the paddle sides

	public void addWhiteLines() {
		// Creates two white lines at the paddle's edges, each a 31x1280 static body with user data
		// 14 (left) or 15 (right) for preSolve.
		if (paddle!=null) {
			removeWhiteLines();
			for (int i = 0; i < 2; i++) {
				whiteLine[i] = (MaPhysImage) (addElement(grGame,new MaPhysImage(),"whiteline", (int)(paddle.getX() + i * paddle.getWidth()), (int)(paddle.getY()), false));
				whiteLine[i].setHeight(1280f);
				whiteLine[i].setWidth(31f);
				whiteLine[i].addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 10), Actions.alpha(1f, 10))));

				Body body = MaPhysScreen.phys.addRectangle(whiteLine[i].getX()-31f, whiteLine[i].getY(), 31f, 1280f, 100);
				body.setType(BodyDef.BodyType.StaticBody);
				body.setFixedRotation(true);
				body.setUserData(new BBData(i+14, whiteLine[i]));
				whiteLine[i].body=body;
			}
		}
	}

	
	


	/**
	 * Copies geometry from source into target. Position, colour and region are not copied.
	 */
	public void cloneImage(MaImage target, MaImage source){
		target.setWidth(source.getWidth());
		target.setHeight(source.getHeight());
		target.setScaleX(source.getScaleX());
		target.setScaleY(source.getScaleY());

		target.fx=source.fx;
		target.fy=source.fy;
		target.setOriginX(source.getOriginX());
		target.setOriginY(source.getOriginY());
		target.setRotation(source.getRotation());
	}

	/**
	 * Blinks and squeezes both lines out over 40 frames, matching the 40 frames left when update
	 * calls it.
	 */
	public void fadeWhiteLines(){
		for(int i=0; i<2; i++){
			if(whiteLine[i]!=null){
				
				whiteLine[i].addAction(
						Actions.sequence(
								Actions.alpha(1,10),
								Actions.alpha(0,10),
								Actions.alpha(0.5f,10),
								Actions.alpha(0,10)
								));
				
				whiteLine[i].addAction(
						Actions.sequence(
								Actions.scaleTo(1.1f,1,10),
								Actions.scaleTo(1,1,10),
								Actions.scaleTo(1.3f,1,10),
								Actions.scaleTo(0,1,10)
								));
			}
		}
	}
	
	/**
	 * Destroys the line bodies immediately and drops the images.
	 */
	public void removeWhiteLines(){
		for(int i=0; i<2; i++){
		if(whiteLine[i]!=null){
			if(whiteLine[i].body!=null){
				MaPhys.destroyBody(whiteLine[i].body);
				whiteLine[i].body=null;
			}
			whiteLine[i].remove();
			whiteLine[i]=null;
		}
		}
	}
	
	/**
	 * Hit feedback for a live brick, by kind. Switches flip and go inactive while they grow and
	 * shrink; round bricks flash a white copy and shrink slightly when weak; mixed bubbles settle
	 * into one colour; others get a glint. Gold bricks below 5000 life shrink.
	 */
	public void animateShine(BBrick b, int s, int delay){
		if(b.body!=null && b.body.isActive()){
		if(b.type==-153 || b.type==-156){
			b.setVisible(false);
			b.addAction(Actions.rotateBy(180,60));
			b.addAction(
					Actions.sequence(
					MaActions.setBodyActive(false,b),
					Actions.visible(true),
					Actions.scaleTo(2,2,30),
					Actions.scaleTo(1,1,30),
					MaActions.setBodyActive(true,b)
									)
					);
		
		
					MaImage img2=this.addElement(grGame,this.getPoolImage(),"whiteball",(int)b.getX(),(int)b.getY(), false);
					cloneImage(img2,b);
					img2.setVisible(false);
					img2.addAction(
						Actions.sequence(
											Actions.delay(delay),
											Actions.alpha(1),
											Actions.visible(true),
											Actions.alpha(0,s),
											Actions.removeActor()
										)
									);
			
			
			
		}else	if(b.isRound()){
			MaImage img2=null;
			
			if(b.isRoundR()){
				img2=this.addElement(grGame,this.getPoolImage(),"brik-white-r",(int)b.getX(),(int)b.getY(),false);				
			} else { img2=this.addElement(grGame,this.getPoolImage(),"brik-white-rr",(int)b.getX(),(int)b.getY(),false); }
			
			
			
			cloneImage(img2,b);
			
			img2.setVisible(false);
			img2.addAction(
				Actions.sequence(
									Actions.delay(delay),
									Actions.alpha(1),
									Actions.visible(true),
									Actions.alpha(0,s),
									Actions.removeActor()
								)
							);
			
			if(b.life<10){b.setScaleX(0.9f); b.setScaleY(0.9f);}
			
			} else if(b.isBubble()){
				
				// mixed bubbles turn into one of their two colours
				if(b.type==-106){
					if(Math.random()>0.5){
						b.type=-102;
					}else{
						b.type=-103;						
					}
					b.region=this.getRegion(BBrick.getBrickTypeName(b.type));
				}else if(b.type==-107){
					if(Math.random()>0.5){
						b.type=-104;
					}else{
						b.type=-105;						
					}
					b.region=this.getRegion(BBrick.getBrickTypeName(b.type));			
				}
				
				animateShineSimple(grGame, b, s, delay);
			}			
			else {
				animateShineSimple(grGame, b, s, delay);
			}
		
		if(b.isGold() && b.life<5000){
			b.setScaleX(0.9f); b.setScaleY(0.9f);
			
		}
		}
		
	}
	
	
	
	/**
	 * White copy of b that fades over s frames after delay.
	 */
	public void animateBlinkCircle(Group gr, MaImage b, int s, int delay){
		MaImage img2=this.addElement(gr,this.getPoolImage(),"whiteball",(int)b.getX(),(int)b.getY(), false);
		cloneImage(img2,b);
		img2.setVisible(false);
		img2.addAction(
			Actions.sequence(
								Actions.delay(delay),
								Actions.alpha(1),
								Actions.visible(true),
								Actions.alpha(0,s),
								Actions.removeActor()
							)
						);
				
	}
	
	/**
	 * A 7-wide glint slides across b over s frames. Alpha fades in over s/6, holds, then fades out
	 * over s/6, so s 30 gives 5 in, 20 held and 5 out.
	 */
	public void animateShineSimple(Group gr, MaImage b, int s, int delay){
		if(b!=null){
			MaImage img2=this.addElement(gr,this.getPoolImage(),"break-small",(int)b.getX(),(int)b.getY(),false);
			
			img2.setWidth(7);
			img2.setHeight(b.getHeight());
			img2.setOriginCenter();
			img2.setRotation(b.getRotation());
			
			img2.setVisible(false);
			img2.addAction(
				Actions.sequence(					
									Actions.delay(delay),
									Actions.visible(true),
									Actions.moveBy(b.getWidth()-7,0,s),
									Actions.removeActor()
								)
							);
			img2.addAction(				
					Actions.sequence(
							Actions.alpha(0),
							Actions.delay(delay),		
							Actions.alpha(1,s/6),
							Actions.delay(s-s/3),
							Actions.alpha(0,s/6)
									 )
					);		
		}		
	}
	
	
	/**
	 * Sprays amount particles from the ball, each lasting longer as s grows by 2i: 40, 42, 46, 52
	 * and so on.
	 */
	public void animateBounce(BBall b, int s, int delay, int amount){
		if(b.subtype==-1) return;
		
		for(int i=0; i<amount; i++){
			s+=i*2;
			MaImage img2=null;
			if(b.subtype==2 || b.subtype==5){
				img2=this.addElement(grShadow,this.getPoolImage(),paddleLaser,(int)(b.getX()+MaHelper.rand(0.0f, b.getWidth() )),(int)(b.getY()),false);				
			}else{ img2=this.addElement(grShadow,this.getPoolImage(),"ball-after",(int)(b.getX()+MaHelper.rand(0.0f, b.getWidth() )),(int)(b.getY()),false); }
			img2.setWidth(b.getWidth()/2);
			img2.setHeight(b.getWidth()/2);

			img2.setVisible(false);
			img2.addAction(
				Actions.sequence(					
									Actions.delay(delay),
									Actions.visible(true),
									Actions.moveBy(MaHelper.rand(-80, 80),MaHelper.rand(-80, 80),s),
									Actions.removeActor()
								)
							);
			
			img2.setRotation(MaHelper.rand(0, 360));
			
			
			img2.addAction(				
					Actions.sequence(
							Actions.delay(delay),
							Actions.alpha(0,s)
									 )
					);		

			img2.addAction(				
					Actions.sequence(
							Actions.delay(delay),
							Actions.rotateBy(MaHelper.rand(-60, 60),s)
									 )
					);		

			
			if(b.subtype==2 || b.subtype==5){
				todo.add("removeBall",b);				
			}
		}
	}

	
	/**
	 * Explosion puffs at b. Type 25 ghosts get scale 6 instead of 2.
	 */
	public void animateExplode(MaImage b, int s, int delay, int amount){
		for(int i=0; i<amount; i++){
			s+=i*2;
			MaImage img2=this.addElement(grShadow,this.getPoolImage(),"explosion",(int)(b.getX()),(int)(b.getY()),false);

			img2.setWidth(50f);
			img2.setHeight(50f);
			img2.setOriginCenter();

			img2.setVisible(false);
			img2.addAction(
				Actions.sequence(					
									Actions.delay(delay),
									Actions.visible(true),
									Actions.moveBy(MaHelper.rand(-10, 10),MaHelper.rand(-10, 10),s),
									Actions.removeActor()
								)
							);
			
			img2.setRotation(MaHelper.rand(0, 360));
			
			
			img2.addAction(				
					Actions.sequence(
							Actions.delay(delay),
							Actions.alpha(0,s)
									 )
					);		


			// ghosts of type 25 get a much larger explosion
			if(b.type==25 && b instanceof BGhost){
				img2.addAction(				
						Actions.sequence(
								Actions.delay(delay),
								Actions.scaleTo(6,6,s)
										 )
						);		
			}else{
			img2.addAction(				
					Actions.sequence(
							Actions.delay(delay),
							Actions.scaleTo(2,2,s)
									 )
					);		
			}

		}
	}
	
	/**
	 * Coloured glow on a brick, skipped on slow devices. Premium builds draw it above the bricks,
	 * others in the shadow layer.
	 */
	public void animateLight(BBrick b, int s, int delay,float scale){
		if(!slowdevice){
		MaImage img2=(MaApp.premium)?
			  this.addElement(grGame,this.getPoolImage(),"light2",0,0, false) :
			  this.addElement(grShadow,this.getPoolImage(),"light2",0,0, false);
		
		img2.setWidth(b.getWidth());
		img2.setHeight(b.getWidth());
		img2.setOriginCenter();
		
		img2.setX(b.getX()+b.getWidth()/2-img2.getWidth()/2);
		img2.setY(b.getY()+b.getHeight()/2-img2.getWidth()/2);
				
		
		img2.setColor(b.brickColor);
		img2.setVisible(false);
		img2.addAction(
			Actions.sequence(
								Actions.delay(delay),
								Actions.visible(true),
								Actions.alpha(0,s),
								Actions.removeActor()
							)
						);
		img2.addAction(				
				Actions.sequence(
						Actions.delay(delay),
						Actions.scaleTo(scale,scale,s)
								 )
				);

				
		}
	}
	
	/**
	 * Debris in the brick's colour falls 150..250 while spinning.
	 */
	public void animateRubbish(BBrick b, int s, int delay, int amount){
		for(int i=0; i<amount; i++){
			s+=i*2;
			MaImage img2=this.addElement(grGame,this.getPoolImage(),"break-small",(int)(b.getX()+MaHelper.rand(0.0f, b.getWidth() )),(int)(b.getY()),false);
			img2.setWidth(b.getWidth()/4);
			img2.setHeight(b.getWidth()/4);
			img2.setColor(b.brickColor);
			img2.setVisible(false);
			img2.addAction(
				Actions.sequence(					
									Actions.delay(delay),
									Actions.visible(true),
									Actions.moveBy(MaHelper.rand(-100, 100),MaHelper.rand(-150, -250),s),
									Actions.removeActor()
								)
							);
			
			img2.setRotation(MaHelper.rand(0, 360));
			
			
			img2.addAction(				
					Actions.sequence(
							Actions.delay(delay),
							Actions.alpha(0,s)
									 )
					);		


			img2.addAction(				
					Actions.sequence(
							Actions.delay(delay),
							Actions.rotateBy(MaHelper.rand(-60, 60),s)
									 )
					);		

			
		}
	}

	
	/**
	 * Flashes a wall to alpha a and back to its base alpha over 35 frames. Named MaInImages also
	 * flash the neighbours named name+value±1 at 0.75a and ±2 at 0.5a; those calls pass no name,
	 * so the flash spreads only one level.
	 */
	public void showWall(float a, MaImage img, String name){
		if(img!=null && name!=null){
			float currentAlpha=img.getColor().a;
			
			if(wallKeys.contains(img,false)){
				BWall w=wallObjects.get( wallKeys.indexOf(img,false) );
				currentAlpha=w.alpha;
			}
			
			img.addAction(
				Actions.sequence(
						Actions.alpha(a,0),
						Actions.alpha(currentAlpha,35)
								));
			
			if(name!=null && img instanceof MaInImage){
				MaInImage img2=(MaInImage)img;
				
				buildStringWithInt(name,img2.value-1);
				if(specialElements.containsKey(sBuilder)) showWall(a*0.75f, (MaImage)specialElements.get(sBuilder) , null);
				buildStringWithInt(name,img2.value+1);
				if(specialElements.containsKey(sBuilder)) showWall(a*0.75f, (MaImage)specialElements.get(sBuilder) , null);				
				buildStringWithInt(name,img2.value-2);
				if(specialElements.containsKey(sBuilder)) showWall(a*0.5f, (MaImage)specialElements.get(sBuilder) , null);
				buildStringWithInt(name,img2.value+2);
				if(specialElements.containsKey(sBuilder)) showWall(a*0.5f, (MaImage)specialElements.get(sBuilder) , null);
				
			}
		}
	}
	
	public boolean isCollisionBetween(BBData d1, BBData d2, int t1, int t2){
		return (d1.type==t1 && d2.type==t2) || (d1.type==t2 && d2.type==t1);
	}
	
	/**
	 * used prevents a bonus from being collected twice. The body is removed by an action, and the
	 * bonus then returns to poolBonus.
	 */
	public void animateRemovalOfBonus(BBonus b){
	      b.used=true;
          for(int i=0; i<6;i++){
       	   if(b.trails[i]!=null){
       		   b.trails[i].addAction(Actions.sequence(Actions.alpha(0,30),Actions.alpha(0,100),BActions.returnToPool(b.trails[i],pool),Actions.removeActor()));
       		   b.trails[i].addAction(Actions.moveBy(MaHelper.rand(-30, 30), MaHelper.rand(-30, 30), 30));
                 }
             }
              
          b.clearActions();
          b.addAction(Actions.sequence(MaActions.removeBody(b),Actions.alpha(0,20),Actions.alpha(0,100),BActions.returnToPool(b, poolBonus),Actions.removeActor()));
          b.addAction(Actions.sequence(Actions.scaleTo(0, 0, 30)));
          b.addAction(Actions.sequence(Actions.moveBy(0, -20, 20)));          
          
		
	}
	
	/**
	 * Collects a bonus: scores it, runs its letter's effect (mostly queued) and removes it from
	 * physics. Gems '0'..'4' add gems and points, and 'e' starts finishing.
	 */
	public void removeBonus(BBonus b){
		if(b.used==true) return;
		bonuses.removeValue(b,false);
              animateRemovalOfBonus(b);              
 
              
              updateScore(state.valueOfBonus,0,false);
              if(b.letter>='0' && b.letter<='4'){ // gem
            	  MaApp.playSound("info3.ogg",0.4f);
            	  updateScore(getGemValue(b.type)*state.valueOfGem,getGemValue(b.type),false);
              }else
            	  
            if(b.letter=='b'){ // multiball
            	   // Multiball: two balls spawn at the first ball's spot.
            	   if (balls.size>0){
            		   BBall tmp=balls.get(0);
            		   if(tmp!=null){
            			   todo.add("addBall",tmp);
            			   todo.add("addBall",tmp);
            		   }
            	   }
            }
            else if(b.letter=='a'){ // 1up
                MaApp.playSound("trollhit.ogg",0.4f);
                state.lives++;
                if(state.lives>6) { state.lives=6;}
                redrawLevelData();
            }

          else if(b.letter=='d'){ // remove balls
              MaApp.playSound("trollhit.ogg",0.4f);
              for(BBall b2: balls){
                   addToDo("removeBall",b2);
              }
        }
          else if(b.letter=='r'){ // rocket balls
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("rocketBalls");
        }
          else if(b.letter=='i'){ // steel balls
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("steelBalls");
        }
          else if(b.letter=='w'){ // white line
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("whiteLine");
        }
          else if(b.letter=='x'){ // explosion
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("ballExplosion");
        }
          else if(b.letter=='v'){ // laser
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("bonusPaddleLaser");
        }

          else if(b.letter=='R'){ // fire balls
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("fireBalls");
        }

          else if(b.letter=='s'){ // slow down
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("slowBalls");
        }
          else if(b.letter=='S'){ // speed up
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("speedBalls");
        }

          else if(b.letter=='c'){ // sticky
              MaApp.playSound("trollhit.ogg",0.4f);
              addToDo("sticky");
        }
          else if(b.letter=='e'){ // exit
              MaApp.playSound("drumfan1.ogg");
              state.startedFinishing=0;
         }
          else if(b.letter=='f'){ // shooter
              addToDo("shooter");
         }
          else if(b.letter=='o'){ // force field
              addToDo("field");
         }
          else if(b.letter=='l'){ // enlarge
              addToDo("enlarge");
         }
          else if(b.letter=='L'){ // lights off
              addToDo("lightsoff");
         }
          else if(b.letter=='A'){ // arms
              addToDo("arms");
         }
         else if(b.letter=='t'){ // ensmall
             addToDo("ensmall");
         }
         else if(b.letter=='m'){ // magneticBalls
              MaApp.playSound("magnetic.ogg");
              addToDo("magneticBalls");
         }



          
           embodied.removeValue(b, false); // remove from physics      
	}

	public void addToDo(String t){
		addToDo(t, null);
	}
	public void addToDo(String t, MaImage img){
		todo.add(t,img);
	}
	
	/**
	 * A brick with a fixed drop letter drops that bonus; otherwise a random letter comes from
	 * state.
	 */
	public void addBonus(MaImage b){
		if(b instanceof BBrick){
			BBrick b2=(BBrick)b;
			if(b2.drop!=' '){
				addBonus(b,b2.drop);
				return;
			}
		}
		
		addBonus(b, state.getRandomBonus());
	}
	
	/**
	 * Drops a 51x51 star from b that falls 1000 over 200 frames.
	 */
	public void addStar(MaImage b){
		BBrick sx=addBrick(b.getX(),b.getY(),0,51,51,"star","",1600,"");	
		state.starsDropped++;
		sx.addAction(Actions.moveBy(0, -1000, 200));
		
		
	}
	
	
	
	/**
	 * The bonus falls 2000 over 1000 frames, then deactivates and returns to the pool; its six
	 * glow trails return after 1100 frames.
	 */
	public void addBonus(MaImage b, char letter){
          BBonus tmp=(BBonus)addElement(grGame,this.getPoolBonus(),"falling-"+letter,(int)b.getX(),(int)b.getY(),false);
          tmp.letter=letter;
          tmp.setWidth(66.5f);tmp.setHeight(49.75874f);tmp.setOriginX(tmp.getWidth()/2);tmp.setOriginY(tmp.getHeight()/2);
          

           
           for(int i=0; i<6;i++){
        	   tmp.trails[i]=addElement(grShadow,this.getSafePoolImage(),"light",tmp.getX(),tmp.getY(),false);
                  tmp.trails[i].addAction(Actions.sequence(Actions.delay(1000),Actions.alpha(0,100),BActions.returnToPool(tmp.trails[i],pool),Actions.removeActor()));
          }

          tmp.addAction(Actions.sequence(Actions.moveBy(0,-2*1000,1000),MaActions.setBodyActive(false,tmp),Actions.alpha(0,100),BActions.returnToPool(tmp,poolBonus),Actions.removeActor()));
          tmp.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1,0.5f,30),Actions.scaleTo(1,1,30),Actions.scaleTo(1,0.5f,30),Actions.scaleTo(1,1,30))));
          tmp.rebuildBody(1);
          tmp.body.setFixedRotation(true);
            tmp.update(true, frame);
           bonuses.add(tmp);
           embodied.add(tmp);
	}
	
	
	
	/**
	 * Maps gem type to value: 0→1, 1→2, 2→3, 3→5.
	 */
	public int getGemValue(int type) {
		int val=1;
        switch(type){
      	  case 1: val=2; break;
      	  case 2: val=3; break;
      	  case 3: val=5; break;
      	  default: break;
        }
        
        return val;
        
	}
	
	/**
	 * Stops once maxGems times the multiplier is negative. The check comes before subtracting, so
	 * the last drop may overshoot: 1 left and a 5-gem drop leaves -4.
	 */
	public void dropGem(int type, BBrick b){		
		if(state.maxGems*bonusMultiplier<0) return;
		
		 int val=getGemValue(type);
       
		 state.maxGems-=val;     		
		 
		           
		          BBonus tmp=(BBonus)addElement(grGame,this.getPoolBonus(),"saffire"+type,(int)b.getX(),(int)b.getY(),false);
		          tmp.type=type;
		          tmp.letter=(""+type).charAt(0);
		          tmp.setWidth(35);tmp.setHeight(47);tmp.setOriginX(tmp.getWidth()/2);tmp.setOriginY(tmp.getHeight()/2);
		          

		           
		           for(int i=0; i<6;i++){
		        	   tmp.trails[i]=addElement(grShadow,this.getSafePoolImage(),"light",tmp.getX(),tmp.getY(),false);
		                  tmp.trails[i].addAction(Actions.sequence(Actions.delay(1000),Actions.alpha(0,100),BActions.returnToPool(tmp.trails[i],pool),Actions.removeActor()));
		          }

		          tmp.addAction(Actions.sequence(Actions.moveBy(0,-2*1000,1000),MaActions.setBodyActive(false,tmp),Actions.alpha(0,100),BActions.returnToPool(tmp,poolBonus),Actions.removeActor()));
		          tmp.addAction(Actions.forever(Actions.rotateBy(359,250)));
		          tmp.rebuildBody(1);
		            tmp.update(true, frame);
		           bonuses.add(tmp);
		           embodied.add(tmp);	
	}

     
     /**
      * Creates a brick from level data: its type from the name, delay and counter from timeout, a
      * drop letter from onclick, and kind-specific animations and shadow, then its body, list
      * entries and strategy. Breakable bricks (except -108 and -109) and rockers raise lineFull.
      */
     public BBrick addBrick(float x, float y, float rotation, float width, float height, String name, String strategy, int timeout, String onclick) {
		BBrick e = (BBrick) addElement(grGame, new BBrick(), name, (int)x, (int)y, false);
		e.setRotation(rotation);
		e.setWidth(width);
		e.setHeight(height);
		e.setOriginCenter();
		e.parseStrategy(strategy);


        if (onclick.trim().length()>0) {
             e.drop = onclick.charAt(0);
        }

        if (timeout!=0) {
             e.counter = 0;
             e.delay = timeout;
        }

        e.type = BBrick.getBrickType(name);


		// Flippers follow the paddle; mirrored ones shift by 0.76 of their width.
		if (name.equals("flipper")) {
             e.strategySpeed = e.getRotation();
             followers.add(e);
             if (e.strategySpeed==-180) {
            	 e.setX(e.getX() +  e.getWidth()*0.76f);
             }
             e.strategyDirection = e.getX();
             
		} else if (name.equals("swirl")) {
			e.addAction(Actions.forever(Actions.rotateBy(-360, 180)));


			// Swirl levels load a companion b file. arenaCurrent is -1 during that load, and
			// maxGems doubles afterwards.
			BLevelLoader ll = new BLevelLoader(this);		// load the additional "b" level file
			int arena = state.arenaCurrent;
			int mgems = state.maxGems;
			state.arenaCurrent = -1;
			ll.load("levels/"+state.episode+state.level+"b.svg");
			state.arenaCurrent = arena;
			state.maxGems = mgems*2;
			
		} else if (name.startsWith("secondpaddle")) {
             followers.add(e);

             e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 150), Actions.scaleTo(1f, 1f, 150))));

             if (name.equals("secondpaddle3")) e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)x+10, (int)y-10, false);
             else e.shadow = addElement(grShadow, new MaImage(), "brik-shadow", (int)x+10, (int)y-10, false);
             e.shadow.setRotation(rotation);
             e.shadow.setWidth(width);
             e.shadow.setHeight(height);

		} else if (name.equals("star")) {
            e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359, 360))));

            e.shadow = addElement(grShadow, new MaImage(), "starback", (int)x, (int)y, false);
            e.shadow.setRotation(rotation);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();
            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(359, 360))));
            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.25f, 1.25f, 20), Actions.scaleTo(1.65f, 1.65f, 20))));

		} else if (name.startsWith("brik-bonus-")) {
              e.getColor().a = 1f;
              e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)x, (int)y, false);
              e.shadow.setRotation(rotation);
              e.shadow.setWidth(width*0.3f);
              e.shadow.setHeight(width*0.3f);
              e.shadow.setOriginCenter();
              e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 40), Actions.scaleTo(1f, 1f, 40))));
		} else if (name.equals("rocker") || name.equals("rocker2")) {
             e.getColor().a = 1f;

             if (name.equals("rocker2")) {
                 e.getColor().r = 0.5f;
                 e.getColor().g = 0.5f;
                 e.getColor().b = 0.5f;
             }

             e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359, 360))));
             e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)x, (int)y, false);
             e.shadow.setRotation(rotation);
             e.shadow.setWidth(width);
             e.shadow.setHeight(height);
              e.shadow.setOriginCenter();
              e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20), Actions.scaleTo(1f, 1f, 20))));

		} else if (name.startsWith("brik-white")) {
              e.getColor().a = 0.5f;
		} else if (name.startsWith("brik-bubble-")) {
              e.getColor().a = 1f;
              
              if (e.type==-109 || e.type==-108) {
            	  e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20), Actions.scaleTo(1f, 1f, 20))));
              } else e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359, 1800))));
             
              e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)x, (int)y, false);
              e.shadow.setRotation(rotation);
              e.shadow.setWidth(width);
              e.shadow.setHeight(height);
              e.shadow.setOriginCenter();
              e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20), Actions.scaleTo(1f, 1f, 20))));

		} else if (e.type==-200) {
			 e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)x, (int)y, false);
			 e.shadow.setRotation(rotation);
			 e.shadow.setWidth(width);
			 e.shadow.setHeight(height);
			 e.shadow.setOriginCenter();
			 e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 20), Actions.scaleTo(1f, 1f, 20))));
		} else {
			if (e.isWithShadow()) {
                if (e.isTriangle()) e.shadow = addElement(grShadow, new MaImage(), "brik-shadow-t", (int)x+10, (int)y-10, false);
                else if (e.isRoundR()) e.shadow = addElement(grShadow, new MaImage(), "brik-shadow-r", (int)x+10, (int)y-10, false);
                else if (e.isRoundRR()) e.shadow = addElement(grShadow, new MaImage(), "brik-shadow-rotation", (int)x+10, (int)y-10, false);
                else if (e.isRound()) e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)x+10, (int)y-10, false);
                else e.shadow = addElement(grShadow, new MaImage(), "brik-shadow", (int)x+10, (int)y-10, false);
                e.shadow.setRotation(rotation);
                e.shadow.setWidth(width);
                e.shadow.setHeight(height);
			} else e.shadow = null; // show no shadow
		} 
		
		if (e.type==-13) {
			e.shadow.getColor().a = 0.2f;
		}
		
		e.rebuildBody(1f);
		embodied.add(e);
		bricks.add(e);
		e.init();
		e.activateStrategy(this); 
		
		if (e.type!=-108 && e.type!=-109 && e.isBreakable()) 
			state.lineFull++;
		
		if (e.type==-101) state.lineFull ++;
		else if (e.type==-110) state.lineFull ++;
		
		return e;
		
	}
	
	
	/**
	 * Creates a ghost by type. Types 3..7 are algorithmic, with optional linked segments 30 apart:
	 * 3 uses the given length and algorithm, 5 adds a mine and a light and marks bomb ghosts, 7
	 * adds one segment. All start at the top right, ready to teleport.
	 */
	public void addGhost(int type, int delay, int strategy, int algorithm, int length) {
		
		BGhost ghost;
		if (type==4) {
			BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type, MaApp.width-100f, 1250f, false);
			ghost = gh;			
			gh.length = 0;
			gh.algorithm = -1;
			
			ghost.setWidth(60);
			ghost.setHeight(60);
			
			ghost.create(atlas2, frame, type, delay, 3);
			embodied.add(ghost);
		
		} else	if (type==6) {
			BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type, MaApp.width-100f, 1250f, false);
			ghost = gh;			
			gh.length = 0;
			gh.algorithm = -1;
			ghost.setWidth(60);
			ghost.setHeight(60);
			ghost.create(atlas2, frame, type, delay, strategy);
			embodied.add(ghost);

        } else if (type==7) {
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost5-bubble", MaApp.width-100f, 1250f, false);
            ghost = gh;
            gh.length = 1;
            gh.algorithm = 2;

            ghost.setWidth(65);
            ghost.setHeight(65);

            ghost.create(atlas2, frame, type, delay, 3);
            embodied.add(ghost);

            ghost.counter = 0;

            if (gh.length>0) {
                for (int z=0;z<gh.length;z++) {
                    MaPhysImage i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost7", z*30 + (MaApp.width-100f), 1250f, false);
                    i.setWidth(65);
                    i.setHeight(65);

                    gh.link(i);
                    embodied.add(i);
                }
            }

        } else if (type==5) {
    		  state.hasBombGhosts = true;

              BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost5-bubble", MaApp.width-100f, 1250f, false);
              ghost = gh;
              gh.length = 2;
              gh.algorithm = 2;

              ghost.setWidth(60);
              ghost.setHeight(60);

              ghost.create(atlas2, frame, type, delay, 3);
              embodied.add(ghost);

              ghost.counter = 0;

              if (gh.length>0) {
                  for (int z=0;z<gh.length;z++) {
                      MaPhysImage i;

                      if (z==0) {
                    	  i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost5-mine", z*30 + (MaApp.width-100f), 1250f, false);
                      } else {
                    	  i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost5-light", z*30 + (MaApp.width-100f), 1250f, false);
                      }

                      i.setWidth(60);
                      i.setHeight(60);

                      gh.link(i);
                      embodied.add(i);
                  }
                  gh.linked.reverse();
              }

		} else if (type==3) {
			
			BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type, MaApp.width-100f, 1250f, false);
			ghost = gh;
			gh.length = length;
			gh.algorithm = algorithm;
			
			ghost.create(atlas2, frame, type, delay, strategy);
			embodied.add(ghost);
			
			if (gh.length>0) {
				for (int z=0;z<gh.length;z++) {
					MaPhysImage i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost"+type, z*30 + (MaApp.width-100f), 1250f, false);
					grGame.swapActor(gh, i);
					
					gh.link(i);
					embodied.add(i);
				}
				gh.linked.reverse();
			}
			
		} else {
			ghost = (BGhost) addElement(grGame, new BGhost(), "ghost"+type, MaApp.width-100f, 1250f, false);
			ghost.create(atlas2, frame, type, delay, strategy);
			embodied.add(ghost);	
			animable.add(ghost);
		}
		ghost.readyToTeleport = true;
		ghosts.add(ghost);
		
	}
	
	
	/**
	 * Maps the brick's gem value to a gem type: 5 or more gives 3, 3..4 gives 2, 2 gives 1, other
	 * non-zero values give 0, and 0 drops nothing. A value of 4 drops type 2.
	 */
	public void addGem(BBrick brick) { 
		int value = brick.getGemValue();
		
		if (value!=0) {
			if (value>=5) {
				dropGem(3, brick);
			}
			else if (value>=3) {
				dropGem(2, brick);
			}
			else if (value>=2) {
				dropGem(1, brick);
			} else {
				dropGem(0, brick);
			}
		}
	}

	

	/**
	 * bonusMultiplier becomes the number of -121 bricks when there are 2 or more (3 shows BONUS
	 * x3), and 1 otherwise, shown in _bonusinfo with a bounce. Levels without that label keep 1.
	 */
	public void countBonuses() {
		bonusMultiplier = 1;

		if (specialElements.containsKey("_bonusinfo")) {
			MaInText i = (MaInText) specialElements.get("_bonusinfo");
			
			int count = 0;
			for (BBrick b : bricks) {
				if (b.type==-121) count++;
				
			}
			
			if (count<=1) {
                i.label.setText("");
                bonusMultiplier = 1;
                return;
            }
			
			i.label.setText("BONUS x"+count+"!");
			bonusMultiplier = count;
			i.act(1000);
			i.addAction(Actions.sequence(
					Actions.moveTo(i.getX(), i.getY() + 10, 20),
					Actions.moveTo(i.getX(), i.getY() - 10, 15),
					Actions.moveTo(i.getX(), i.getY() + 10, 10),
					Actions.moveTo(i.getX(), i.getY() + 5, 10),
					Actions.moveTo(i.getX(), i.getY() - 5, 10),
					Actions.moveTo(i.getX(), i.getY() + 5, 10),
					Actions.moveTo(i.getX(), i.getY() + 5, 10),
					Actions.moveTo(i.getX(), i.getY() - 5, 10),
					Actions.moveTo(i.getX(), i.getY() + 5, 10),
					Actions.moveTo(i.getX(), i.getY(), 20)
            ));
		}
	}

	 
	 
	  
	
	//*****************************************************************
	//					C O L L I S I O N S 							* 
	//*****************************************************************
    


	public void hitBrick(BBrick brick, BBall ball) {
		// Applies one hit unless the ball is stuck. Bricks with a zero green channel take 5 extra.
		// -120 and -121 toggle. A broken brick drops its fixed bonus, else a gem, else in arenas a
		// star, else a random bonus or gem; free balls build pointBoost.
		if (ball==null || ball.stickedPaddle==null) {
             brick.life--;
			
			if (brick.getColor().g==0f) {
                 brick.life-=5;
            }
			
			if (brick.type==-120 && brick.life<0) {		// bonus 
                 brick.type = -121;
                 brick.life = 1;
                 brick.region = getRegion(BBrick.getBrickTypeName(brick.type));

				countBonuses();
			} else if (brick.type==-121 &&  brick.life>=0) {  // hit the bonus - deactivate
                 brick.type = -120;
                 brick.life = 0;
                 brick.region = getRegion(BBrick.getBrickTypeName(brick.type));

				countBonuses();
			} else if (brick.life <0) {

				if (brick.drop!=' ') {
                     addToDo("dropBonus", brick);
				} else if (brick.dropsGem()) {
					addToDo("dropGem", brick);
				} else {
                    // Arena stars drop only while fewer than 3 have dropped: with a 1 percent
                    // chance, or always in the last stage.
                    if (state.arenaLevels!=null && state.starsDropped<3 && brick.counter>-1000 &&
                            (Math.random()<0.01f || state.arenaCurrent==state.arenaLevels.length-1)) {
                        addToDo("dropStar", brick);
                    } else if (Math.random()<state.bonusProbability && brick.canHaveBonus() && !state.noLimit && brick.counter>-1000 && frame-lastBonusFrame>10) {
                        addToDo("dropBonus", brick);
                        lastBonusFrame = frame;
                    }  else if (Math.random()<state.gemProbability && brick.counter>-1000) {
                        addToDo("dropGem", brick);
                    }
                }
				
				removeBrick(brick, false);
				
				// Each broken brick adds 0.1. From about the fifth in a row, the rounded boost
				// scores: 1 point until it reaches 1.5.
				if (ball!=null) {
                     ball.pointBoost += 0.1f;

					if (ball.pointBoost>=0.5f) {
						updateScore((int)(ball.pointBoost+0.5f), 0, false);
					}
				}
			} else {
                // A -13 brick hides for 360 frames instead of breaking.
                if (brick.type==-13) {
                     brick.getColor().a = 0f;
                     brick.counter = 0;
                     brick.delay = 360;
                    animateRubbish(brick, 20, 0, 5);
				} else {
					updateCracks(brick);
					animateShine(brick, 30, 0);
				}
			}
		}
	}
	
	public void hitStar(BBrick brick) {
		playBallSound("l6.ogg");
		removeStar(brick);
	}
	
	
	/**
	 * Adds the overlay crackN; the counter stops at 3.
	 */
	public void addCracks(BBrick brick) {
		MaImage e = addElement(grGame,  new  MaImage(), "cracks"+brick.cracks, (int)brick.getX(), (int)brick.getY(), false);
		e.setWidth(brick.getWidth());
		e.setHeight(brick.getHeight());
		e.setRotation(brick.getRotation());
		e.setOriginCenter();
		brick.cracks++;
		
		if (brick.cracks>3) brick.cracks = 3;
		
		brick.additions.add(e);
	}
	
	
	
	/**
	 * Collects a star: score and 1 gem, then it fades and spins out and its body is removed by an
	 * action. stars rises unless it is already 3 outside extreme mode, and never goes past 4.
	 */
	public void removeStar(BBrick brick) {
		updateScore(state.valueOfStar, 1, false);
		brick.clearActions();
		embodied.removeValue(brick, false);
        brick.addAction(Actions.fadeOut(50));
        brick.addAction(Actions.moveBy(0, 0, 50));
        brick.addAction(MaActions.setBodyActive(false, brick));
        brick.addAction(Actions.sequence(
                Actions.scaleTo(brick.getScaleX()*2, brick.getScaleY()*2, 15),
                Actions.scaleTo(brick.getScaleX()*1, brick.getScaleY()*1, 15),
                Actions.scaleTo(brick.getScaleX()*2, brick.getScaleY()*2, 15),
                Actions.scaleTo(brick.getScaleX()*0, brick.getScaleY()*0, 15),
                MaActions.removeBody(brick),
                Actions.removeActor()
        ));

        brick.shadow.clearActions();
        brick.shadow.addAction(Actions.sequence(Actions.fadeOut(50), Actions.removeActor()));
        brick.shadow.addAction(Actions.sequence(Actions.scaleTo(3f, 3f, 50)));

        for (MaImage i : brick.additions)
            i.remove();



        if (state.stars!=3 || state.extremeMode) {
            if (state.stars != 4) state.stars++;
        }
		
		
	}
	

	
	
	/**
	 * Drops the finish bonus once enough bricks are gone. percentage is lineCurrent over lineFull,
	 * rounded; at the goal, the goal rises by 10 up to 100, so the next drop needs more. Wall hits
	 * count only when the goal is 100.
	 */
	public void tryDroppingFinish(MaImage brick, boolean wall) {
		if ((arenaStopper<=0 && state.lineCurrent!=0 && (!wall || state.minimum==100) && state.startedFinishing==-1)) {
            int percentage = (int) ((100f * (state.lineCurrent / state.lineFull)) + 0.5f);

			if (percentage>=state.minimum
			|| (state.minimum==100	&& state.lineCurrent >= state.lineFull)) {
				addToDo("dropFinish", brick);
                state.minimum += 10;
				if (state.minimum>100) state.minimum = 100;
			}
		}
	}

	 
	/**
	 * The bar fills toward the goal and is full at originalMinimum percent of lineFull. With goal
	 * 80 and lineFull 50 it is full at 40, and 20 done gives 400 of 800.
	 */
	public void updateLine() { 
		MaInImage i = ((MaInImage)specialElements.get("_line"));
		if (i!=null) {
			int forMinimum = (int)(state.originalMinimum*(state.lineFull)/100f);
			float lc = state.lineCurrent;
			if (lc > forMinimum) lc = forMinimum;
            i.setWidth(800f * (lc / forMinimum));
            i.region.setRegionWidth((int) (i.value * (lc / forMinimum)));
		}
	}

	
	/**
	 * Removes a brick once; counter -10000 marks it as removed. Without fullremove, -16 turns into
	 * a random -1..-6 brick, -18 lowers the others and -17 explodes nearby bricks; all other
	 * bricks fade and fall. Breakable ones score, advance the bar and may drop the finish.
	 */
	public void removeBrick(final BBrick brick, boolean fullremove)
	{
		if(brick.counter!=-10000)
		{
			
			if(brick.type == -16 && !fullremove)
			{
				// A brick already transformed stays as it is.
				if(brick.strategy == -1) return;
				brick.clearActions(); 
				int newtype = -MaHelper.rand(1,6);
				brick.region = getRegion(BBrick.getBrickTypeName(newtype));
				brick.addAction(Actions.sequence(Actions.alpha(0.9f,50),MaActions.changeType(brick, newtype),Actions.alpha(0.9f,50),Actions.alpha(1.0f,10)));
				brick.addAction(Actions.sequence(Actions.scaleTo(brick.getScaleX()*1.7f, brick.getScaleY()*1, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1.2f, 15),
						Actions.scaleTo(brick.getScaleX()*0.7f, brick.getScaleY()*1, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1f, 15)));
				brick.strategy = -1;
				brick.life = 0;
				// The new brick must also be broken, so the bar's total grows by one.
				state.lineFull+=1;
			}
			else
			if(brick.type == -18 && !fullremove)
			{
				brick.clearActions();
				embodied.removeValue(brick, false);
				brick.addAction(MaActions.setBodyActive(false, brick));
				brick.addAction(Actions.fadeOut(50));
				animateLight(brick,40, 0, 14);
				brick.addAction(Actions.sequence(Actions.scaleTo(brick.getScaleX()*4.f, brick.getScaleY()*1, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1f, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*4.f, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1f, 15),
						MaActions.removeBody(brick),
						Actions.removeActor()
				));
				
				addToDo("lowerall", brick);
				
				brick.type = -150;
			}
			else
			if(brick.type == -17 && !fullremove)
			{
				brick.clearActions();
				embodied.removeValue(brick, false);
				brick.addAction(MaActions.setBodyActive(false, brick));
				brick.addAction(Actions.fadeOut(50));
				animateLight(brick,40, 0, 14);
				animateLight(brick,20, 0, 7);
				animateLight(brick,20, 0, 14);
				brick.addAction(Actions.sequence(Actions.scaleTo(brick.getScaleX()*4.f, brick.getScaleY()*1, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1f, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*4.f, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1f, 15),
						MaActions.removeBody(brick),
						Actions.removeActor()
				));
				// Explode mines around
				brick.counter = -10000;
				// counter is set first, so chained mines don't come back to this one. Neighbours
				// within 100 are removed, other mines only within 60, and never -18, stars or
				// unbreakable bricks.
				for(int i=0;i<bricks.size;i++)
				{
					BBrick b = bricks.get(i);
					if(b!=brick)
					if(b.body!=null)
					if(b.dstc(brick)<100)
					if(b.counter>-1000)
					if(b.type!=-17 || !(b.dstc(brick)>60))
					if(b.type!=-18)
					if(b.type!=-100)
					if(!b.isUnbreakable())
						removeBrick(b,false);
						
				}
				MaApp.playSound("explosion.ogg", 0.5f);
				
				float wi = 100;
				int x = (int) (brick.getX() + brick.getWidth()/2 - wi/2);
				int y = (int) (brick.getY() + brick.getHeight()/2 - wi/2);
				MaImage explosion = addElement(grShadow, getSafePoolImage(), "explosion", x, y,false);
				explosion.setWidth(wi);
				explosion.setHeight(wi);
				explosion.setOriginCenter();
				explosion.getColor().a = 0f;
				explosion.addAction(Actions.sequence(
						Actions.scaleTo(1.2f, 1f, 5),
						Actions.scaleTo(1f, 1f, 5),
						Actions.scaleTo(1.2f, 1f, 5),
						Actions.scaleTo(1f, 1f, 5),
						Actions.scaleTo(1.2f, 1f, 5)));
				explosion.addAction(Actions.sequence(
						Actions.alpha(1f, 5),
						Actions.alpha(0.9f, 5),
						Actions.alpha(1f, 5),
						Actions.alpha(0.9f, 5),
						Actions.alpha(1f, 5),
						Actions.alpha(0.f, 10),
						Actions.alpha(0f, 100),
						BActions.returnToPool(explosion,pool),
						Actions.removeActor()));
			}
			else
			{
				brick.clearActions();
				embodied.removeValue(brick, false);
				brick.addAction(MaActions.setBodyActive(false, brick));
				brick.addAction(Actions.fadeOut(50));
				brick.addAction(Actions.moveBy(0, -150, 50));
				brick.addAction(Actions.sequence(Actions.scaleTo(brick.getScaleX()*1.7f, brick.getScaleY()*1, 15),
						Actions.scaleTo(brick.getScaleX()*1f, brick.getScaleY()*1.2f, 15),
						Actions.scaleTo(brick.getScaleX()*0.7f, brick.getScaleY()*1, 15),
						Actions.scaleTo(brick.getScaleX()*0.5f, brick.getScaleY()*0, 15),
						MaActions.removeBody(brick),
						Actions.removeActor()
				));
				
			
			}
			
			animateLight(brick,20, 0, 7);
			
			// Transformed -16 bricks keep their shadow and score nothing yet.
			if(brick.type != -16 || fullremove)
			{
				if(brick.isTriangle())
					animateRubbish(brick,40, 0, 5);
				else				
					animateRubbish(brick,40,0,10);
				
				if(brick.shadow!=null)
					brick.shadow.remove();
				for(MaImage i : brick.additions)
					i.remove();
				
				
				if(brick.isBreakable() && brick.body != null)
				{
					updateScore(brick.getPointsValue()*state.valueOfBrick,0,false);
					
					if(brick.type != -108 && brick.type != -109)
					{
						
						// Rockers count twice.
						if(brick.type != -101 && brick.type != -110)
							state.lineCurrent+=1;
						else
							state.lineCurrent+=2;
					}
					
					brick.counter=-10000;
					
					updateLine();
					
					tryDroppingFinish(brick,false);
					
				} else
				{
					// -175 resets the multiplier and scores its raw points.
					if(brick.type == -175)
					{
						bonusMultiplier = 1;
						updateScore(brick.getPointsValue(),0,false);
					}
				}
			}
		}
	}
	
	public MaImage getWallImage(IntArray ar, int ind)
	{
		if(ind < 0 || ind >= ar.size) return null;
		return wallKeys.get(ar.get(ind));
	}
	
	/**
	 * Shakes and/or fades a wall and its neighbours in the same list: ±1 at half strength and ±2
	 * at a quarter. An x of 2 shakes it by 16 and the neighbours by 8 and 4.
	 */
	public void shakeWall(boolean fade, boolean shake, float x, float y, float alpha, MaImage element, String name)
	{
		if(element!=null)
		if(wallKeys.contains(element, false))
		{
			
			
			BWall wall = wallObjects.get(wallKeys.indexOf(element, false));
			if(fade)
				wall.animAlpha = alpha;
			if(shake)
			{
				wall.animX = 8*x;
				wall.animY = 8*y;
			}
			
			if(name!=null)
			{
				IntArray ar = null;
				if(name.equals("_left"))
					ar = wallItemsLeft;
				else
				if(name.equals("_right"))
					ar = wallItemsRight;
				else
				if(name.equals("_topborder"))
					ar = wallItemsTop;
				else
				if(name.equals("_bottomborder"))
					ar = wallItemsBottom;
				else
					if(name.equals("_barrier"))
						ar = wallItemsBarrier;
				
				if(ar!=null)
				{
					int ind = ar.indexOf(wallKeys.indexOf(element, false));
					
					shakeWall(fade, shake, x/2,y/2,alpha/2, getWallImage(ar,ind+1),null);
					shakeWall(fade, shake, x/2,y/2,alpha/2, getWallImage(ar,ind-1),null);
					shakeWall(fade, shake, x/4,y/4,alpha/4, getWallImage(ar,ind+2),null);
					shakeWall(fade, shake, x/4,y/4,alpha/4, getWallImage(ar,ind-2),null);
				}
			}
			
		} 
	}
	
	/**
	 * Overwrites sBuilder with name followed by value; readers must use it before the next call.
	 */
	public void buildStringWithInt(String name, int value)
	{		
		sBuilder.delete(0, sBuilder.length());
		sBuilder.append(name);
		sBuilder.append(value);
	}
	
	public boolean isBall(BBData data)
	{
		return data != null && data.type == 5;
	}
	
	public boolean isPaddle(BBData data)
	{
		return data != null && data.type == 10;
	}
	
	public boolean isGhost(BBData data)
	{
		return data != null && data.type >= 20 && data.type <= 80;
	}
	
	/**
	 * The ghost types that preSolve never lets collide.
	 */
	public boolean isWeakGhost(BBData data)
	{
		return data != null && data.type >= 40 && data.type <= 80;
	}
	
	public boolean isBrick(BBData data)
	{
		return data != null && data.type < 0;
	}
	
	public boolean isWeakBrick(BBData data)
	{
		return data != null && data.type == -13;
	}
	
	
	@Override
	public void actionStartPhys() {
	}
	
	@Override
	public void actionPredatePhys() {
		for(int i=0;i<embodied.size;i++)
		{
			MaPhysImage o = embodied.get(i);
			o.physPredate(MaPhys.multiplier);
		}
		
	}
	
	/**
	 * After a step, copies body positions to actors, but only for bodies that moved.
	 * embodiedOldBodyPos is grown to match embodied and indexed alongside it, starting at a
	 * far-off sentinel so the first pass always updates.
	 */
	@Override
	public void actionUpdatePhys() {
		if(grGame!= null)
			for(int i=0;i<embodied.size;i++)
			{
				MaPhysImage o = embodied.get(i);
				if(o.body!=null)
				{
					while(embodiedOldBodyPos.size<=i)
					{
						embodiedOldBodyPos.add(new Vector2(-100000,-100000));
					}
					
					Vector2 oldPos = embodiedOldBodyPos.get(i);
					if(oldPos.x != o.body.getPosition().x || oldPos.y != o.body.getPosition().y)
					{
						o.physUpdate(MaPhys.multiplier);
						oldPos.x = o.body.getPosition().x;
						oldPos.y = o.body.getPosition().y;
					}
				}
			}
	}
	
	/**
	 * Saves the screen, mode, galaxy and time. A level in play also saves state and each live
	 * brick as b0, b1 and so on, with actions fast-forwarded and crystal bodies set active. A
	 * finishing level is saved as level select.
	 */
	@Override
	public void saveState() {
		Preferences p = Gdx.app.getPreferences( MaApp.prefix+"state");
		p.clear();
		
		p.putString("round", round);
		p.putInteger("mode",state.mode);
		p.putInteger("galaxy",state.galaxy);
		p.putLong("time", MaApp.getUnixtime());
		if(round.equals("game") && state.startedFinishing<0)
		{	
			state.save(p);
			// bricksSize counts all bricks, including removed ones that are not written; loadState
			// skips keys with no position.
			p.putInteger("bricksSize",bricks.size);			
			int j=0;
			for(int i=0;i<bricks.size;i++)			
			{
				if(bricks.get(i).body!=null)
				{
					bricks.get(i).act(1000);
					bricks.get(i).act(1000);
					if(bricks.get(i).type== -152 || bricks.get(i).type== -151 || bricks.get(i).type== -153 || bricks.get(i).type== -156)
					{
						bricks.get(i).body.setActive(true);
					}
					bricks.get(i).save(p,"b"+j);
					j++;
				}
			}
		}
		else if(round.equals("game"))
		{
			p.putString("round", "selectlevel");
		}
		
		map.save(p,"");
		
		p.putBoolean("loadingState", false); // do not load any state in a middle of one
		
		p.flush();
		
	}
	
	@Override
	public int getInterfaceTime(){
		return 15;
	}
	
	/**
	 * Restores a save less than 24 hours old. loadingState is true during the restore and reset
	 * afterwards, so if a restore stops before the reset, the next launch skips restoring.
	 */
	@Override
	public void loadState() { 
		Preferences p = Gdx.app.getPreferences( MaApp.prefix+"state");
		round = "mainscreen";
		
		// A missing time defaults to 25 hours ago, which fails the check.
		if(p.getLong("time",MaApp.getUnixtime()-3600*25)>=MaApp.getUnixtime()-3600*24)
		{
			playMusic();
			round = p.getString("round",round);
			state.galaxy = p.getInteger("galaxy",state.galaxy);
			state.mode = p.getInteger("mode",state.mode);
			
			if(!p.getBoolean("loadingState", false))
			{
				p.putBoolean("loadingState", true);
				p.flush();
			
			
			map.load(p,"");
			
			
			if(round.equals("tuningshop"))
			{
				grFirst.clear();
				drawTuningShop();
			} else
				if(round.equals("selectepisode"))
				{
					grFirst.clear();
					drawSelectEpisode();
				} else
					if(round.equals("options"))
					{
						grFirst.clear();
						drawOptions();
					} else
						if(round.equals("selectlevel"))
						{
							grFirst.clear();
							drawSelectLevel();
						} else
							if(round.equals("game") && p.getInteger("startedFinishing")<0 )
							{
								try{
									
									if(state.lives < 0)
									{
										drawLevel();
									}
									else
									{
										// drawLevel resets state, so it is loaded again here.
										// addBrick then raises lineFull, so it is loaded a third
										// time after the bricks.
										state.load(p);
										drawLevel();
										
										clearLevel();
									
										int bs = p.getInteger("bricksSize",0);									
										state.load(p);
																			
										for(int i=0;i<bs;i++)
										{
											String prefix="b"+i;
											// A saved brick has a non-zero position; missing keys
											// read 0 and are skipped.
											if( p.getFloat(prefix+"x",0)!=0 ||  p.getFloat(prefix+"y",0)!=0 )
											{
												float wi = p.getFloat(prefix+"width",20),he=p.getFloat(prefix+"height",20);
												// Flipped bricks are stored with a negative size.
												if(p.getBoolean(prefix+"fx",false) == true) wi = -wi;
												if(p.getBoolean(prefix+"fy",false) == true) he = -he;
												
												BBrick b = addBrick(p.getFloat(prefix+"x",0),
														p.getFloat(prefix+"y",0),
														p.getFloat(prefix+"rot",0),
														wi,
														he,
														BBrick.getBrickTypeName(	p.getInteger( prefix+"type",-1)   ),
														"",0,"");
												
												b.load(p,prefix);
												
												// Arena stars are dropped on restore.
												if(state.arenaLevels != null && b.type == -100)
												{
													b.delete();
													
												} else												{
												
													b.activateStrategy(this);
												
													updateCracks(b);
												}
											}
										}
										
										state.load(p);
										
										redrawLevelData();
										
										updateLine();
										updateDangerzone();
										
										countBonuses();
										
										// The restored level opens paused.
										state.paused = true;
										updateScoreSimple(0);
									}
								} catch(Exception e)
								{
									e.printStackTrace();
								}
							}						
					p.putBoolean("loadingState", false);
					p.flush();
			
			}			
		}
		
	}
	
	/**
	 * Deletes every brick from the list, also dropping it from specialElements when it is stored
	 * there.
	 */
	public void clearLevel()
	{
			while(bricks.size>0)
			{			
				BBrick b = bricks.pop();
				if(specialElements.containsKey(b))
					specialElements.remove(b);
				b.delete();
			}
	}
	
	/**
	 * Adds overlays until the brick shows as many cracks as its damage calls for; cracks are never
	 * removed.
	 */
	public void updateCracks(BBrick brick)
	{
		int cracks = brick.numberOfCracks();
		
		if(cracks> brick.cracks)
		{
			for(int i=0;i<(cracks-brick.cracks);i++)
				addCracks(brick);
		} else
			return;
	}
}
