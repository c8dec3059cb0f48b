/*
 * Holds the mutable state of one game: lives, level and episode, counters, arena progress, bonus
 * and gem chances, and bonus restrictions. The constructor sets starting values, reset restores
 * them for a new game, clear delegates to reset, and resetForArena re-seeds only per-stage values.
 * getRandomBonus draws a bonus letter from a weighted table and filters it through limitBonuses
 * and limitBonuses2, which BLevelLoader fills from level text. load and save move the same 32 keys
 * through MaApp, one per field; noLimit, whiteLines, hasBombGhosts and physicsPause are not among
 * them.
 */
package ixbevik.brik;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaState;
import ixbevik.lib.MaSystem;

public class BState extends MaState {
    

    /**
     * Chances are fractions from 0 to 1. Both start at 0 and get values from reset, resetForArena
     * or load; bonusProbability can also come from a bonuses level text.
     */
    public float bonusProbability;
    public float gemProbability;
    /**
     * BLevelLoader empties both limit lists when mode is 0.
     */
    public int mode = 1;
    public int galaxy = 1;
    public final int valueOfStar = 500;    
    public final int valueOfLife = 50;
    public final int valueOfGem = 100;    
    public final int valueOfBonus = 10;
    public final int valueOfBrick = 10;   
    public final int valueOfGhost = 25;
    public final int valueOfRocker = 15; 
    public final int valueOfMovable = 1; 
    public final int gemsForStar = 1; 
    public final int MAX_GHOSTS=10;
    public boolean extremeMode=false;
    public final int paddleBonusLength=1200;
    
    /**
     * A null list makes BLevelLoader keep stars. An arenaCurrent of -1 makes BLevelLoader shift
     * bricks 10000 right and skip setting texts.
     */
    public String arenaLevels[]=null;
    public int arenaCurrent=0;
	
	/**
	 * -1 marks that finishing has not started; reset and resetForArena both restore it.
	 */
	public int startedFinishing=-1;
	public float finishingBoost=0;

    public int lives;
	public boolean paused;    
	public int level;
	public char episode;
	public float barriery;
	public float ballbarriery;
	public int stars;public String bonus;
	public int maxGems;	
	public int dangerzone;
	public float lineCurrent;
	public float lineFull;
	public int balls;
	public int physicsPause;
	/**
	 * originalMinimum matches minimum after a solve text or reset, and keeps the previous minimum
	 * across resetForArena.
	 */
	public int minimum;public int originalMinimum;
	int points;
	int gems;
	int starsDropped;
	/**
	 * Strings of bonus letters; getRandomBonus tests each drawn letter with contains, so neither
	 * may be null.
	 */
	public String limitBonuses;
	public String limitBonuses2;
	public boolean noLimit;
	int pointedGhosts;
	public int whiteLines;

	boolean hasBombGhosts;
	int crystal;
	int crystal2;
    /**
     * Upper bound of the last bonus draw, rewritten on every getRandomBonusChar call.
     */
    int max;
    
    public BState() {

        // initial level values
        lives=3;
        paused=true;
        level=1;
        episode='l';
        barriery=400;
        ballbarriery=400;
        stars=0;
        bonus="";


        maxGems=10;

        dangerzone = 0;
        lineCurrent=0;
        lineFull=0;
        balls=-1;

        //Points:
        this.minimum=80;
		this.originalMinimum=80;
		this.points=0;
		this.gems=0;
		this.limitBonuses="";
		this.limitBonuses2="";
		this.noLimit=false;
		this.starsDropped=0;
		this.pointedGhosts=0;		
		this.finishingBoost=0;		
		this.crystal=1;
		this.crystal2=3;
		this.whiteLines=0;		
		this.hasBombGhosts=false;		
        physicsPause=0;
        max=29;
    }

    /**
     * Re-seeds per-stage values between arena stages, leaving points, gems, stars, lives and the
     * arena list untouched.
     */
    public void resetForArena() {

    	hasBombGhosts=false;
    	pointedGhosts=0;	
    	finishingBoost=0;
    	startedFinishing=-1;

       this.limitBonuses="";
		this.limitBonuses2="";
		this.noLimit=false;
		// Copied before minimum is overwritten, so it keeps the finished stage's minimum; e.g. 120
		// gives originalMinimum 120 and minimum 80, or 100 in premium extreme mode.
		this.originalMinimum=this.minimum;
		this.bonus="";
		this.bonusProbability=0.15f;
		this.gemProbability=0.10f;
		this.maxGems=10;
		this.minimum=80;

        // WARNING: Probability is 0-1, not 0-100!!
        if (MaApp.premium){
        	bonusProbability=0.22f;
        	gemProbability=0.15f;
        	maxGems=15;
        	// Extreme mode is read here and cleared below, so its boost applies to one stage only;
        	// without premium it is just cleared.
        	if (this.extremeMode){
	    		this.bonusProbability=0.4f;
	    		this.gemProbability=0.15f;
	    		this.maxGems=15;        	
	    		this.minimum=100;
        	}
        }
        this.extremeMode=false;
        lineCurrent=0;
        lineFull=0;
		this.crystal=1;
		this.crystal2=3;
    }

