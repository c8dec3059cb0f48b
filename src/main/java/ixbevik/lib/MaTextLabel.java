/*
 * Draws a scene2d label with an optional drop shadow and shader: a set shadow color makes it draw
 * once in that color, lowered by shadowY, before position and color are restored for the normal
 * pass.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class MaTextLabel extends Label {

public MaTextLabel(CharSequence text, LabelStyle style) {
	super(text, style);

	
}

public Color shadow=null;
private Color savedColor=null;
public float shadowY=5;

public MaTextJustify justify = null;
public ShaderProgram shader = null;

@Override
public void draw(Batch batch, float parentAlpha){
	if (shadow!=null) {
		// The copy is allocated once, then refilled on every draw.
		if (savedColor==null) savedColor=new Color(getColor());
		savedColor.r=getColor().r;
		savedColor.g=getColor().g;
		savedColor.b=getColor().b;
		savedColor.a=getColor().a;
		setColor(shadow.r, shadow.g, shadow.b, shadow.a);
		
		// With y at 100 and shadowY 5, the shadow pass draws at 95 and y returns to 100.
		setY(this.getY()-shadowY);
		super.draw(batch, parentAlpha);
		setY(this.getY()+shadowY);
		setColor(savedColor.r,savedColor.g, savedColor.b, savedColor.a);
	}
	if (shader != null) batch.setShader(shader);
	super.draw(batch, parentAlpha);
	if (shader!=null) batch.setShader(null);
}





}
