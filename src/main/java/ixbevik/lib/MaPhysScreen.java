package ixbevik.lib;

import box2dLight.RayHandler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.*;
import com.badlogic.gdx.utils.Array;

/**
 * A screen with a Box2D world (MaPhys.world) that it steps at 60 Hz and listens to for contacts.
 * Subclasses sync actors and bodies in the actionPredatePhys/actionUpdatePhys hooks.
 */
public class MaPhysScreen extends MaScreen implements ContactListener {
	public static MaPhys phys;
	public Array<MaPhysImage> embodied = new Array<MaPhysImage>();
	public Array<Vector2> embodiedOldBodyPos = new Array<Vector2>();
	public RayHandler rayHandler;
	public Box2DDebugRenderer debugRenderer;
	public boolean debug = false;
	public long frameToActivatePhysics;
	public int phVelocity = 6;
	public int phPosition = 2;

	public MaPhysScreen(MaApp app){
		super(app);
	}

	/** A new world (the previous one is disposed); physics runs from frame + delay on. */
	public void initPhys(float gx, float gy, boolean sleep, int delay){
		if (MaPhys.world != null) MaPhys.world.dispose();
		MaPhys.world = new World(new Vector2(gx, gy), sleep);
		MaPhys.world.setContactListener(this);
		if (phys == null) phys = new MaPhys();
		frameToActivatePhysics = frame + delay;
	}

	/** One 1/60 s step, plus one for each dropped frame, each between the two sync hooks. */
	public void actPhys(int dropped){
		if (frame < frameToActivatePhysics) return;
		actionStartPhys();
		for (int i = 0; i <= dropped; i++){
			actionPredatePhys();
			MaPhys.world.step(1 / 60f, phVelocity, phPosition);
			actionUpdatePhys();
		}
	}

	public void clearLights(){
		if (rayHandler != null) rayHandler.removeAll();
	}

	/** Once per actPhys, before the steps. */
	public void actionStartPhys(){
	}

	/** Before each step: actors to bodies. */
	public void actionPredatePhys(){
	}

	/** After each step: bodies to actors. */
	public void actionUpdatePhys(){
	}

	public void beginContact(Contact c){
	}

	public void endContact(Contact c){
	}

	public void preSolve(Contact c, Manifold m){
	}

	public void postSolve(Contact c, ContactImpulse i){
	}
}
