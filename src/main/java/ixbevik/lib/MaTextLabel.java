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
private Color helper=null;
public float shadowY=5;

@Override
public void setText(CharSequence newText) {
	super.setText(newText);
}

public MaTextJustify justify = null;
public ShaderProgram shader = null;

@Override
public void draw(Batch batch, float parentAlpha){
	if (shadow!=null) {
		// getColor() is the actor's own Color, which setColor overwrites in place, so its channels
		// are copied out before the shadow color replaces them.
		if (helper==null) helper=new Color(getColor());
		helper.r=getColor().r;
		helper.g=getColor().g;
		helper.b=getColor().b;
		helper.a=getColor().a;
		setColor(shadow.r, shadow.g, shadow.b, shadow.a);
		
		// The shadow copy is drawn shadowY lower, then position and color are put back so the main
		// pass is unchanged.
		setY(this.getY()-shadowY);
		super.draw(batch, parentAlpha);
		setY(this.getY()+shadowY);
		setColor(helper.r,helper.g, helper.b, helper.a);
	}
	if (shader != null) batch.setShader(shader);
	super.draw(batch, parentAlpha);
	if (shader!=null) batch.setShader(null);
}





}
