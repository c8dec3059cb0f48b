package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.tools.MaLevelMap;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	// *** GROUPS ***
	
	Group grFirst;
	Group grGame;
	Group grShadow;
	
	// *** OTHERS ***
	
	BState state;	

	IntArray wallItemsLeft;
	IntArray wallItemsRight;
	IntArray wallItemsTop;
	IntArray wallItemsBottom;
	IntArray wallItemsBarrier;
	Array<BWall> wallObjects;
	Array<MaImage> wallKeys;
	
	static Pool<MaImage> pool = new Pool<MaImage>(16,300) {
		protected MaImage newObject() {
			return new MaImage();
		}
	};
	
	Array<BBrick> bricks;
	MaLevelMap map;
	int bonusMultiplier;
	
	StringBuilder sBuilder;
	
	public void removeBrick(final BBrick brick, boolean fullremove)
	{
		// A counter of -10000 marks a brick already handled, so repeated calls for the same brick
		// do nothing.
		if(brick.counter!=-10000)
		{
			
			// A -16 brick is not removed by a normal hit. It turns into a random type from -1 to
			// -6, and strategy -1 makes any later normal hit return early. The block further down
			// is skipped for it unless fullremove is set.
			if(brick.type == -16 && !fullremove)
			{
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
						MaActions.removeBody((MaPhysImage) brick),
						Actions.removeActor()
				));
				
				addToDo("lowerall", brick);
				
				// The type is changed after queueing "lowerall", so the checks later in this call
				// see -150 and not -18.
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
						MaActions.removeBody((MaPhysImage) brick),
						Actions.removeActor()
				));
				// Explode mines around
				brick.counter = -10000;
				// Chain reaction: other breakable bricks within 100 are removed recursively, but
				// another -17 only within 60; -18, -100 and already-removed bricks (counter at or
				// below -1000) are skipped. The counter set just above keeps the recursion from
				// re-entering this brick.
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
				// Centres the 100x100 explosion on the brick. For a brick at x=200 with width 40:
				// 200+20-50 = 170.
				int x = (int) (brick.getX() + brick.getWidth()/2 - wi/2);
				int y = (int) (brick.getY() + brick.getHeight()/2 - wi/2);
				MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion", x, y,false);
				laser.setWidth(wi);
				laser.setHeight(wi);
				laser.setOriginCenter();
				laser.getColor().a = 0f;
				laser.addAction(Actions.sequence(
						Actions.scaleTo(1.2f, 1f, 5),
						Actions.scaleTo(1f, 1f, 5),
						Actions.scaleTo(1.2f, 1f, 5),
						Actions.scaleTo(1f, 1f, 5),
						Actions.scaleTo(1.2f, 1f, 5)));
				laser.addAction(Actions.sequence(
						Actions.alpha(1f, 5),
						Actions.alpha(0.9f, 5),
						Actions.alpha(1f, 5),
						Actions.alpha(0.9f, 5),
						Actions.alpha(1f, 5),
						Actions.alpha(0.f, 10),
						Actions.alpha(0f, 100),
						BActions.returnToPool(laser,pool),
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
						MaActions.removeBody((MaPhysImage) brick),
						Actions.removeActor()
				));
				
			
			}
			
			animateLight(brick,20, 0, 7);
			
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
				
				
				// Score and line progress count only for breakable bricks that still have a body.
				// -101 and -110 count twice, and -108 and -109 do not count.
				if(brick.isBreakable() && brick.body != null)
				{
					updateScore(brick.getPointsValue()*10,0,false);
					
					if(brick.type != -108 && brick.type != -109)
					{
						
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
					if(brick.type == -175)
					{
						// Bonus -175 resets the multiplier to 1 before adding its points.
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
	
	public void shakeWall(boolean fade, boolean shake, float x, float y, float alpha, MaImage element, String name)
	{
		// wallKeys and wallObjects are parallel by index, and the wallItems arrays hold indexes
		// into wallKeys.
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
					
					// Neighbours one step away get half the effect and two steps away a quarter.
					// With x=1 that gives animX 8, 4 and 2. A null name stops further spreading,
					// and out-of-range neighbours come back as null and are ignored.
					shakeWall(fade, shake, x/2,y/2,alpha/2, getWallImage(ar,ind+1),null);
					shakeWall(fade, shake, x/2,y/2,alpha/2, getWallImage(ar,ind-1),null);
					shakeWall(fade, shake, x/4,y/4,alpha/4, getWallImage(ar,ind+2),null);
					shakeWall(fade, shake, x/4,y/4,alpha/4, getWallImage(ar,ind-2),null);
				}
			}
			
		} 
	}
	
	public void buildStringWithInt(String name, int value)
	{		
		// The single builder is cleared and reused instead of allocating a new string for each
		// value.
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
	
	@Override
	public void actionUpdatePhys() {
		if(grGame!= null)
			for(int i=0;i<embodied.size;i++)
			{
				MaPhysImage o = embodied.get(i);
				if(o.body!=null)
				{
					// Old positions are matched to embodied by index and grown on demand. The
					// far-off sentinel makes the first comparison differ, so each body gets one
					// update before updates happen only on movement.
					while(embodiedOldBodyPos.size<=i)
					{
						embodiedOldBodyPos.add(new Vector2(-100000,-100000));
					}
					
					Vector2 oldPos = embodiedOldBodyPos.get(i);
					if(oldPos.x != o.body.getPosition().x || oldPos.y != o.body.getPosition().y)
					{
						o.physUpdate(MaPhys.multiplier);
						embodiedOldBodyPos.get(i).x = o.body.getPosition().x;
						embodiedOldBodyPos.get(i).y = o.body.getPosition().y;
					}
				}
			}
	}
	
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
			p.putInteger("bricksSize",bricks.size);			
			// Only bricks with a body are written, with compacted indexes j. bricksSize can be
			// larger than the number written, and the loader skips entries whose x and y both read
			// as 0.
			int j=0;
			for(int i=0;i<bricks.size;i++)			
			{
				if(bricks.get(i).body!=null)
				{
					// Acting twice with a large delta runs pending animations forward before each
					// brick is written.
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
			// A finishing game is not restored. It reopens on level selection.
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
	
	@Override
	public void loadState() { 
		Preferences p = Gdx.app.getPreferences( MaApp.prefix+"state");
		round = "mainscreen";
		
		// Saves older than 24 hours are ignored. The default of 25 hours ago makes a missing
		// timestamp fail this check.
		if(p.getLong("time",MaApp.getUnixtime()-3600*25)>=MaApp.getUnixtime()-3600*24)
		{
			playMusic();
			round = p.getString("round",round);
			state.galaxy = p.getInteger("galaxy",state.galaxy);
			state.mode = p.getInteger("mode",state.mode);
			
			// just in case we were interrupted while saving state		
			if(!p.getBoolean("loadingState", false))
			{
				// The flag is set and flushed before restoring. If restoring is interrupted, the
				// next launch skips it instead of retrying. It is cleared at the end, even after a
				// caught exception.
				p.putBoolean("loadingState", true); // do not load any state in a middle of one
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
										return;
									}
									else
									{
										state.load(p);
										drawLevel();
										
										clearLevel();
									
										int bs = p.getInteger("bricksSize",0);									
										// The state is read again after drawLevel and clearLevel,
										// and once more after the bricks are rebuilt, so the final
										// values come from the save.
										state.load(p);
																			
										for(int i=0;i<bs;i++)
										{
											String prefix="b"+i;
											if( p.getFloat(prefix+"x",0)!=0 ||  p.getFloat(prefix+"y",0)!=0 )
											{
												float wi = p.getFloat(prefix+"width",20),he=p.getFloat(prefix+"height",20);
												// A negative size is how a flipped brick is
												// recreated.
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
										
										// A restored game always resumes paused.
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
	
	public void updateCracks(BBrick brick)
	{
		int cracks = brick.numberOfCracks();
		
		// Only missing cracks are added. A brick never loses cracks here.
		if(cracks> brick.cracks)
		{
			for(int i=0;i<(cracks-brick.cracks);i++)
				addCracks(brick);
		} else
			return;
	}
	
	
}
