/*
 * Places the options button at (MaApp.px, -20) at 85% scale. While options are shown, the game's
 * level dialog is made invisible and untouchable, and hiding the options restores it.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaOptionsButtons;
import ixbevik.lib.MaScreen;

public class BMiniOptionsButtons extends MaOptionsButtons {

	public BMiniOptionsButtons(MaScreen g) {
		super(g);
		posX = MaApp.px;
		posY = -20;
		
	}
	@Override public void actionAfterDraw(){
		optionsButton.setScaleX(0.85f);
		optionsButton.setScaleY(0.85f);

		
        optionsButton.setX(posX);
        optionsButton.setY(posY);
       
	}
	@Override
    	public void hideOptions(){
		super.hideOptions();
    		
    		// The cast requires the game field to hold a BNewGame. Restoring alpha 1 and
    		// childrenOnly touch undoes what showOptions set.
    		BNewGame g=(BNewGame)game;
		if (g.grLevelDialog != null){
			g.grLevelDialog.getColor().a=1;
    			g.grLevelDialog.setTouchable(Touchable.childrenOnly);		
    		}
    		
	}
	
    	@Override
    	public void showOptions(){
    		BNewGame g=(BNewGame)game;
	
		if (g.grLevelDialog != null){
			g.grLevelDialog.getColor().a=0;
    			g.grLevelDialog.setTouchable(Touchable.disabled);
    		}
    		super.showOptions();
    	}
    	
    	
}
