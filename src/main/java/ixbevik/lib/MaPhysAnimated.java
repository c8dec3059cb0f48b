package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

/**
 * A physics image drawn by a Spine skeleton (when one is loaded, else as an image). The skeleton
 * sits at (x + animShiftX, y + animShiftY), scaled by animScale; alpha multiplies its colour.
 */
public class MaPhysAnimated extends MaPhysImage {
	static SkeletonRenderer renderer = new SkeletonRenderer();
	public Skeleton skeleton;
	AnimationState state;
	public float animScale = 1, animShiftX, animShiftY, alpha = 1;
	public boolean updateBody;

	/** Reads gfx/name.json with its attachments from atlas. */
	public void loadAnimations(TextureAtlas atlas, String name) {
		skeleton = new Skeleton(new SkeletonJson(new AtlasAttachmentLoader(atlas)).readSkeletonData(Gdx.files.internal("gfx/" + name + ".json")));
		state = new AnimationState(new AnimationStateData(skeleton.getData()));
	}

	/**
	 * Plays name on track 0, after the last queued animation if that one is a one-shot still
	 * running, else at once. With ifNotPlaying, a name already playing (or queued last) is left
	 * alone. Properties an animation does not key keep the pose the previous one left.
	 */
	public void pushAnimation(String name, boolean loop, boolean ifNotPlaying) {
		TrackEntry last = state.getCurrent(0);
		while (last != null && last.getNext() != null) last = last.getNext();
		boolean running = last != null && (last.getLoop() || last.getTrackTime() == 0 || !last.isComplete());
		if (ifNotPlaying && running && last.getAnimation().getName().equals(name)) return;
		TrackEntry e = running && !last.getLoop() ? state.addAnimation(0, name, loop, 0) : state.setAnimation(0, name, loop);
		// Whatever it replaces, and later whatever replaces it, leaves bones and attachments as they are.
		e.setHoldPrevious(true);
		e.setAttachmentThreshold(2);
	}

	public void updateAnimation(float delta, boolean b) {
		if (skeleton == null) return;
		state.update(delta);
		state.apply(skeleton);
		skeleton.setPosition(getX() + animShiftX, getY() + animShiftY);
		skeleton.setScale(animScale * getScaleX(), animScale * getScaleY());
		skeleton.updateWorldTransform();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (skeleton == null) {
			super.draw(batch, parentAlpha);
			return;
		}
		Color c = getColor();
		skeleton.getColor().set(c.r, c.g, c.b, c.a * alpha * parentAlpha);
		renderer.draw(batch, skeleton);
	}
}
