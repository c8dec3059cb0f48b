/*
 * Builds remixed levels for episode 'x' by loading existing SVG levels into the game and then
 * reshaping, retyping, moving or removing the bricks that result. The `task` object holds the
 * current remix settings. `load` writes them before each `loadSource`, `loadRemixed` or selection
 * call. The selection methods (`turnOnlyType`, `turnEverySecondType`, `turnAllBreakableAtTop` and
 * the others) pick bricks and pass each one to `turn`. `turn` applies whatever `task.type` says at
 * that moment, so the type and target brick type must be set before calling them. Every brick
 * change goes through `game.bricks` and keeps `game.state.lineFull` in step with the bricks that
 * remain.
 */
package ixbevik.brik;

import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaPhys;

public class BRemixer {

    /**
     * Settings shared by every step of a remix: the mode in `type`, offsets or thresholds in
     * `x`/`y`, shifts, the target `brickType` and `firstLoad`. `load` rewrites them step by step,
     * `turn` reads them, and `loadRemixed` resets `firstLoad` after each load.
     */
    BRemixTASK task = new BRemixTASK();
    /**
     * Owner of the `bricks` array and of `state.lineFull`, both of which this class changes
     * directly.
     */
    BNewGame game;

    public BRemixer(BNewGame game_) {
        game = game_;
    }