	/**
	 * Full new-game reset; level, episode, mode, galaxy, paused and the barrier values are left
	 * unchanged.
	 */
	public void reset() {

        extremeMode=false;

        
        hasBombGhosts=false;
        whiteLines=0;
        this.pointedGhosts=0;        
        
        starsDropped=0;
        // Clearing the list and index returns BLevelLoader to normal brick placement and star
        // handling.
        arenaLevels=null;
        arenaCurrent = 0;
        
    	finishingBoost=0;        
        startedFinishing=-1;
       	//Points:
        this.points=0;
		this.gems=0;
		this.limitBonuses="";
		this.limitBonuses2="";
		this.noLimit=false;
        this.minimum=80;
		this.originalMinimum=minimum;
		this.balls=-1;
		this.stars=0;
		this.bonus="";
		this.bonusProbability=0.15f;
		this.gemProbability=0.10f;
		this.maxGems=10;

        // WARNING: Probability is 0-1, not 0-100!!
        if (MaApp.premium){
        	bonusProbability=0.22f;
        	gemProbability=0.15f;
        	maxGems=15;
        }

        lineCurrent=0;
        lineFull=0;
        
		this.crystal=1;
		this.crystal2=3;
	    this.lives=3;
	    this.dangerzone=0;
        
	}

	
    public char getRandomBonus (){
    	char s=getRandomBonusChar();
    		int watchdog=0;
    		// redraw limited bonuses, giving up after a bounded number of tries
    		while (limitBonuses.contains(""+s) && watchdog <= 100){
    			s=getRandomBonusChar();
    			watchdog++;
    		}
    		// limitBonuses2 gets only one redraw, returned without checking either list, so its
    		// letters become rarer rather than excluded.
    		if (this.limitBonuses2.contains(""+s)){
    			s=getRandomBonusChar();
    		}
    		
        	return s;
    }
  /**
   * Maps a draw from 0 to max onto a letter. Most letters own two slots, 'R' and 'a' one each, and
   * 'A' six (32 to 37). Premium or NokiaX raises max to 37, making 'A' common, while max 31 stays
   * below the 'A' slots.
   */
  public char getRandomBonusChar (){
  	char s='r';
  	
  	if (MaApp.premium || MaApp.system == MaSystem.NokiaX){ max=37; }else{ max=31; }
  	
  	int r=MaHelper.rand(0,max);
  	
  	// Slot 8 ('a') is redrawn once outside episode 'l' levels 1 to 7, and slot 21 ('R') is always
  	// redrawn once, which lowers their chances.
  	if (r==8){
  		if (episode!='l' || level>7){
  		r=MaHelper.rand(0,max);
  		}
  	}
  	if (r==21){
  		r=MaHelper.rand(0,max); 	
  	}

  	// With bomb ghosts, slots 3, 5, 6, 13, 36 and 37 become 'o' via 100 instead of 't', 'S', 'd',
  	// 't' and 'A'; slots 15 and 16 still give 'S' and 'd'.
  	if (hasBombGhosts && (r == 5 || r == 6  || r == 3  
  	   || r == 13  || r == 36  || r == 37   )){
  		   r=100;
  	   }
      switch (r) {
          case 0: case 20: s='l'; break;
          case 1: case 11: s='b'; break;
          case 2: case 12: s='s'; break;
          case 3: case 13: s='t'; break;
          case 4: case 14: s='c'; break;              
          case 5: case 15: s='S'; break;        
          case 6: case 16: s='d'; break;
          case 7: case 17: s='f'; break;
          case 8: s='a'; break;
          case 9: case 18: s='m'; break;
          case 10: case 19: s='r'; break;
          case 21: s='R'; break;
          case 22: case 23: s='w'; break;
          case 24: case 25: s='x'; break;
          case 26: case 27: s='v'; break;
          case 28: case 29: s='L'; break;
          case 30: case 31: s='i'; break;
          case 32: case 33: s='A'; break;
          case 34: case 35: s='A'; break;
          case 36: case 37: s='A'; break;
          case 100: s='o';

      }
      return s;  

  }



