/*
 * Turns a parsed level drawing into game content by overriding MaSVGClean hooks. newImage creates
 * a brick through game.addBrick for each image with a brick-like name. newText writes
 * colon-separated setting strings into game.state, and rectangles and paths are ignored. A lives
 * or dangerzone text sets setLives, and while it is set onFinish keeps that value instead of
 * applying the default lives.
 */
package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.MaHelper;
import ixbevik.svg.MaSVGClean;

public class BLevelLoader extends MaSVGClean{
	boolean setLives=false;
	BNewGame game;
	public BLevelLoader(BNewGame g){
		super();
		game=g;
	}
	@Override public void onFinish(){
		super.onFinish();
		// Default: 3 lives in episode 'l' below level 7, otherwise 2; e.g. episode 'l' level 7
		// gets 2.
		if (!setLives){
			if (game.state.episode=='l' && game.state.level < 7){
				game.state.lives=3;
			}
			else {
				game.state.lives=2;
			}
		}
	}
	@Override
	public void newImage(float x, float y, float w, float h, float r, HashMap<String, String> attrs) {
		// Add image:
		String name=getAttribute(attrs,"name","");
		
		if (name.startsWith("brik-") || name.equals("star") || name.startsWith("rocker") || name.equals("flipper") || name.startsWith("secondpaddle")  || name.equals("swirl")){
			// Stars are skipped whenever arena levels are set.
			if (name.equals("star") && game.state.arenaLevels != null) return;

			// e.g. x=100 becomes 104, or 10104 when arenaCurrent is -1.
			x+=4;
			
			if (game.state.arenaCurrent==-1){x+=10000;}
			
			String onload=getAttribute(attrs, "onload", "");
			if (!onload.equals("")){
				// Scripts are dropped for elements with y above 1280.
				if (y > 1280) onload="";
			}

			BBrick c=game.addBrick(x,y,r,w,h,name,onload
				,MaHelper.getInt(getAttribute(attrs, "onfocusout", "0")),
				getAttribute(attrs,"onclick",""));
			String title=getAttribute(attrs,"title","");
			if (title.equals("")){
				title=getNameByGroup(attrs);
			}

			if (title.startsWith("_")){
				// Titles starting with an underscore register the brick in game.specialElements
				// under that title.
				game.specialElements.put(title, c);
			}

			if (title.startsWith("testing")){
				Gdx.app.log("test",title+":"+x+":"+y);
			}
		}
		

	}
	@Override	
	public void newText(float x, float y, float w, float h, float r, Color col, HashMap<String, String> attrs) {
		// Setting texts are skipped when arenaCurrent is -1. Every key except nolimit needs a
		// value after a colon, because t[1] is read directly.
		if (game.state.arenaCurrent!=-1){
			String text=getAttribute(attrs,"text","");
		
			if (text.startsWith("solve")){
				// e.g. "solve:120" sets both minimum and originalMinimum to 120.
				String t[]=text.split("\\:");
				game.state.minimum=MaHelper.getInt(t[1]);
				game.state.originalMinimum=game.state.minimum;

			}
			else 
			if (text.startsWith("bonuses")){
				String t[]=text.split("\\:");
				game.state.bonusProbability=getFloat(t[1]);

			}
			else
			if (text.startsWith("arena")){
				// Fields after the first become the list, e.g. "arena:a:b" gives {"a","b"}, and a
				// bare "arena" gives an empty array.
				String t[]=text.split("\\:");
				String out[]=new String[t.length-1];
				for (int ii=0;ii<t.length;ii++){if (ii != 0){out[ii-1]=t[ii];}}		
				game.state.arenaLevels=out;
				Gdx.app.log("test","ARENA"+text);

			}

			else
			if (text.equals("nolimit")){
				game.state.noLimit=true;
			}


			else
			if (text.startsWith("limit") && !text.startsWith("limit2")){
				// limit2 also starts with limit, so the test above excludes it and leaves it for
				// the next branch.
				String t[]=text.split("\\:");
				game.state.limitBonuses=t[1];
				// e.g. "limit:rx" stores "rxR"; mode 0 then discards the list.
				if (game.state.limitBonuses.contains("r")) game.state.limitBonuses=game.state.limitBonuses+"R"; 
				if (game.state.mode==0){game.state.limitBonuses="";}
				
			}
			else
			if (text.startsWith("limit2")){
				String t[]=text.split("\\:");
				game.state.limitBonuses2=t[1];
				if (game.state.mode==0){game.state.limitBonuses2="";}

			}
			
			
			else
			if (text.startsWith("lives")){
				setLives=true;
				String t[]=text.split("\\:");
				game.state.lives=getInt(t[1]);
			}
			else
			if (text.startsWith("dangerzone")){
				setLives=true;
				String t[]=text.split("\\:");
				game.state.dangerzone=getInt(t[1]);
			}
			
			else if 
			
			(text.startsWith("ghost")){
					// Ghosts are not added in later arena levels
					if (game.state.arenaCurrent > 0) return;
				
					// Values sit at odd indexes. t[3] is the ghost count, and t[1], t[5] and t[7]
					// are passed on. t[9] and t[11] are used only with 12 or more fields;
					// otherwise both are 0.
					String t[]=text.split("\\:");
					
					// t[7] is always read, so ghost texts need at least 8 fields; each loop pass
					// adds one identical ghost.
					if (t.length < 12){
						
						for (int i=0;i<MaHelper.getInt(t[3]);i++){
							game.addGhost(MaHelper.getInt(t[1]), MaHelper.getInt(t[5]), MaHelper.getInt(t[7]),0,0);
						}
					} else {
						for (int i=0;i<MaHelper.getInt(t[3]);i++){
							game.addGhost(MaHelper.getInt(t[1]), MaHelper.getInt(t[5]), MaHelper.getInt(t[7]),MaHelper.getInt(t[9]),MaHelper.getInt(t[11]));
						} //for - number of ghosts
					}
			} // If this is to ghost

		}
	}


	/**
	 * Both this hook and newPath are empty, so rectangles and paths add nothing to the level.
	 */
	@Override
	public void newRect(float x, float y, float w, float h, float r,
			HashMap<String, String> attrs) {

		
	}

	@Override
	public void newPath(Array<Vector2> p, HashMap<String, String> attrs) {
		
	}

}