    /**
     * Builds level n of episode 'x' as a fixed recipe of load and transform steps, in the order
     * written. Episodes other than 'x', and n outside 1 to 35, load nothing, but the star trim at
     * the end still runs.
     */
    public void load(char episode, int n) { // LOAD REMIXED LEVEL
        // Starts from the task's cleared state so settings left by the previously built level are
        // not reused.
        task.clear();
        if (episode == 'x') {
            switch (n) {
                case 1:
                    loadSource('c', 4);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-red");
                    // The bricks turned red here are then halved in width by `turnAll`, which also
                    // reaches non-breakable bricks except stars.
                    turnAllBreakable();
                    task.type = BRemixType.HalfWidth;
                    turnAll();
                    break;
                case 2:
                    task.type = BRemixType.MirrorV;
                    task.y = 700f;
                    task.shiftY = 60f;
                    task.shiftX = 0f;
                    loadRemixed('l', 4);
                    break;
                case 3:
                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = -72f;
                    task.shiftX = 0f;
                    loadRemixed('l', 16);
                    break;
                case 4:
                    loadSource('l', 13);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-gold");
                    // All recipes that retype bricks set `task.type` to `TurnType` first. Without
                    // it, `turn` would apply whatever mode the previous step left in the task.
                    turnOnlyType(BBrick.getBrickType("brik-red")); // red become gold, using turn type
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-explode");
                    turnOnlyType(BBrick.getBrickType("brik-stone"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-off");
                    turnOnlyType(BBrick.getBrickType("brik-yellow"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-deepgreen");
                    turnOnlyType(BBrick.getBrickType("brik-green"));
                    break;
                case 5:
                    // `firstLoad` is true only for the coming load; `loadRemixed` sets it back to
                    // false afterwards.
                    task.firstLoad = true;
                    task.type = BRemixType.Pixelate;
                    loadRemixed('l', 19);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-red");
                    turnOnlyType(BBrick.getBrickType("brik-orange"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-deepgreen");
                    turnOnlyType(BBrick.getBrickType("brik-blue"));
                    break;
                case 6:
                    loadSource('b', 6);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    turnOnlyType(BBrick.getBrickType("brik-orange"));
                    task.brickType = BBrick.getBrickType("brik-deepgreen");
                    turnOnlyType(BBrick.getBrickType("brik-red"));
                    task.brickType = BBrick.getBrickType("brik-stone2");
                    turnOnlyType(BBrick.getBrickType("brik-gold"));
                    break;
                case 7:
                    loadSource('c', 8);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-off");
                    turnOnlyType(BBrick.getBrickType("brik-red"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-red");
                    turnOnlyType(BBrick.getBrickType("brik-blue"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-violet");
                    turnOnlyType(BBrick.getBrickType("brik-green"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-explode");
                    turnOnlyType(BBrick.getBrickType("brik-yellow"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnOnlyType(BBrick.getBrickType("brik-orange"));
                    break;
                case 8:
                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = 20f;
                    task.shiftX = 0f;
                    task.firstLoad = true;
                    loadRemixed('l', 23);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-crystal4");
                    turnOnlyType(BBrick.getBrickType("brik-restoring"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-crystal3");
                    turnOnlyType(BBrick.getBrickType("brik-blue"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-deepblue");
                    turnOnlyType(BBrick.getBrickType("brik-stone2"));
                    game.addBrick(49f, 252f, 0f, 50, 50, "brik-crystalbutton2", "", 0, "");
                    break;
                case 9:
                    task.type = BRemixType.Pixelate;
                    loadRemixed('c', 13);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-violet");
                    turnOnlyType(BBrick.getBrickType("brik-red"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-restoring");
                    turnOnlyType(BBrick.getBrickType("brik-gold"));
                    break;
                case 10:
                    task.type = BRemixType.MirrorH;
                    task.x = 360f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('l', 40);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-off");
                    turnOnlyType(BBrick.getBrickType("brik-stone"));
                    break;
                case 11:
                    loadSource('l', 34);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-stone");
                    turnOnlyType(BBrick.getBrickType("brik-yellow")); // yellow become stone, using turn type
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    // The gold bricks are counted in list order, so the 1st, 3rd, 5th and so on
                    // become yellow. The yellow bricks were parked as stone just before, so the
                    // next line turns both the original stone and the former yellow into gold.
                    turnEverySecondType(BBrick.getBrickType("brik-gold")); // every second gold become yellow
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnOnlyType(BBrick.getBrickType("brik-stone")); // stone become gold, using turn type
                    task.brickType = BBrick.getBrickType("brik-deepgreen");
                    turnOnlyType(BBrick.getBrickType("brik-red"));
                    break;
                case 12:
                    task.firstLoad = true;
                    task.type = BRemixType.LoadTopHalf;
                    task.y = 700f;
                    loadRemixed('l', 44);
                    task.type = BRemixType.LoadBottomHalf;
                    // Redundant with the reset inside `loadRemixed`, but it states plainly that
                    // the second level is loaded as a later load.
                    task.firstLoad = false;
                    loadRemixed('b', 8);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnOnlyType(BBrick.getBrickType("brik-stone3"));
                    break;
                case 13:
                    task.type = BRemixType.PixelateAllBut;
                    task.brickType = BBrick.getBrickType("brik-gold");
                    task.firstLoad = true;
                    loadRemixed('c', 15);
                    task.type = BRemixType.TurnType;
                    // Swap done through a temporary type. Yellow is parked as stone2 before stone
                    // and red become yellow, so those new yellow bricks are not caught again.
                    // Stone2 is then turned to red, which takes in the parked former-yellow bricks
                    // as well as any stone2 the level already had.
                    task.brickType = BBrick.getBrickType("brik-stone2");
                    turnOnlyType(BBrick.getBrickType("brik-yellow"));
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    turnOnlyType(BBrick.getBrickType("brik-stone"));
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    turnOnlyType(BBrick.getBrickType("brik-red"));
                    task.brickType = BBrick.getBrickType("brik-red");
                    turnOnlyType(BBrick.getBrickType("brik-stone2"));
                    break;
                case 14:
                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    task.firstLoad = true;
                    loadRemixed('l', 44);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnOnlyType(BBrick.getBrickType("brik-yellow"));
                    break;
                case 15:
                    loadSource('b', 14);
                    removeAll(BBrick.getBrickType("rocker"));
                    removeAll(BBrick.getBrickType("brik-bonus-off"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    turnOnlyType(BBrick.getBrickType("brik-gold"));
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnOnlyType(BBrick.getBrickType("brik-restoring"));
                    task.brickType = BBrick.getBrickType("brik-red");
                    turnOnlyType(BBrick.getBrickType("brik-blue"));
                    task.brickType = BBrick.getBrickType("brik-orange");
                    turnOnlyType(BBrick.getBrickType("brik-green"));
                    break;
                case 16:
                    loadSource('l', 51);
                    task.type = BRemixType.HalfWidth;
                    turnOnlyType(BBrick.getBrickType("brik-red"));
                    removeAll(BBrick.getBrickType("brik-green"));
                    break;
                case 17:
                    task.type = BRemixType.JustLoad;
                    task.shiftY = -70.0f;
                    task.firstLoad = true;
                    loadRemixed('l', 52);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-red");
                    // Turns every brick red except stars and type -175. The two following passes
                    // then pick breakable bricks by their vertical position among neighbours
                    // within 20 units of x.
                    turnAll();
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-restoring");
                    turnAllBreakableAtBottom();
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnAllBreakableAtTop();
                    break;
                case 18:
                    task.type = BRemixType.MirrorV;
                    float up = 150.0f;
                    // The mirror line is set 150 below 781, at 631. After the yellow bricks are
                    // removed, every brick, stars included, has 110 added to its y.
                    task.y = 781f-up;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('l', 35);
                    removeAll(BBrick.getBrickType("brik-yellow"));
                    task.type = BRemixType.Move;
                    task.x = 0f;
                    task.y = 110f;
                    turnAbsolutelyAll();
                    break;
                case 19:
                    task.type = BRemixType.MirrorHBad;
                    task.x = 360f;
                    task.shiftY = -100f;
                    task.shiftX = 0f;
                    loadRemixed('l', 34);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-orange");
                    turnEverySecondType(BBrick.getBrickType("brik-gold"));
                    break;
                case 20:
                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = -40f;
                    task.shiftX = 0f;
                    loadRemixed('l', 12);
                    break;
                case 21:
                    task.type = BRemixType.TopRotateRight;
                    task.y = 781f;
                    task.shiftY = -220f;
                    task.shiftX = 0f;
                    loadRemixed('c', 17);

                    // The same level is loaded three times with different modes and shifts, so the
                    // three copies stack in one layout before any retyping.
                    task.type = BRemixType.TopRotateLeft;
                    task.y = 781f;
                    task.shiftY = -140f;
                    task.shiftX = -70f;
                    loadRemixed('c', 17);

                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('c', 17);

                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-orange");
                    // Thins out gold step by step. With 16 gold bricks, the first half turns 8 to
                    // orange, leaving 8. The first every-second pass turns 4, leaving 4, and the
                    // second pass turns 2, leaving 2 gold.
                    turnFirstHalfOfType(BBrick.getBrickType("brik-gold")); 
                    turnEverySecondType(BBrick.getBrickType("brik-gold")); 
                    turnEverySecondType(BBrick.getBrickType("brik-gold")); 
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnEverySecondType(BBrick.getBrickType("brik-violet")); 

                    task.type = BRemixType.RemoveSmall;
                    task.x = 60f;
                    task.y = 0f;
                    // In `RemoveSmall` mode these selection calls delete bricks instead of
                    // retyping them. Bricks narrower than 60 go, and with y at 0 no height can
                    // trigger removal.
                    turnAllBreakable();
                    turnOnlyType(BBrick.getBrickType("brik-gold"));
                    break;
                case 22:
                    task.type = BRemixType.GridA;
                    task.x = 264.964f;
                    task.y = 253.222f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('l', 56);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-red");
                    // Only bricks from the first grid level exist at this point, so only they
                    // become red. The `GridB` level loaded next keeps its own types.
                    turnAll();
                    task.type = BRemixType.GridB;
                    loadRemixed('l', 62);
                    break;
                case 23:
                    task.type = BRemixType.Scale;
                    task.x = 0.7f;
                    task.y = 0.7f;
                    task.shiftY = 170f;
                    task.shiftX = 100f;
                    loadRemixed('l', 60);
                    removeAll(BBrick.getBrickType("brik-green"));
                    break;
                case 24:
                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = -40f;
                    task.shiftX = 0f;
                    loadRemixed('c', 24);
                    break;
                case 25:
                    loadSource('l', 64);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-off");
                    turnFirstHalfOfType(BBrick.getBrickType("brik-yellow")); 
                    task.brickType = BBrick.getBrickType("brik-off");
                    turnOnlyType(BBrick.getBrickType("brik-stone")); 
                    task.brickType = BBrick.getBrickType("brik-gold");
                    turnOnlyType(BBrick.getBrickType("brik-green")); 
                    
                    removeAll(BBrick.getBrickType("brik-gold-rr"));
                    removeAll(BBrick.getBrickType("brik-gold-r"));
                    
                    break;
                case 26:
                    task.type = BRemixType.LoadTopHalf;
                    task.y = 781f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('l', 75);
                    task.type = BRemixType.LoadBottomHalf;
                    loadRemixed('l', 78);
                    break;
                case 27:
                    task.type = BRemixType.MirrorH;
                    task.x = 360f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('l', 100);
                    break;
                case 28:
                    task.type = BRemixType.Scale;
                    task.x = 0.8f;
                    task.y = 0.8f;
                    task.shiftY = 200f;
                    task.shiftX = 100f;
                    loadRemixed('l', 99);
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    turnFirstHalfOfType(BBrick.getBrickType("brik-gold"));
                    task.brickType = BBrick.getBrickType("rocker2");
                    turnOnlyType(BBrick.getBrickType("rocker"));
                    break;
                case 29:
                    task.type = BRemixType.Scale;
                    task.x = 0.8f;
                    task.y = 0.8f;
                    task.shiftY = 50f;
                    task.shiftX = -120f;
                    loadRemixed('c', 23);
                    // This retyping runs between the two loads of the same level, so it affects
                    // only the copy scaled by 0.8, not the copy at 1.1 loaded after it.
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-deepgreen");
                    turnEverySecondType(BBrick.getBrickType("brik-red"));
                    task.brickType = BBrick.getBrickType("brik-green");
                    turnEverySecondType(BBrick.getBrickType("brik-red"));
                    task.brickType = BBrick.getBrickType("brik-yellow");
                    turnFirstHalfOfType(BBrick.getBrickType("brik-stone")); 

                    task.type = BRemixType.Scale;
                    task.x = 1.1f;
                    task.y = 1.1f;
                    task.shiftY = -150f;
                    task.shiftX = 160f;
                    loadRemixed('c', 23);
                    break;
                case 30:
                    loadSource('l', 108);
                    removeAll(BBrick.getBrickType("brik-off"));
                    removeAll(BBrick.getBrickType("brik-gold"));
                    removeAll(BBrick.getBrickType("brik-deepblue"));
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-blue");
                    turnEverySecondType(BBrick.getBrickType("brik-red"));
                    task.brickType = BBrick.getBrickType("brik-deepgreen");
                    turnFirstHalfOfType(BBrick.getBrickType("brik-deepblue"));
                    task.brickType = BBrick.getBrickType("brik-deepblue");
                    turnEverySecondType(BBrick.getBrickType("brik-violet"));
                    break;
                case 31:
                    task.type = BRemixType.GridA;
                    task.x = 264.964f;
                    task.y = 253.222f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('l', 119);
                    task.type = BRemixType.GridB;
                    loadRemixed('l', 110);
                    break;
                case 32:
                    task.type = BRemixType.MirrorV;
                    task.y = 781f;
                    task.shiftY = -40f;
                    task.shiftX = 0f;
                    loadRemixed('l', 140);
                    
                    game.addBrick(49f, 252f, 0f, 50, 50, "brik-crystalbutton", "", 0, "");
                    // After the button is added, `RemoveBelow` with y 781 deletes gold-rr and
                    // gold-r bricks whose y is under 781. Other types are untouched because only
                    // these two are selected.
                    task.type = BRemixType.RemoveBelow;
                    task.y = 781f;
                    turnOnlyType(BBrick.getBrickType("brik-gold-rr"));
                    turnOnlyType(BBrick.getBrickType("brik-gold-r"));
                    
                    
                    break;
                case 33:
                    task.type = BRemixType.LoadTopHalf;
                    task.y = 781f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('c', 32);
                    
                    task.type = BRemixType.LoadBottomHalf;
                    loadRemixed('l', 160);
                    
                    task.type = BRemixType.TurnType;
                    task.brickType = BBrick.getBrickType("brik-orange");
                    turnEverySecondType(BBrick.getBrickType("brik-stone")); //orange every second stone
                    task.brickType = BBrick.getBrickType("brik-blue");
                    turnEverySecondType(BBrick.getBrickType("brik-restoring")); // blue every second restoring
                    
                    break;
                    
                case 34:
                    task.type = BRemixType.LoadTopHalf;
                    task.y = 781f;
                    task.shiftY = 0f;
                    task.shiftX = 0f;
                    loadRemixed('c', 35);
                    
                    task.type = BRemixType.LoadBottomHalf;
                    loadRemixed('c', 31);
                    
                    break;
                case 35:
                    task.type = BRemixType.MirrorVReversed;
                    task.y = 781f;
                    task.shiftY = -40f;
                    task.shiftX = 0f;
                    loadRemixed('c', 35);
                    break;
                
            }

        }

        // Runs after every recipe, including the empty one, so no built level keeps more than
        // three stars.
        removeAbundantStars();
    }

    /**
     * Counts the stars and remembers the one with the smallest y. If there are more than three, it
     * removes that star and calls itself again, until three remain. Example: stars at y 100, 200,
     * 300, 400 and 500 lose 100, then 200, keeping the three highest.
     */
    public void removeAbundantStars() {
        int count = 0;
        // A start value of 10,000,000 (integer product, widened to float) that any real brick y
        // falls below, so the first star always sets `toRemove`.
        float minY = 1000 * 10000;
        BBrick toRemove = null;
        for (BBrick b : game.bricks) {
            if (b.isStar()) {
                count++;
                if (b.getY() < minY) {
                    minY = b.getY();
                    toRemove = b;
                }
            }
        }
        // A count above 3 implies at least one star was seen, so `toRemove` is non-null here.
        if (count > 3) {
            remove( toRemove);
            removeAbundantStars();
        }
    }
    
    /**
     * Scans for the last brick of the given type, removes it through `remove` and recurses until
     * none is found. Three matching bricks take three removals and four full scans. A type with no
     * bricks does nothing.
     */
    public void removeAll(int type) {
        BBrick toRemove =null;
        for (BBrick b : game.bricks) {
            // Only the last match is kept, so no removal happens while the for-each loop over
            // `game.bricks` is running.
            if (b.type == type) {
                toRemove=b;
            }
        }
        if (toRemove!=null)
        {
            remove(toRemove);
            removeAll(type);
        }
    }
    
    /**
     * Loads the level file unchanged with the plain level loader. The path is built as "levels/"
     * plus episode letter plus number, e.g. 'c' and 4 give "levels/c4.svg".
     */
    public void loadSource(char episode, int n) {
        BLevelLoader ll = new BLevelLoader(game);
        ll.load("levels/" + episode + n + ".svg");
    }

    /**
     * Same path scheme as `loadSource`, but through `BRemixerLoader`. Afterwards `firstLoad` is
     * cleared, so only the first remixed load after it is set counts as first.
     */
    public void loadRemixed(char episode, int n) {
        BRemixerLoader ll = new BRemixerLoader(game);
        ll.load("levels/" + episode + n + ".svg");
        task.firstLoad = false;
    }

    public void turnAllBreakable() {
        // Iterates over a copy because `turn` may delete bricks in the `Remove*` modes, and
        // deleting from `game.bricks` while iterating it directly would skip or upset entries.
        for (BBrick b : new Array<BBrick>(game.bricks)) {
            if (b.isBreakable()) {
                turn(b);
            }
        }
    }
    
    /**
     * Turns each breakable brick that has no other brick, of any type, strictly lower in y with an
     * x less than 20 away. Example: bricks at (100, 50) and (110, 80) are 10 apart in x, so only
     * the one at y 50 counts as bottom.
     */
    public void turnAllBreakableAtBottom() {
        for (int i = 0; i < game.bricks.size; i++) {
            BBrick b = game.bricks.get(i);
            if (b.isBreakable()) {
                boolean isBottom=true;
                // Index loops are used for both levels of this nested scan over the same array.
                // The inner check compares against every brick, breakable or not, and a brick
                // never blocks itself because its y is not lower than its own.
                for (int j=0;j<game.bricks.size;j++)
                {
                    BBrick b2 = game.bricks.get(j);
                    if (b2.getY()<b.getY() && isClose(b.getX(),b2.getX(),20)){
                        isBottom=false;
                    }
                }
                if (isBottom) {
                    turn(b);
                }
                
            }
        }
    }
    
    /**
     * Strict comparison: x values exactly d apart are not close, e.g. 100 and 120 with d 20.
     */
    public boolean isClose(float x1, float x2, float d)
    {
        return (Math.abs(x1-x2)<d);
    }
    
    /**
     * Mirror of the bottom test. A breakable brick is turned only when no brick within 20 units of
     * x has a greater y.
     */
    public void turnAllBreakableAtTop() {
        for (int i = 0; i < game.bricks.size; i++) {
            BBrick b = game.bricks.get(i);
            if (b.isBreakable()) {
                boolean isTop=true;
                for (int j=0;j<game.bricks.size;j++)
                {
                    BBrick b2 = game.bricks.get(j);
                    if (b2.getY()>b.getY() && isClose(b.getX(),b2.getX(),20)){
                        isTop=false;
                    }
                }
                if (isTop) {
                    turn(b);
                }
                
            }
        }
    }
    
    /**
     * Iterates a copy so that the `Remove*` modes, used with this method for level 21 and 32, can
     * delete bricks safely during the pass. In `TurnType` mode, bricks whose type was changed are
     * not matched again, because each brick is tested once.
     */
    public void turnOnlyType(int type) {
        for (BBrick b : new Array<BBrick>(game.bricks)) {
            if (b.type == type) {
                turn(b);
            }
        }
    }
    
    /**
     * Counts matching bricks in list order and turns those at even positions 0, 2, 4 and so on.
     * Five matches turn three. The counter moves only on matches, so other types in between do not
     * shift the pattern. It iterates `game.bricks` directly, which suits modes that change bricks
     * in place.
     */
    public void turnEverySecondType(int type) {
        int i=0;
        for (BBrick b : game.bricks) {
            if (b.type == type) {
                if (i%2==0) {
                    turn(b);
                }
                i++;
            }
        }
    }
    
    /**
     * Counterpart of `turnEverySecondType` that turns positions 1, 3, 5 and so on. Five matches
     * turn two.
     */
    public void turnEverySecondOddType(int type) {
        int i=0;
        for (BBrick b : game.bricks) {
            if (b.type == type) {
                if (i%2==1) {
                    turn(b);
                }
                i++;
            }
        }
    }
    
    /**
     * The first pass counts the matches. The second turns the first count/2 in list order, with
     * integer division, so 5 matches turn 2 and a single match turns none.
     */
    public void turnFirstHalfOfType(int type) {
        int count=0;
        for (BBrick b : game.bricks) {
            if (b.type == type) {
                count++;
            }
        }
        int i=0;
        for (BBrick b : game.bricks) {
            if (b.type == type) {
                // `i` still advances for bricks turned in this pass, so the split is based on the
                // original count even though `TurnType` changes their type.
                if (i<count/2) {
                    turn(b);
                }
                i++;
            }
        }
    }

    /**
     * Applies the current mode to every brick except stars and bricks of type -175. It iterates
     * `game.bricks` directly, like `turnAbsolutelyAll`, which includes stars.
     */
    public void turnAll() {
        for (BBrick b : game.bricks) {
            if (!b.isStar() && b.type!=-175) {
                turn(b);
            }
        }
    }
    
    public void turnAbsolutelyAll() {
        for (BBrick b : game.bricks) {
            turn(b);
        }
    }

    /**
     * Takes the brick's current contribution off `lineFull`. It must run while the brick still has
     * the type it is counted under.
     */
    public void correctLineFull(BBrick toRemove) {
        game.state.lineFull -= toRemove.contributes();
    }

    /**
     * Full teardown of one brick. The `lineFull` correction comes first, then removal from the
     * array (compared with `equals`, since identity is false), then destruction of the physics
     * body and shadow. Finally the brick's own `remove()` is called.
     */
    public void remove(BBrick toRemove) {
        correctLineFull(toRemove);
        game.bricks.removeValue(toRemove, false);
        if (toRemove.body != null) {
            MaPhys.destroyBody(toRemove.body);
            // Clearing the reference leaves the brick pointing at no destroyed body, and stops
            // this block from running again for the same brick.
            toRemove.body = null;
        }
        if (toRemove.shadow != null) {
            toRemove.shadow.remove();
            toRemove.shadow = null;
        }
        toRemove.remove();
    }
    
    /**
     * Applies the mode in `task.type` to one brick. Modes not listed here, such as `MirrorV`,
     * `Scale` or the grid types, leave the brick unchanged, because they are used only around
     * loads.
     */
    public void turn(BBrick b) {
        switch (task.type) {
            case HalfWidth:
                b.setWidth(b.getWidth() / 2);
                // After halving, x moves by a quarter of the old width so the midpoint stays put.
                // Example: x 100, width 80 becomes x 120, width 40, keeping the midpoint at 140.
                // The shadow's width is halved as well.
                b.setX(b.getX() + b.getWidth() / 2);
                if (b.shadow != null) {
                    b.shadow.setWidth(b.shadow.getWidth() / 2);
                }

                break;
            case HalfHeight:
                b.setHeight(b.getHeight() / 2);
                // Same as `HalfWidth` on the vertical axis. Height 40 at y 200 becomes height 20
                // at y 210, keeping the midpoint at 220.
                b.setY(b.getY() + b.getHeight() / 2);
                if (b.shadow != null) {
                    b.shadow.setHeight(b.shadow.getHeight() / 2);
                }

                break;
            case Pixelate:
                // Makes the brick square using its shorter side, e.g. 60 by 20 becomes 20 by 20,
                // without moving its position. The shadow is resized to match.
                if (b.getWidth() < b.getHeight()) {
                    b.setHeight(b.getWidth());
                } else {
                    b.setWidth(b.getHeight());
                }
                
                if (b.shadow!=null)
                {
                    b.shadow.setSize(b.getWidth(), b.getHeight());
                }
                break;
            case TurnType:
                // `lineFull` loses the old contribution before the type changes and gains the new
                // one after, so the total moves by the difference. The texture region is then
                // looked up by the new type's name, and `init()` is called again.
                game.state.lineFull -= b.contributes();
                b.type = task.brickType;

                game.state.lineFull += b.contributes();
                b.region = game.getRegion(BBrick.getBrickTypeName(task.brickType));
                b.init();
                break;
            case Move:
                // Adds the task's x and y as offsets, e.g. 0 and 110 leave x unchanged and raise y
                // by 110.
                b.setX(b.getX() + task.x);
                b.setY(b.getY() + task.y);
                break;
            case RemoveRotated:
                if (b.getRotation() != 0) {
                    remove(b);
                }
                break;
            case RemoveSmall:
                // A brick is removed when it falls below either limit. Setting one limit to 0
                // disables that side, as level 21 does with y.
                if (b.getWidth() < task.x || b.getHeight() < task.y) {
                    remove(b);
                }
                break;
            case RemoveBig:
                if (b.getWidth() > task.x || b.getHeight() > task.y) {
                    remove(b);
                }
                break;
            case RemoveBelow:
                // Removes by position: y strictly under `task.y`. A brick exactly at the threshold
                // stays. The three modes below compare y or x against the task the same way.
                if (b.getY() < task.y) {
                    remove(b);
                }
                break;
            case RemoveAbove:
                if (b.getY() > task.y) {
                    remove(b);
                }
                break;
            case RemoveLeft:
                if (b.getX() < task.x) {
                    remove(b);
                }
                break;
            case RemoveRight:
                if (b.getX() > task.x) {
                    remove(b);
                }
                break;
        }
    }
    
}
