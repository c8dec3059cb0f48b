package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MsiLog;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface  {
	/**
	 * Starts with room for 16 images and keeps at most 300 free ones.
	 */
	static Pool<MaImage> pool = new Pool<MaImage>(16,300) {
		@Override
		protected MaImage newObject () {
			return new MaImage();
		}			
	};

	BArm arms;
	
	Group grGame, grShadow;
	Array<BBrick> bricks;
	
	float resolution;
	String paddleLaser;
	BApp ap;
	TextureAtlas atlas;
	TextureAtlas atlas2;
		
	public int getEpisodeStatus(String title) {
	Preferences p = Gdx.app.getPreferences(getProgressCode());
	int e = (int) p.getInteger(title, -2);
	// These first episodes read as -1 (open) when never saved. All other titles default to -2.
	if (title.equals("episode1") && e==-2) e=-1;
	if (title.equals("cepisode1") && e==-2) e=-1;
	if (title.equals("episode1x") && e==-2) e=-1;
	return e;
	}
	
	public int setEpisodeStatus(String title, int value) {
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		int e = (int) p.getInteger(title, -2);
		if ((title.equals("episode1") && e==-2)) e=-1;
		if ((title.equals("cepisode1") && e==-2)) e=-1;
		if ((title.equals("episode1") && e==-2)) e=-1;
		return e;	
	}
	
	public int loadLevelStatus( int number, char type ) {
	Preferences p = Gdx.app.getPreferences(getProgressCode());
	// A stored value of -2 means locked. Levels never saved default to -2, except the first seven
	// 'l' and 'x' levels and the first five 'c' levels, which read as -1 so they start playable.
	int e = (int) p.getInteger("" + type + number, -2);
	if (number<=7 && type=='l' && e==-2) e=-1;
	if (number<=5 && type=='c' && e==-2) e=-1;
	if (number<=7 && type=='x' && e==-2) e=-1;
	return e;	
	}

	public int loadLevelHighscore ( int number, char type ) {
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		int e = (int) p.getInteger("" + type + number + "hs", 0);
		return e;
	}
	
	public void saveLevelHighscore ( int number, char type, int value ) {
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		// Writes only a strictly higher score, so ties and lower scores never touch the stored
		// value.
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
	
	public void setLevelButton( Preferences p, Group gr, Actor a, int number, char type ) {
		int e = loadLevelStatus(number,type);
		// Any status of -1 or above shows the number and enables the button. -2 leaves it
		// disabled.
		if (e>=-1) {
			String text =""+number;
			if (type=='b') text = "B"+number;
			if (type=='a') text = "A"+number;
			if (type=='s') text = "S"+number;
			float w = 0.7f;
			if (type=='b' && number<20) w=0.6f;
			else if (type=='b') w = 0.5f;
			if (number>99) w= 0.5f;
			// The label is three button widths wide and shifted left by one width, so it stays
			// centred over the button. Longer labels use a smaller font scale.
			MaText te = addText(gr, new MaText(text, new Color(1,1,1,1), font), (int) a.getX()-a.getWidth()*1.0f, (int) (a.getY()), a.getWidth()*3.0f, a.getHeight(), w, w, 1,  false);		
			te.label.setBounds(0, 0, a.getWidth()*3.0f, a.getHeight()/1f);
			te.label.setWrap(true);
			te.label.setAlignment(1, 1); // centered
			te.label.setColor(0, 0, 0, 1);
			enableLevelButton(a, e);
		} else {
			disableLevelButton(a);
		}
	}
	
	
	public MaText drawTitle(String s, Group g) {
		float w = 800;
		
		MaText t = addText(g, new MaText(ap.gl(s), font), 0, 0, w, 100f, 1f, 1f, 1, false);
		t.label.setColor(0.9f,0.95f,1f,1);
		
		// Lowers the title by the ad height the app reports, so the title stays clear of the ad.
		ap.order("ads:height");
		float h = ap.getIAnswer();
		
		t.setY(1265f - t.getHeight()-h);
		t.addAction( Actions.sequence( Actions.alpha(0), Actions.alpha(1,20)) );
		t.addAction( Actions.sequence( Actions.scaleTo(0,0), Actions.scaleTo(1,1,50, Interpolation.bounceOut)  ));
		return t;
	}
	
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
				// Advancing each particle by a random time puts the particles out of phase, so
				// they do not all pulse together from the centre.
				e.act(MaApp.rand(1, speed-1));
			}
	}
	
		@Override
		public TextureAtlas.AtlasRegion getRegion( String name ) {
			TextureAtlas.AtlasRegion r; 
			// At half resolution a "-small" variant in atlas2 is preferred. Otherwise the lookup
			// goes atlas2, then atlas, and any missing name ends up with the "reload" region.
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
		float width = 400f;
		if (size==-1) width = 300f;
		if (size==1) width = 500f;
		if (size==2) width = 600f;
		if (size==3) width = 700f;
		if (size==4) width = 800f;
		
		width *= 0.4f;
		return ((width + pos)/width)*180f - 90f;
	}
	
	public Vector2 calculateBallVelocity( Vector2 initialVelocity, float bouncePosition, int size) {
		Vector2 v = new Vector2(initialVelocity);
		v.setAngle(calculateAngle(bouncePosition, size));
		return v;
	}
	
	public void addArms( ) {
		MaApp.playSound("guncock.ogg", 1f);
		arms = new BArm();
		arms.randomize(this);
	}	
	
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
			 // The beam is 1480 tall and tests each brick's x span against the beam's left and
			 // right edges. Only bricks below y 1280 are hit, and gold or non-breakable bricks are
			 // skipped.
			 for( BBrick b : bricks ) if (b.body!=null) {
				 if (	
					((laser.getX()>b.getX() && laser.getX()<b.getX()+b.getWidth()) || (laser.getX()+laser.getWidth()<b.getX()+b.getWidth() && laser.getX()+laser.getWidth()>b.getX()))
						&& !b.isGold()
						&& b.getY()<1280f
						&& b.isBreakable()) {
						// Each hit costs 2 life. Only a brick whose life drops below zero is
						// removed, and type -200 is never removed here.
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
		
	public void explodeGhost ( BGhost ghost ) {
		float wi = 120;				
		MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion", (int) (ghost.getX()+ghost.getWidth()/2f-wi/2f), (int) (ghost.getY()+ghost.getHeight()/2f-wi/2f), false);		
		laser.setWidth(wi);
		laser.setHeight(wi);
		laser.setOriginCenter();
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
 				Actions.alpha(0.0f, 10), Actions.alpha(0, 100), BActions.returnToPool(laser, pool),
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
		MaImage laser2 = addElement(grGame, getSafePoolImage(), "explosion", (int) (ghost.getX()+ghost.getWidth()/2f-wi/2f), (int) (ghost.getY()+ghost.getHeight()/2f-wi/2f), false);
		laser2.setWidth(wi);
		laser2.setHeight(wi);
		laser2.getColor().a = 0f;
		laser2.setOriginCenter();
		
		laser2.addAction( 	Actions.sequence(
                Actions.scaleTo(1.2f, 1.0f, 5),
				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5),
 				Actions.scaleTo(1.0f, 1.0f, 5),
 				Actions.scaleTo(1.2f, 1.0f, 5)));
		laser2.addAction( 	Actions.sequence(
                Actions.alpha(1.0f, 5),
				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.9f, 5),
 				Actions.alpha(1.0f, 5),
 				Actions.alpha(0.0f, 10),
				Actions.alpha(0, 100), BActions.returnToPool(laser2, pool),
 				Actions.removeActor())
		);

		
	    // Bricks with counter at or below -1000 are ignored.
	    for( BBrick b : bricks ) if (b!=null) if (b.body!=null && b.counter>-1000) {		
			// Bricks within 100 horizontally and 350 vertically of the blast centre are removed,
			// except type -200 and unbreakable ones.
			if (b.dstcx(laser)<100 && b.dstcy(laser)<350 && b.type!=-200 && !b.isUnbreakable()) {
				removeBrick(b, true);
			}
			else if (	b.dstc(laser)<300
			 && b.getActions().size==0) {
			 b.addAction( Actions.sequence(Actions.moveTo(b.getX()+MaHelper.rand(-12,12), b.getY()+MaHelper.rand(-12,12) , 15), Actions.moveTo(b.getX(), b.getY() , 15, Interpolation.bounceOut) ));
			}		  
		 }				
	}				
		
}
