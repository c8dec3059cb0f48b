package ixbevik.brik;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.simple.MsiLog;
import ixbevik.lib.tools.MaLevelMap;

/**
 * Game screen for one level: it loads bricks, walls, balls and the paddle, shows the start, pause,
 * fail and finish dialogs, and runs the switch into extreme mode.
 */
public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

    BPaddle paddle;
    Group grFirst, grSecond, grGame, grShadow, grLevelDialog;
    BState state; //current state of the Level (current game actually)
    IntArray wallItemsTop;
    Array<BWall> wallObjects; //all walls
    Array<BBall> balls; //all balls
    Array<BBonus> bonuses;
    Array<BBrick> bricks;
    public int arenaStopper;
    BRemixer remixer;
    boolean firstTime2, slowdevice;
    int lastLevelHelp;
    String dialogType;
    public int currentPaddle;
    String paddleLaser;
    MaLevelMap map;
    public boolean failedExtreme;
    public long firstPlay;
    BMiniOptionsButtons optionsButtons;
    int bonusMultiplier;
    StringBuilder sBuilder;
    BApp ap;
    TextureAtlas atlas2;
    MaController controller;
    
    public void showExtreme(boolean forGood, float y) {
	MaImage e = addElement(grGame, new MaImage(), "extreme", 303, 38, false);
	e.setWidth(303);
	e.setHeight(38);
	e.posToXCenter();
	e.posToYCenter();

	// A y of -1 keeps the vertical centring; any other value replaces it.
	if (y != -1) {
	    e.setY(y);
	}

	e.getColor().a = 0.0f;

	// The permanent version moves into the dialog group, so it is drawn above the dialog and is
	// never removed by this method.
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
	    // The fade and the scale sequence both end in removeActor. Whichever finishes first takes
	    // the element off the stage.
	    e.addAction(sequence(alpha(1.0f, 20), delay(160), fadeOut(20), removeActor()));
	}
    }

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

	// Bricks of the listed types carry over into extreme mode. Every other brick loses its actor,
	// its physics body and its shadow.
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

	// The list is rebuilt after the loop so that bricks is not changed while it is being iterated.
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

	// act(1000) makes the star removal finish at once. stars is set to 3 here and overwritten with
	// 4 below, so the later assignment must stay last.
	for (i = 0; i < bricks.size; i++) {
	    if (bricks.get(i).isStar()) {
		removeStar(bricks.get(i));
		bricks.get(i).act(1000);
		state.stars = 3;
	    }
	}

	for (i = 0; i < balls.size; i++) {
	    removeBall(balls.get(i), false);
	}
	// removeBall is called with false, and the list is cleared only once the loop is done, so that
	// indices stay valid during it.
	balls.clear();
	state.balls = 0;
	addBallToStartPosition();
	state.lineCurrent = 0;
	state.maxGems = 20;
	updateLine();
	redrawLevelData();

	state.extremeMode = true;
	state.minimum = 100;
	state.startedFinishing = -2;
	state.stars = 4;
	MsiLog.log("setTo4Start2");
	showExtreme(false, -1);
    }

    public void drawLevel() {
	// The first drawLevel after firstTime2 is cleared skips the interstitial. Every later call
	// shows one.
	if (!firstTime2) {
	    Gdx.app.log("test", "ads:interstitial:show");
	    ap.order("ads:interstitial:show");
	}
	firstTime2 = false;
	if (controller != null) controller.setGlobalDeadZone(0.05f);
	failedExtreme = false;
	reloadDefaultPrefs();

	unDrawLevel();
	// Episode 's' draws the tuning shop only for level 1. Its other levels draw nothing at all.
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

	    state.reset();
	    if (state.episode == 'x') {
		remixer.load(state.episode, state.level);
	    } else {
		BLevelLoader ll = new BLevelLoader(this);
		ll.load("levels/" + state.episode + state.level + ".svg");
	    }

	    drawPaddle();
	    movePaddleToStartPosition(true);

	    showLevelDialog("start");

	    drawOptionsButtons(grFirst);

	    // stage.act(1) runs before redrawLevelData, so elements loaded from the SVG have run their
	    // first step before they are read.
	    stage.act(1);

	    redrawLevelData();

	    if (optionsButtons != null) if (optionsButtons.optionsButton != null) optionsButtons.optionsButton.region = getRegion("pause");

	    // These checks run in order and later ones override earlier ones. For example, 'l' level
	    // 90 passes all three and ends with 40.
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

	    // On TV, controller is dereferenced without a null check, so it must already be set.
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
     * Crystal bricks -151 and -152 are lit and collide only while state.crystal is 1 or 2
     * respectively. Otherwise they are dimmed to 0.1 and their body is deactivated. Types -154 and
     * -155 are only tinted by crystal2, and their bodies are left as they are. Bricks with counter
     * at or below -1000 are skipped.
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

    public void updateDangerzone() {
	if (wallItemsTop != null) {
	    for (int i = 0; i < wallItemsTop.size; i++) {
		// wallObjects is indexed by position, so it must hold at least wallItemsTop.size entries.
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

    public void showLevelHelp(int nr) {
	// Hints appear only on level 'l' 1, in order: step 1, then step 2. lastLevelHelp records nr
	// even when no hint was drawn.
	if (state.level == 1 && state.episode == 'l' && lastLevelHelp <= 1) {
	    if (MaApp.system != MaSystem.TV) {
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

    public void updateScore(int points, int gems, boolean ignoreFinishing) {
	// Scoring is ignored once finishing has started, unless ignoreFinishing is set or this is the
	// last arena level. Only points are multiplied: with bonusMultiplier 2, 50 points add 100,
	// while gems are added unchanged.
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
     * Adds points with no multiplier and no finishing check.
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
	state.paused = true;
	// Both groups are removed and added again, so that grLevelDialog is drawn last, above grFirst,
	// and neither appears twice.
	grLevelDialog.clear();
	stage.getActors().removeValue(grLevelDialog, false);
	stage.getActors().removeValue(grFirst, false);
	stage.addActor(grFirst);
	stage.addActor(grLevelDialog);

	if (MaApp.subsystem == MaSystem.TV && type.equals("finish")) {
	    loadSVGScreen("interface/level-" + type + "-tv.svg", grLevelDialog);
	} else {
	    loadSVGScreen("interface/level-" + type + ".svg", grLevelDialog);
	}

	if (controller != null) controller.selectingGroup = grLevelDialog;

	if (type.equals("pause")) {
	    // This is reset to 0 by hideLevelDialog.
	    state.physicsPause = 1000000;
	} else if (type.equals("start")) {
	    MaApp.playSound("fan3.ogg");

	    // The saved star status chooses how many of the three stars are shown. For example, 2
	    // shows _star0 and _star1.
	    int e = loadLevelStatus(state.level, state.episode);

	    specialElements.get("_star0").setVisible(false);
	    specialElements.get("_star1").setVisible(false);
	    specialElements.get("_star2").setVisible(false);

	    if (e >= 1) {
		specialElements.get("_star0").setVisible(true);
	    }
	    if (e >= 2) {
		specialElements.get("_star1").setVisible(true);
	    }
	    if (e >= 3) {
		specialElements.get("_star2").setVisible(true);
	    }

	    MaInText t = (MaInText) specialElements.get("_highscore");
	    e = loadLevelHighscore(state.level, state.episode);
	    t.setText("" + e);

	    MaInText t1 = (MaInText) specialElements.get("_hs");
	    t1.setText("" + e);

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
	    // Gems from this run are added to the running total stored under "ggm".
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
	    // The star status is only ever raised, never lowered.
	    if (loadLevelStatus(state.level, state.episode) < state.stars) {
		saveLevelStatus(state.level, state.episode, state.stars);
	    }

	    if (!isLevelAccessible(state.level + 1, state.episode, true)) {
		MaImage i = (MaImage) specialElements.get("_nextlevel");
		i.region = getRegion("selectlevel");
	    }

	    MaInText t = (MaInText) specialElements.get("_highscore");
	    // The highscore is read back after saving. Equality with this run's points triggers the
	    // new-highscore effects.
	    int e = loadLevelHighscore(state.level, state.episode);
	    t.setText("" + e);

	    MaInText t1 = (MaInText) specialElements.get("_yourscore");
	    t1.setText("" + state.points);

	    //NEW HIGH SCORE STUFF
	    if (e == state.points) {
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

	    // Four stars marks an extreme finish. Its badge stays on the dialog at y 680.
	    if (state.stars >= 4) {
		showExtreme(true, 680);
	    }
	}
    }

    public void animateStarIn(MaImage i, int delay, int nr) {
	i.setVisible(true);
	// Each star starts 4x larger, 500 units higher and transparent, then settles after
	// delay*100+10. For example, index 2 starts at 210. Its star sound plays 50 later.
	i.addAction(sequence(scaleTo(4, 4), delay(delay * 100 + 10), scaleTo(1, 1, 100)));
	i.addAction(sequence(alpha(0), delay(delay * 100 + 10), alpha(1, 100)));
	i.addAction(sequence(moveBy(0, 500), delay(delay * 100 + 10), moveBy(0, -500, 100), MaActions.playSound("fan1.ogg", 1)));
	i.addAction(sequence(delay(delay * 100 + 10 + 50), MaActions.playSound("star" + nr + ".ogg", 1)));
	// act(1) applies the instant first steps at once, so the star does not flash at its final
	// state for a frame.
	i.act(1);
    }

    public void hideLevelDialog() {
	dialogType = "";
	ap.order("ads:hide");
	clearGroup(grLevelDialog);
	state.paused = false;
	// Control returns to the game group, and the dead zone drops back from the dialog's 0.5 to
	// 0.05.
	if (controller != null) controller.selectingGroup = curIntGroup;
	state.physicsPause = 0;
	if (controller != null) controller.setGlobalDeadZone(0.05f);
    }

    public void redrawLevelData() {
	// _life1 to _life6: life i is shown when lives >= i. For example, lives 3 shows _life1 to
	// _life3.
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

    public void setupPaddle(int nr) {
	currentPaddle = nr;
	// Paddles 0, 3, 4 and 5 share the generic laser; the others use their numbered one.
	if (nr == 0 || nr == 3 || nr == 4 || nr == 5) {
	    paddleLaser = "paddle-laser";
	} else {
	    paddleLaser = "paddle" + currentPaddle + "-laser";
	    if (nr == 3 || nr == 4 || nr == 5) {
		paddleLaser = "paddle-laser";
	    }
	}

	for (Slot s : paddle.skeleton.getSlots()) {
	    if (s.getAttachment() instanceof RegionAttachment) {
		RegionAttachment a = (RegionAttachment) s.getAttachment();
		if (a.getName().startsWith("paddle-")) {

		    // Every "paddle-" in the name becomes "paddleN-". If the atlas has no such region, the
		    // attachment keeps its current one.
		    TextureAtlas.AtlasRegion reg = atlas2.findRegion(a.getName().replace("paddle-", "paddle" + nr + "-"));
		    if (reg != null) a.setRegion(reg);
		}
	    }
	}
    }
    
}