	/**
	 * Each result is cast directly, so every key must come back with the type it was saved as;
	 * episode returns as a Character and arenaLevels uses the String[] variant.
	 */
	@SuppressWarnings("unchecked")    
	@Override
    public void load(Preferences p) {
        arenaLevels=(String[])MaApp.loadValue("String[]",p, "arenaLevels",arenaLevels);
        arenaCurrent=(Integer)MaApp.loadValue(p, "arenaCurrent",arenaCurrent);
        startedFinishing=(Integer)MaApp.loadValue(p, "startedFinishing",startedFinishing);
        finishingBoost=(Float)MaApp.loadValue(p, "finishingBoost",finishingBoost);
        lives=(Integer)MaApp.loadValue(p, "lives",lives);
        paused=(Boolean)MaApp.loadValue(p, "paused",paused);
        level=(Integer)MaApp.loadValue(p, "level",level);
        episode=(Character)MaApp.loadValue(p, "episode",episode);
        barriery=(Float)MaApp.loadValue(p, "barriery",barriery);
        ballbarriery=(Float)MaApp.loadValue(p, "ballbarriery",ballbarriery);
        stars=(Integer)MaApp.loadValue(p, "stars",stars);
        bonus=(String)MaApp.loadValue(p, "bonus",bonus);
        bonusProbability=(Float)MaApp.loadValue(p, "bonusProbability",bonusProbability);
        gemProbability=(Float)MaApp.loadValue(p, "gemProbability",gemProbability);
        maxGems=(Integer)MaApp.loadValue(p, "maxGems",maxGems);
        lineCurrent=(Float)MaApp.loadValue(p, "lineCurrent",lineCurrent);
        lineFull=(Float)MaApp.loadValue(p, "lineFull",lineFull);
        balls=(Integer)MaApp.loadValue(p, "balls",balls);
        minimum=(Integer)MaApp.loadValue(p, "minimum",minimum);
        originalMinimum=(Integer)MaApp.loadValue(p, "originalMinimum",originalMinimum);
        points=(Integer)MaApp.loadValue(p, "points",points);
		gems=(Integer)MaApp.loadValue(p, "gems",gems);
        starsDropped=(Integer)MaApp.loadValue(p, "starsDropped",starsDropped);
        limitBonuses=(String)MaApp.loadValue(p, "limitBonuses",limitBonuses);
        limitBonuses2=(String)MaApp.loadValue(p, "limitBonuses2",limitBonuses2);
        pointedGhosts=(Integer)MaApp.loadValue(p, "pointedGhosts",pointedGhosts);
        extremeMode=(Boolean)MaApp.loadValue(p, "extremeMode",extremeMode);
        dangerzone=(Integer)MaApp.loadValue(p, "dangerzone",dangerzone);
        crystal=(Integer)MaApp.loadValue(p, "crystal",crystal);
        crystal2=(Integer)MaApp.loadValue(p, "crystal2",crystal2);
        mode=(Integer)MaApp.loadValue(p, "mode",mode);
        galaxy=(Integer)MaApp.loadValue(p, "galaxy",galaxy);
		
    }
    /**
     * Must write exactly the keys load reads, so adding a persisted field means updating both
     * methods.
     */
    @Override
    public void save(Preferences p) {
    
        MaApp.saveValue("String[]",p, "arenaLevels",arenaLevels);
        MaApp.saveValue(p, "arenaCurrent",arenaCurrent);
        MaApp.saveValue(p, "startedFinishing",startedFinishing);
        MaApp.saveValue(p, "finishingBoost",finishingBoost);
        MaApp.saveValue(p, "lives",lives);
        MaApp.saveValue(p, "paused",paused);
        MaApp.saveValue(p, "level",level);
        MaApp.saveValue(p, "episode",episode);
        MaApp.saveValue(p, "barriery",barriery);
        MaApp.saveValue(p, "ballbarriery",ballbarriery);
        MaApp.saveValue(p, "stars",stars);
        MaApp.saveValue(p, "bonus",bonus);
        MaApp.saveValue(p, "bonusProbability",bonusProbability);
        MaApp.saveValue(p, "gemProbability",gemProbability);
        MaApp.saveValue(p, "maxGems",maxGems);
        MaApp.saveValue(p, "lineCurrent",lineCurrent);
        MaApp.saveValue(p, "lineFull",lineFull);

        MaApp.saveValue(p, "balls",balls);
        MaApp.saveValue(p, "minimum",minimum);
        MaApp.saveValue(p, "originalMinimum",originalMinimum);
        MaApp.saveValue(p, "points",points);
		MaApp.saveValue(p, "gems",gems);
        MaApp.saveValue(p, "starsDropped",starsDropped);
        MaApp.saveValue(p, "limitBonuses",limitBonuses);
        MaApp.saveValue(p, "limitBonuses2",limitBonuses2);
        MaApp.saveValue(p, "pointedGhosts",pointedGhosts);
        MaApp.saveValue(p, "extremeMode",extremeMode);
  		MaApp.saveValue(p, "dangerzone",dangerzone);
        MaApp.saveValue(p, "crystal",crystal);
        MaApp.saveValue(p, "crystal2",crystal2);
        MaApp.saveValue(p, "mode",mode);
        MaApp.saveValue(p, "galaxy",galaxy);
		
    }
    
    
    /**
     * Clearing is a full reset, so arena progress and lives are restored as well.
     */
    @Override
    public void clear (){
       reset(); 
    }


}
