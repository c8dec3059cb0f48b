/*
 * Scene2d action that, on its first act call, passes its type string and image to the game's
 * addToDo and then stays inert until reset. theAction builds a ready instance.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.MaImage;

public class BActionToDo extends Action {
	private String type;
	private BNewGame game;
	private MaImage im;
	private boolean done;
	
	
	public void setImage(MaImage in){
		im = in;
	}
	
	@Override
	public void reset() {
		super.reset();
		done = false;
	}
	
	
	public void setType(String action){
		type = action;
	}
	
	public void setGame(BNewGame in){
		game = in;
	}
	
	public static BActionToDo theAction(String type, MaImage im, BNewGame game){
		BActionToDo out = new BActionToDo();
		out.setImage(im);
		out.setType(type);
		out.setGame(game);
		return out;
	}


	@Override
	public boolean act(float delta) {
		// Runs only once until reset
		if(!done){
			done = true;
			game.addToDo(type, im);
			return true;
		}else return false;
	}
}
