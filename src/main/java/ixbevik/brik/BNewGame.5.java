package ixbevik.brik;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;

/**
 * Game screen whose gameplay effects arrive as named actions through doAction; the element passed
 * with each action must be of the type that branch casts to.
 */
public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

    /**
     * MaImage Pool
     * region based images
     * not group images
     */
    static Pool<MaImage> pool = new Pool<MaImage>(16, 300) {
        @Override
        protected MaImage newObject() {
            return new MaImage();
        }
    };

    BArm arms;

    BPaddle paddle;
    Group grGame;
    Group grShadow; //items, that should be rendered below other items
    BState state;

    Array<BBall> balls; //balls
    Array<BBrick> bricks; //bricks
    public int currentPaddle;
    String paddleLaser;

    int levelCurrent;

    Vector2 helperVector; //for ball velocity and angle calculation!

    /**
     * Returns true when the action name is handled, even if it then has no effect, and false for
     * unknown names; a wrong element type throws ClassCastException.
     */
    public boolean doAction(String action, Object element) {
        if (action.equals("crystalRefresh")) {
            playBallSound("arrow.ogg");
            crystalRefresh();
        } else
        if (action.equals("bonusPaddleLaser")) {
            MaApp.playSound("laser3.ogg", 0.5f);
            paddleLaser(40, (int) (paddle.getX() + paddle.getRealWidth() / 2 - 20), (int) (paddle.getY() + paddle.getRealHeight() * 0.6f), false);
        } else
        if (action.equals("pushBall")) {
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

            // With no balls there is nothing to explode around, but the action still counts as
            // handled.
            if (balls.size == 0) return true;


            MaApp.playSound("explosion.ogg", 0.5f);

            BBall ball;
            // A null element means the explosion is centred on the first ball.
            if (element == null) ball = balls.get(0);
            else ball = (BBall) element;


            // The ball is frozen at its current velocity, and the "pushBall" step queued in the
            // large explosion's alpha sequence restores it once the five alpha steps of 5 (25 in
            // total) have run.
            if (ball.body != null) {
                ball.stickedVelocity = ball.body.getLinearVelocity();
                ball.body.setLinearVelocity(0, 0);
            }

            // The explosion is centred on the ball: with width 120 its corner sits 60 left of and
            // 60 below the ball centre.
            float wi = 120;
            MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion",
                    (int) ((ball.getX() + ball.getWidth() / 2) - wi / 2),
                    (int) (ball.getY() + ball.getHeight() / 2 - wi / 2), false);
            laser.setWidth(wi);
            laser.setHeight(wi);
            laser.setOriginCenter();

            laser.getColor().a = 0f;
            laser.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5)));
            laser.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0.9f, 5), Actions.alpha(1, 5), Actions.alpha(0.9f, 5),
                    Actions.alpha(1, 5), BActions.addToDo("pushBall", ball, this), Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(laser, pool), Actions.removeActor()));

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
            MaImage laser2 = addElement(grGame, getSafePoolImage(), "explosion",
                    (int) ((ball.getX() + ball.getWidth() / 2) - wi / 2),
                    (int) (ball.getY() + ball.getHeight() / 2 - wi / 2), false);
            laser2.setWidth(wi);
            laser2.setHeight(wi);
            laser2.getColor().a = 0f;
            laser2.setOriginCenter();

            laser2.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5), Actions.scaleTo(1, 1, 5), Actions.scaleTo(1.2f, 1, 5)));

            laser2.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0.9f, 5), Actions.alpha(1, 5), Actions.alpha(0.9f, 5), Actions.alpha(1, 5),
                    Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(laser2, pool), Actions.removeActor()));

            // The element itself, removed bricks and bricks whose counter is at or below -1000 are
            // never affected.
            for (BBrick b : bricks) {
                if (b == element) continue;
                if (b.body == null) continue;
                if (b.counter <= -1000) continue;
                // Distance is measured from the 120 wide explosion image: under 150 destroys the
                // brick unless it is type -200 or unbreakable, and under 300 only shakes it, with
                // at most one shake running at a time, before it bounces back to its position.
                if (b.dstc(laser) < 150 && b.type != -200 && !b.isUnbreakable()) {
                    removeBrick(b, true);
                } else if (b.dstc(laser) < 300) {
                    //bricks that are not destroyed are only shaken
                    if (b.getActions().size == 0)
                        b.addAction(Actions.sequence(Actions.moveTo(b.getX() + MaHelper.rand(-12, 12), b.getY() + MaHelper.rand(-12, 12), 15), Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)));
                }
            }
        } else if (action.equals("addBall")) {
            // The element must be a BBall, because it is cast to BBall below; the new ball starts
            // at its position, with each velocity component random in -1..1, and inherits its
            // pointBoost.
            MaImage im = (MaImage) element;
            BBall b = addBall(im.getX(), im.getY(), MaHelper.randF(-1, 1), MaHelper.randF(-1, 1), 1);
            Object item = (BBall) element;
            b.pointBoost = ((BBall) item).pointBoost;
        } else if (action.equals("randomBounceBall")) {
            BBall b = (BBall) element;
            if ((b != null) && (b.body != null) && (paddle != null)) {
                b.body.getLinearVelocity().scl(MaHelper.randF(b.minSpeedAbove, b.maxSpeedAbove) / b.body.getLinearVelocity().len());
                b.body.getLinearVelocity().setAngle(MaHelper.randF(0, 360));
            }
        } else if (action.equals("bounceBall")) {
            if (element != null) {
                BBall b = (BBall) element;
                if ((b != null) && (b.body != null) && (paddle != null)) {
                    b.body.setLinearVelocity(calculateBallVelocity(b.body.getLinearVelocity(), b.bouncePosition, paddle.size));
                }
                if ((paddle != null) && (b.body != null)) {
                    Vector2 v1 = b.body.getLinearVelocity();
                    Vector2 v2 = paddle.body.getLinearVelocity();
                    // The ball and paddle directions are weighted by their speeds: at ball speed
                    // 30 and paddle speed 10 the ratio is 0.75, so the angle is 75% the ball's.
                    float ratio = v1.len() / (v1.len() + v2.len());
                    float angle = v1.angle() * ratio + v2.angle() * (1 - ratio);
                    b.body.getLinearVelocity().setAngle(angle);
                    b.body.getLinearVelocity().scl(ratio);
                }
                playBallSound("l4.ogg");
            }
        } else if (action.equals("dropStar")) {
            Object item = (BBrick) element;
            addStar((MaImage) item);
        } else if (action.equals("dropBonus")) {
            Object item = (BBrick) element;
            addBonus((MaImage) item);
        } else if (action.equals("dropFinish")) {
            Object item = (MaImage) element;
            addBonus((MaImage) item, 'e');

        } else if (action.equals("dropGem")) {
            Object item = (BBrick) element;
            addGem((BBrick) item);
        } else if (action.equals("lowerall")) {
            MaApp.playSound("star1.ogg", 1f);

            MaImage im = (MaImage) element;
            for (BBrick b : bricks) {
                if (b == element) continue;
                if (b.body == null) continue;
                if (b.type == -175) continue;
                // Bricks below the element's vertical centre are removed, except type -100, and
                // types -153 and -156 when they are not above ballbarriery; type -175 is never
                // touched.
                if (b.getY() < (im.getY() + im.getHeight() / 2)) {
                    if (b.type != -100)
                        if (b.type != -153 || b.getY() > state.ballbarriery)
                        if (b.type != -156 || b.getY() > state.ballbarriery)
                            removeBrick(b, true);
                } else {
                    // Each remaining brick moves down so that the element's y lands at barriery +
                    // 200.
                    b.addAction(Actions.moveTo(b.getX(), b.getY() - im.getY() + state.barriery + 200, 35));
                }
            }
        } else if (action.equals("ghostExplode")) {

            BGhost ghost = (BGhost) element;
            // Only a ghost within 200 of the paddle hurts the player: in mode 0 the paddle is
            // capped at size 1 and the queued "ensmall" then shrinks it further; other modes cost
            // a life, and below zero lives every ball is removed.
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
            // The 180 countdown starts only from counter 0, so ongoing contact does not restart
            // it.
            if ((ghost.type == 25) && (ghost.enabled) && (ghost.lives >= 0) && (paddle.hasField <= 0) && (ghost.dontTakeLifeFrames <= 0) && (ghost.counter == 0)) {
                ghost.counter = 180;
            }

        } else if (action.equals("swirl")) {
            BBrick swirl = (BBrick) element;
            // A strategyDirection above 1 marks a swirl that has already fired, since it is set to
            // 400 below.
            if (swirl.strategyDirection > 1) return true;

            boolean thereis = false;
            for (BBrick b : bricks) {
                if (b.type == -134) continue; //don't count swirl
                if (b.body == null) continue;
                // Bricks with x above 5000 are parked as the next table; if there are none, the
                // swirl just fades.
                if (b.getX() > 5000) { //if there is one item in "new table", don't clear
                    thereis = true;
                    break;
                }
            }
            if (!thereis) {
                //If all is cleared, only hide swirl.
                swirl.addAction(Actions.scaleTo(0.2f, 0.2f, 50));
                swirl.addAction(Actions.alpha(0, 50));
                if (swirl.body != null) swirl.body.setActive(false);
                return true;
            } else {
                playBallSound("fan1.ogg");

                blink();
                if (swirl.body != null) swirl.body.setActive(false);
                // Physics stays paused for 65 while the tables swap.
                state.physicsPause = 65;
                swirl.strategyDirection = 400;
                swirl.addAction(Actions.sequence(Actions.alpha(0, 50), Actions.alpha(0, 250), Actions.alpha(0, 10), Actions.alpha(1, 10), Actions.alpha(0, 10), Actions.alpha(1, 10)));
                swirl.addAction(Actions.sequence(Actions.scaleTo(0.2f, 0.2f, 50), Actions.scaleTo(0.2f, 0.2f, 250), Actions.scaleTo(1f, 1f, 30), Actions.scaleTo(1.2f, 1.2f, 30), Actions.scaleTo(1f, 1f, 30)));

                // The slide direction alternates with levelCurrent. Even: a parked brick at 10200
                // jumps to 1200 and slides to 200; odd: it jumps to -800 and slides to 200.
                // Current bricks slide 1000 out and are then parked 10000 further right.
                levelCurrent++;
                for (BBrick b : bricks) {
                    if (b.type == -134) continue;
                    if (b.body == null) continue;
                    if (b.getX() > 5000) {
                        if (levelCurrent % 2 == 0) {
                            b.setX(b.getX() - 9000);
                            b.addAction(Actions.moveTo(b.getX() - 1000, b.getY(), 100));
                        } else {
                            b.setX(b.getX() - 11000);
                            b.addAction(Actions.moveTo(b.getX() + 1000, b.getY(), 100));
                        }
                        b.body.setActive(true);
                    } else {
                        if (levelCurrent % 2 == 0)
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
                    helperVector.x = b.body.getLinearVelocity().x;
                    helperVector.y = b.body.getLinearVelocity().y;
                    helperVector.rotate(MaHelper.rand(-45, 45));
                    b.body.setLinearVelocity(helperVector);

                }
                BApp.playSound("bubble.ogg", 0.3f);
            }
        } else if (action.equals("ghostCrashed")) {
            BGhost ghost = (BGhost) element;

            if ((ghost.type > 22) && (ghost.lives <= 0))
                animateExplode(ghost, 10, 0, 5);
            else if (ghost.type > 22)
                animateBlinkCircle(grGame, ghost, 10, 0);
            removeGhost(ghost);
            state.pointedGhosts++;
            // Integer division gives the 1st ghost 25 points, the 2nd 12, the 3rd 8 and the 9th 2;
            // from the 10th on, and once finishing has started, no points are given.
            if (state.startedFinishing < 0 && state.pointedGhosts < 10)
                updateScore(25 / state.pointedGhosts, 0, false);
        } else if (action.equals("ghostCrashedPaddle")) {
            BGhost ghost = (BGhost) element;
            // Type 25 ghosts are not removed by hitting the paddle.
            if (ghost.type == 25) return true;
            if ((ghost.type > 22) && (ghost.lives <= 0))
                animateExplode(ghost, 10, 0, 5);
            else if (ghost.type > 22)
                animateBlinkCircle(grGame, ghost, 10, 0);
            removeGhost(ghost, 20);
            state.pointedGhosts++;
            if (state.startedFinishing < 0 && state.pointedGhosts < 10)
                updateScore(25 / state.pointedGhosts, 0, false);
        } else if (action.equals("ghostCrashedSilver")) {
            BGhost ghost = (BGhost) element;
            animateBlinkCircle(grGame, ghost, 10, 0);
            removeGhost(ghost, 40);
            state.pointedGhosts++;
            if (state.startedFinishing < 0 && state.pointedGhosts < 10)
                updateScore(25 / state.pointedGhosts, 0, false);
        } else if (action.equals("sticky")) {
            stopShooting();
            paddle.sticky = true;
        } else if (action.equals("removeBall")) {
            Object item = (BBall) element;
            removeBall((BBall) item, true);
        } else if (action.equals("shot")) {

            // Size -10 is the shooter paddle; it fires two shots, at 25% and 65% of its width.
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
            // Shooter mode lasts for a bonusCounter of 1200, and sticky mode is dropped because
            // the two are not active together.
            if (paddle.size != -10) paddle.size = -10;
            paddle.lastShot = 0;
            paddle.bonusCounter = 1200;
            paddle.pushAnimation("size" + paddle.size, false, false);
            paddle.updateAnimation(1 / 60f, true);
            setupPaddle(currentPaddle);
        } else if (action.equals("field")) {
            // 60 * 60 gives the field 3600 steps of its counter.
            paddle.hasField = 60 * 60;
        } else if (action.equals("arms")) {
            if (arms == null)
                addArms();
        } else if (action.equals("lightsoff")) {
            MaApp.playSound("star3.ogg", 1f);

            Color c = new Color(0, 0, 0, 1);
            for (BBrick b : bricks) {
                if (b.body == null) continue;
                if (b.counter <= -1000) continue;
                // Only bricks whose red is above 0.95 fade to black, stay black for 400, then fade
                // back.
                if (b.getColor().r > 0.95f) {
                    b.addAction(Actions.sequence(Actions.color(c, 20), Actions.delay(400), Actions.color(b.getColor(), 20)));
                }
            }
        } else if (action.equals("enlarge")) {
            playBallSound("info4.ogg");
            stopShooting();

            paddle.size++;
            // Size is capped at 4; at the cap the bonus counter and animation are left unchanged.
            if (paddle.size > 4) paddle.size = 4;
            else {
                paddle.bonusCounter = 1200;
                paddle.pushAnimation("size" + paddle.size, false, false);
            }

        } else if (action.equals("ensmall")) {
            playBallSound("info1.ogg");
            stopShooting();
            paddle.size--;
            // Size never goes below -1; stopShooting has already turned shooter size -10 back into
            // the default size.
            if (paddle.size < -1) paddle.size = -1;
            else {
                paddle.bonusCounter = 1200;
                paddle.pushAnimation("size" + paddle.size, false, false);
            }


        } else if (action.equals("whiteLine")) {
            state.whiteLines += 600;
            addWhiteLines();
        } else if (action.equals("magneticBalls")) {
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                // Subtypes 2 and 5 keep their behaviour.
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
            // Fire applies to every ball whatever its subtype, and the body is rebuilt instead of
            // normalised; trails has at least 6 slots.
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                b.setSubtype(4, this);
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
                    // The first trail image is hidden at scale 0.
                    if (j==0) b.trails[j].setScale(0, 0);
                    else b.trails[j].setScale(1, 1);
                }
            }
        } else if (action.equals("slowBalls")) {
            stopShooting();
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                if (b.body == null) continue;
                // Subtype 2 is never slowed, while subtypes 1, 3, 4 and 6 go back to plain balls
                // first.
                if (b.subtype == 2) continue;
                if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
                    b.setSubtype(0, this);
                    normaliseBall(b);
                }
                b.minSpeedAbove = 18.75f;
                b.maxSpeedAbove = 36.399998f;
                b.minSpeedBelow = 2f;
                b.maxSpeedBelow = 15f;
                // On TV the lower speed range is narrowed further.
                if (MaApp.subsystem== MaSystem.TV) {
                    b.minSpeedBelow = 2f;
                    b.maxSpeedBelow = 7.5f;
                }

                b.getColor().r = 0.6f;
                b.getColor().g = 0.8f;
                b.getColor().b = 0.8f;
                // The current velocity is halved here, and "speedBalls" doubles it.
                b.body.setLinearVelocity(b.body.getLinearVelocity().scl(0.5f));
            }
        } else if (action.equals("speedBalls")) {
            stopShooting();
            for (int i = 0; i < balls.size; i++) {
                BBall b = balls.get(i);
                if (b.body == null) continue;
                if (b.subtype == 2 || b.subtype==5) continue;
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
     * Only shooter size -10 is reset, to the paddle's default size; a lastShot of 0 or more means
     * the shooter is active, and -1 marks it off so the "deshooter" animation plays once.
     */
    public void stopShooting() {
        if (paddle.size == -10) paddle.size = paddle.defaultSize;
        if (paddle.lastShot >= 0) {
            paddle.lastShot = -1;
            paddle.pushAnimation("deshooter", false, false);
            paddle.updateAnimation(1 / 60f, true);
        }
    }

}
