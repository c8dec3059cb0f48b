package ixbevik.brik;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface{
	 Group grGame;								// main game group
	 Group grShadow;							// shadows group
     BState state; 									// refrence to current state
     Array<BBrick> bricks;     							// keeping bricks up to date
     Array<BBrick> followers;     							// keeping followers up to date (paddle automatic controll)
     Array<MaPhysAnimated> animable;     					// items that can be animated with sprites
     Array<BGhost> ghosts;									// keeping ghosts up to date
     public int arenaStopper;											// while above zero, no finish is dropped
     int bonusMultiplier;									// bonus multiplication level (how much it's worth)
     long lastBonusFrame = 0;								// helper to remember frame of last bonus fall
     TextureAtlas atlas2;
     
     /**
      * Creates a brick, gives it per-name looks and shadow, then builds its body and registers it.
      * Only onclick's first character is kept as the drop.
      */
     public BBrick addBrick(float xxx, float yyy, float rr, float width, float height, String name, String strategy, int timeout, String onclick) {
		BBrick e = (BBrick) addElement(grGame, new BBrick(), name, (int)xxx, (int)yyy, false);
		e.setRotation(rr);
		e.setWidth(width);
		e.setHeight(height);
		e.setOriginCenter();
		e.getStrategy(strategy);


        if (onclick.trim().length()>0) {
             e.drop = onclick.charAt(0);
        }

        // A zero timeout leaves the brick's counter and delay as they are.
        if (timeout!=0) {
             e.counter = 0;
             e.delay = timeout;
        }

        e.type = BBrick.getBrickType(name);


		if (name.equals("flipper")) {
             e.strategySpeed = e.getRotation();
             followers.add(e);
             // A flipper turned by -180 is shifted right by 0.76 of its width (100 wide moves 76).
             // strategyDirection keeps the shifted x.
             if (e.strategySpeed==-180) {
            	 e.setX(e.getX() +  e.getWidth()*0.76f);
             }
             e.strategyDirection = e.getX();
             
		} else if (name.equals("swirl")) {
			e.addAction(Actions.forever(Actions.rotateBy(-360, 180)));


			// The loader runs with arenaCurrent set to -1 and the saved value put back afterwards.
			// Whatever it writes to maxGems is replaced with twice the value from before the load.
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

             if (name.equals("secondpaddle3")) e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)xxx+10, (int)yyy-10, false);
             else e.shadow = addElement(grShadow, new MaImage(), "brik-shadow", (int)xxx+10, (int)yyy-10, false);
             e.shadow.setRotation(rr);
             e.shadow.setWidth(width);
             e.shadow.setHeight(height);

		} else if (name.equals("star")) {
            e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359, 360))));

            e.shadow = addElement(grShadow, new MaImage(), "starback", (int)xxx, (int)yyy, false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();
            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(359, 360))));
            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.25f, 1.25f, 20), Actions.scaleTo(1.65f, 1.65f, 20))));

		} else if (name.startsWith("brik-bonus-")) {
              e.getColor().a = 1f;
              e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)xxx, (int)yyy, false);
              e.shadow.setRotation(rr);
              // Bonus shadows are square, with both sides at 0.3 of the brick width.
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
             e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)xxx, (int)yyy, false);
             e.shadow.setRotation(rr);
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
             
              e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)xxx, (int)yyy, false);
              e.shadow.setRotation(rr);
              e.shadow.setWidth(width);
              e.shadow.setHeight(height);
              e.shadow.setOriginCenter();
              e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20), Actions.scaleTo(1f, 1f, 20))));

		} else if (e.type==-200) {
			 e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)xxx, (int)yyy, false);
			 e.shadow.setRotation(rr);
			 e.shadow.setWidth(width);
			 e.shadow.setHeight(height);
			 e.shadow.setOriginCenter();
			 e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 20), Actions.scaleTo(1f, 1f, 20))));
		} else {
			if (e.isWithShadow()) {
                if (e.isTriangle()) e.shadow = addElement(grShadow, new MaImage(), "brik-shadow-t", (int)xxx+10, (int)yyy-10, false);
                else if (e.isRoundR()) e.shadow = addElement(grShadow, new MaImage(), "brik-shadow-r", (int)xxx+10, (int)yyy-10, false);
                else if (e.isRoundRR()) e.shadow = addElement(grShadow, new MaImage(), "brik-shadow-rr", (int)xxx+10, (int)yyy-10, false);
                else if (e.isRound()) e.shadow = addElement(grShadow, new MaImage(), "ball-shadow", (int)xxx+10, (int)yyy-10, false);
                else e.shadow = addElement(grShadow, new MaImage(), "brik-shadow", (int)xxx+10, (int)yyy-10, false);
                e.shadow.setRotation(rr);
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
		
		// lineFull counts breakable bricks except types -108 and -109. Types -101 and -110 add one
		// more, on top of their own count if they are breakable.
		if (e.type!=-108 && e.type!=-109 && e.isBreakable()) 
			state.lineFull++;
		
		if (e.type==-101) state.lineFull ++;
		else if (e.type==-110) state.lineFull ++;
		
		return e;
		
	}
	
	
	/**
	 * Every ghost starts at 100 left of the right edge, at height 1250. Linked segments are placed
	 * 30 apart to the right.
	 */
	public void addGhost(int type, int delay, int strategy, int algorithm, int length) {
		
		BGhost ghost;
		// Types 4 and 6 differ only in that 4 always uses strategy 3.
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
                  // Reversing leaves the light segment first and the mine last.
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
					// Swaps drawing order so each new segment sits where the head was.
					grGame.swapActor(gh, i);
					
					gh.link(i);
					embodied.add(i);
				}
				gh.linked.reverse();
			}
			
		} else {
			// Only plain ghosts are sprite-animated through animable.
			ghost = (BGhost) addElement(grGame, new BGhost(), "ghost"+type, MaApp.width-100f, 1250f, false);
			ghost.create(atlas2, frame, type, delay, strategy);
			embodied.add(ghost);	
			animable.add(ghost);
		}
		ghost.readyToTeleport = true;
		ghosts.add(ghost);
		
	}
	
	
	/**
	 * Gem values map to sizes: 5 or more gives 3, 3 to 4 gives 2, 2 gives 1, and any other nonzero
	 * value gives 0. Zero drops nothing.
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
	 * The multiplier is the number of active -121 bricks, shown only when at least two exist.
	 * Without the info element it stays 1.
	 */
	public void countBonuses() {
		bonusMultiplier = 1;

		if (specialElements.containsKey("_bonusinfo")) {
			MaInText i = (MaInText) specialElements.get("_bonusinfo");
			
			int count = 0;
			for (BBrick b : bricks) {
				if (b.type==-121) count++;
				else {
					int type = b.type;
				}
				
			}
			
			if (count<=1) {
                i.label.setText("");
                bonusMultiplier = 1;
                return;
            }
			
			i.label.setText("BONUS x"+count+"!");
			bonusMultiplier = count;
			// Runs any earlier bounce to its end first, so the new bounce starts from the resting
			// position read below.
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
		// Only hits from no ball, or from a ball not stuck to a paddle, change the brick.
		if (ball==null || ball.stickedPaddle==null) {
             brick.life--;
			
			// A brick whose green channel is zero loses 5 extra life per hit.
			if (brick.getColor().g==0f) {
                 brick.life-=5;
            }
			
			// A -120 brick pushed below zero life turns into an active -121 with life 1. Hitting
			// an active one turns it back, so bonuses toggle.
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
                    // At most 3 stars per level, and only when arena levels exist. The chance is 1
                    // percent, but every such brick drops a star in the last arena. Bricks with
                    // counter at or below -1000 never drop anything here.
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
				
				// Every broken brick adds 0.1 to the ball's boost. From 0.5 on, the rounded boost
				// is scored, so 0.6 gives 1 point and 1.5 gives 2.
				if (ball!=null) {
                     ball.pointBoost += 0.1f;

					if (ball.pointBoost>=0.5f) {
						updateScore((int)(ball.pointBoost+0.5f), 0, false);
					}
				}
			} else {
                // Type -13 goes invisible with a 360 delay instead of cracking.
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
	 * The image name uses the count before increment. Successive calls show cracks0, cracks1,
	 * cracks2, then cracks3 from then on.
	 */
	public void addCracks(BBrick brick) {
		MaImage e = (MaImage) addElement(grGame,  new  MaImage(), "cracks"+brick.cracks, (int)brick.getX(), (int)brick.getY(), false);
		e.setWidth(brick.getWidth());
		e.setHeight(brick.getHeight());
		e.setRotation(brick.getRotation());
		e.setOriginCenter();
		brick.cracks++;
		
		if (brick.cracks>3) brick.cracks = 3;
		
		brick.additions.add(e);
	}
	
	
	
	/**
	 * A star is worth 500 points and needs a shadow, which addBrick always gives stars.
	 */
	public void removeStar(BBrick brick) {
		updateScore(500, 1, false);
		brick.clearActions();
		embodied.removeValue(brick, false);
        brick.addAction(Actions.fadeOut(50));
        brick.addAction(Actions.moveBy(0, 00, 50));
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



        // Normal play caps stars at 3. Extreme mode allows a fourth.
        if (state.stars!=3 || state.extremeMode) {
            if (state.stars != 4) state.stars++;
        }
		
		
	}
	

	
	
	public void tryDroppingFinish(MaImage brick, boolean wall) {
		// A finish drops only when no stopper is active, some line exists, finishing has not
		// started, and, for wall hits, only once the minimum has reached 100.
		if ((arenaStopper<=0 && state.lineCurrent!=0 && (!wall || state.minimum==100) && state.startedFinishing==-1)) {
            // Both operands come from the state; the result is rounded to the nearest whole
            // percent before comparing it with the minimum.
            int percentage = (int) ((100f * (state.lineCurrent / state.lineFull)) + 0.5f);

			if (percentage>=state.minimum
			|| (state.minimum==100	&& state.lineCurrent >= state.lineFull)) {
				addToDo("dropFinish", brick);
                // Each drop raises the next threshold by 10, capped at 100. For example, after a
                // drop at 70 the next finish needs 80 percent.
                state.minimum += 10;
				if (state.minimum>100) state.minimum = 100;
			}
		}
	}

	 
	/**
	 * The bar reaches full width 800 at originalMinimum percent of lineFull. For example, 60
	 * percent of 50 is 30, so 15 done gives width 400.
	 */
	public void updateLine() { 
		MaInImage i = ((MaInImage)specialElements.get("_line"));
		if (i!=null) {
			int forMinimum = (int)(state.originalMinimum*(state.lineFull)/100f);
			float lc = state.lineCurrent;
			if (lc > forMinimum) lc = forMinimum;
            i.setWidth(800f * (lc / (float) forMinimum));
            i.region.setRegionWidth((int) (i.value * (lc / (float) forMinimum)));
		}
	}

	  
}
