package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.simple.MsiToDo;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface{
	
	/**
	 * Static, so queued work is shared by every screen instance. The game, not this class, carries
	 * it out later.
	 */
	public static MsiToDo todo=new MsiToDo();

	
	// pools
    static Pool<MaImage> pool=new Pool<MaImage>(16,300){
		@Override
		protected MaImage newObject() {
			return new MaImage();
		}		
	};
	
	
	static Pool<BBonus> poolBonus=new Pool<BBonus>(16,100){
		@Override
		protected BBonus newObject() {
			return new BBonus();
		}		
	};
	
	
	
    // GROUPS
	Group grGame; // for everything
	Group grShadow;
	
	// BASIC
	BState state;
	
	
	// WALL OBJECTS
	Array<BWall> wallObjects; // walls to destruction
	Array<MaImage> wallKeys; // walls to destruction
	
	
	// OTHER
	Array<BBall> balls; // table of balls on screen
	Array<BBonus> bonuses; // bonuses on screen


	
	// LEVEL ELEMENTS
	String paddleLaser; // sprite name used for laser effects
	
	MaPhysImage[] whiteLine; // white line to indicate player
	
	
	
	int bonusMultiplier;
	
	StringBuilder sBuilder;
	
	


	/**
	 * Copies geometry from clone into img2. Position, colour and region are not copied.
	 */
	public void cloneImage(MaImage img2, MaImage clone){
		img2.setWidth(clone.getWidth());
		img2.setHeight(clone.getHeight());
		img2.setScaleX(clone.getScaleX());
		img2.setScaleY(clone.getScaleY());

		img2.fx=clone.fx;
		img2.fy=clone.fy;
		img2.setOriginX(clone.getOriginX());
		img2.setOriginY(clone.getOriginY());
		img2.setRotation(clone.getRotation());
	}

	public void fadeWhiteLines(){
		// Exactly two white line slots are handled, and empty slots are skipped.
		for(int i=0; i<2; i++){
			if(whiteLine[i]!=null){
				
				// The alpha flicker and the horizontal scale run in parallel for 40. The scale
				// ends at 0 width.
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
	
	public void removeWhiteLines(){
		for(int i=0; i<2; i++){
		if(whiteLine[i]!=null){
			// The physics body is destroyed before the actor is removed. The slot is then nulled
			// so repeat calls skip it.
			if(whiteLine[i].body!=null){
				MaPhys.destroyBody(whiteLine[i].body);
				whiteLine[i].body=null;
			}
			whiteLine[i].remove();
			whiteLine[i]=null;
		}
		}
	}
	
	public void animateShine(BBrick b, int s, int delay){
		// Bricks with no body or an inactive body get no shine.
		if(b.body!=null && b.body.isActive()){
		// For these two types, the body is off for the whole scale pulse and is switched back on
		// only after it ends.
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
		
		
					// cloneImage copies size, scale, origin and rotation, so the flash overlays a
					// scaled or rotated brick exactly.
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
			
			// Round bricks below 10 life shrink to 0.9. Gold bricks below 5000 life do the same
			// further down.
			if(b.life<10){b.setScaleX(0.9f); b.setScaleY(0.9f);}
			
			} else if(b.isBubble()){
				
				// mixed bubbles turn into one of their two colours
				if(b.type==-106){
					if(Math.random()>0.5){
						b.type=-102;
					}else{
						b.type=-103;						
					}
					// The region is reloaded so the sprite matches the newly chosen type.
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
	
	
	public void animateBounce(BBall b, int s, int delay, int amount){
		// Subtype -1 leaves no trail.
		if(b.subtype==-1) return;
		
		for(int i=0; i<amount; i++){
			// s grows on every pass. With s=20 and amount=4, the durations are 20, 22, 26 and 32.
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

	boolean slowdevice;
	
	public void animateLight(BBrick b, int s, int delay,float scale){
		if(!slowdevice){
		// Premium lights go in grGame and the others in grShadow. Slow devices get none.
		MaImage img2=(MaApp.premium)?
			  this.addElement(grGame,this.getPoolImage(),"light2",0,0, false) :
			  this.addElement(grShadow,this.getPoolImage(),"light2",0,0, false);
		
		img2.setWidth(b.getWidth());
		img2.setHeight(b.getWidth());
		img2.setOriginCenter();
		
		// The square light is sized by the brick's width and centred on it. For a 60x30 brick at
		// (0,0), the light is 60x60 at x=0, y=-15.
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

	
	public void showWall(float a, MaImage img, String name){
		// Neighbour calls pass a null name, so the spread goes only one level deep and never
		// recurses further.
		if(img!=null && name!=null){ // if not then it's recursion
			float currentAlpha=img.getColor().a;
			
			// if already
			if(wallKeys.contains(img,false)){
				// wallKeys and wallObjects are parallel: the index of an image in wallKeys selects
				// its BWall. The wall's stored alpha is restored instead of the image's current
				// alpha.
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
				// Each lookup reads sBuilder as filled by the buildStringWithInt call just above,
				// so each build must come right before its own check. Neighbours at value ±1 flash
				// at 0.75 of a, and those at ±2 at 0.5. For example, a=1 gives 0.75 and 0.5.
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
		// Matches the pair in either order.
		return (d1.type==t1 && d2.type==t2) || (d1.type==t2 && d2.type==t1);
	}
	
	public void animateRemovalOfBonus(BBonus b){
	      b.used=true;
          for(int i=0; i<6;i++){
       	   if(b.trails[i]!=null){
       		   b.trails[i].addAction(Actions.sequence(Actions.alpha(0,30),Actions.alpha(0,100),BActions.returnToPool(b.trails[i],pool),Actions.removeActor()));
       		   b.trails[i].addAction(Actions.moveBy(MaHelper.rand(-30, 30), MaHelper.rand(-30, 30), 30));
                 }
             }
              
          // This drops the fall-and-return sequence from addBonus, so that sequence cannot also
          // return the bonus to poolBonus.
          b.clearActions();
          b.addAction(Actions.sequence(MaActions.removeBody(b),Actions.alpha(0,20),Actions.alpha(0,100),BActions.returnToPool(b, poolBonus),Actions.removeActor()));
          b.addAction(Actions.sequence(Actions.scaleTo(0, 0, 30)));
          b.addAction(Actions.sequence(Actions.moveBy(0, -20, 20)));          
          
		
	}
	
	public void removeBonus(BBonus b){
		// animateRemovalOfBonus sets used, so a second removal of the same bonus does nothing.
		if(b.used==true) return;
		bonuses.removeValue(b,false);
              animateRemovalOfBonus(b);              
 
              
              // Every pickup scores 10, and gems add their value times 100 on top. A type 3 gem
              // therefore scores 500.
              updateScore(10,0,false);
              if(b.letter>='0' && b.letter<='4'){ // gem
            	  MaApp.playSound("info3.ogg",0.4f);
            	  updateScore(getGemValue(b.type)*100,getGemValue(b.type),false);
              }else
            	  
            if(b.letter=='b'){ // multiball
            	   // Two balls are requested, both using the first ball as template. Nothing is
            	   // added if no ball is on screen.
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
                // Lives are capped at 6.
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
	
	public void addBonus(MaImage b){
		if(b instanceof BBrick){
			BBrick b2=(BBrick)b;
			// A space in drop means no fixed bonus, and a random one is picked instead.
			if(b2.drop!=' '){
				addBonus(b,b2.drop);
				return;
			}
		}
		
		addBonus(b, state.getRandomBonus());
	}
	
	public void addStar(MaImage b){
		// The star falls 1000 over 200 and is counted in starsDropped.
		BBrick sx=addBrick(b.getX(),b.getY(),0,51,51,"star","",1600,"");	
		state.starsDropped++;
		sx.addAction(Actions.moveBy(0, -1000, 200));
		
		
	}
	
	
	
	public void addBonus(MaImage b, char letter){
          BBonus tmp=(BBonus)addElement(grGame,this.getPoolBonus(),"falling-"+letter,(int)b.getX(),(int)b.getY(),false);
          tmp.letter=letter;
          tmp.setWidth(66.5f);tmp.setHeight(49.75874f);tmp.setOriginX(tmp.getWidth()/2);tmp.setOriginY(tmp.getHeight()/2);
          

           
           for(int i=0; i<6;i++){
        	   // Six trail lights fade after a delay of 1000 and go back to pool.
        	   tmp.trails[i]=addElement(grShadow,this.getSafePoolImage(),"light",tmp.getX(),tmp.getY(),false);
                  tmp.trails[i].addAction(Actions.sequence(Actions.delay(1000),Actions.alpha(0,100),BActions.returnToPool(tmp.trails[i],pool),Actions.removeActor()));
          }

          // The bonus falls 2000 over 1000, has its body turned off, fades, returns to poolBonus
          // and is removed.
          tmp.addAction(Actions.sequence(Actions.moveBy(0,-2*1000,1000),MaActions.setBodyActive(false,tmp),Actions.alpha(0,100),BActions.returnToPool(tmp,poolBonus),Actions.removeActor()));
          tmp.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1,0.5f,30),Actions.scaleTo(1,1,30),Actions.scaleTo(1,0.5f,30),Actions.scaleTo(1,1,30))));
          tmp.rebuildBody(1);
          tmp.body.setFixedRotation(true);
            tmp.update(true, frame);
           bonuses.add(tmp);
           embodied.add(tmp);
	}
	
	
	
	/**
	 * Type 1 is worth 2, type 2 is worth 3, type 3 is worth 5, and every other type is worth 1.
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
	
	public void dropGem(int type, BBrick b){		
		// Gems stop only once maxGems times bonusMultiplier is negative, and the budget is charged
		// after this check. With maxGems 2 and a type 3 gem (value 5), the gem still drops and
		// leaves -3, which blocks later drops. A zero multiplier never blocks.
		if(state.maxGems*bonusMultiplier<0) return;
		
		 int val=getGemValue(type);
       
		 state.maxGems-=val;     		
		 
		           
		          BBonus tmp=(BBonus)addElement(grGame,this.getPoolBonus(),"saffire"+type,(int)b.getX(),(int)b.getY(),false);
		          tmp.type=type;
		          // The letter is the first digit of the type, so types 0 to 4 give '0' to '4',
		          // which removeBonus treats as a gem.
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
	

}
