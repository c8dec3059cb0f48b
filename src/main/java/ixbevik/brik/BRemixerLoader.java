package ixbevik.brik;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;

import ixbevik.lib.MaApp;

/**
 * Loads a level through game.remixer.task: each image is placed by the task's transform (stage
 * coordinates, y up; task.x/y are the mirror/split line, grid cell or scale factors), moved by
 * shiftX/shiftY, then goes the usual BLevelLoader way. Texts (settings) count only on a firstLoad,
 * so the other loads of a remix add bricks and nothing else.
 */
public class BRemixerLoader extends BLevelLoader {
	public BRemixerLoader(BNewGame game){
		super(game);
	}

	@Override
	public void newImage(float x, float y, float w, float h, float r, HashMap<String, String> a) {
		BRemixTASK t = game.remixer.task;
		if (t.type == BRemixType.Pixelate || t.type == BRemixType.PixelateAllBut
				&& BBrick.getBrickType(getAttribute(a, "name", "")) != t.brickType) {
			w = h = Math.min(w, h);
		}
		float cx = x + w / 2, cy = y + h / 2, px = MaApp.width / 2;
		switch (t.type) {
		case MirrorV:
		case MirrorVReversed:
			// MirrorV keeps the top half and adds it mirrored below; Reversed the other way.
			if (cy > t.y != (t.type == BRemixType.MirrorV)) return;
			place(cx, 2 * t.y - cy, w, h, -r, a);
			break;
		case MirrorH:
			// Keeps the left half and adds it mirrored to the right.
			if (cx > t.x) return;
			place(2 * t.x - cx, cy, w, h, -r, a);
			break;
		case MirrorHBad:
			// The whole level flipped left-right, without a copy.
			cx = 2 * t.x - cx;
			r = -r;
			break;
		case LoadTopHalf:
			if (cy < t.y) return;
			break;
		case LoadBottomHalf:
			if (cy > t.y) return;
			break;
		case TopRotateRight:
		case TopRotateLeft:
			// The top half turned by 90 degrees (Right = clockwise) about (screen centre, y).
			if (cy < t.y) return;
			float s = t.type == BRemixType.TopRotateRight ? 1 : -1, ny = t.y - s * (cx - px);
			cx = px + s * (cy - t.y);
			cy = ny;
			r -= s * 90;
			break;
		case GridA:
		case GridB:
			// Checkerboard of x-by-y cells: A keeps the even cells, B the odd ones.
			if ((((int) Math.floor(cx / t.x) + (int) Math.floor(cy / t.y)) & 1) == (t.type == BRemixType.GridA ? 1 : 0)) return;
			break;
		case Scale:
			cx *= t.x;
			cy *= t.y;
			w *= t.x;
			h *= t.y;
			break;
		default:
			break;
		}
		place(cx, cy, w, h, r, a);
	}

	void place(float cx, float cy, float w, float h, float r, HashMap<String, String> a) {
		BRemixTASK t = game.remixer.task;
		super.newImage(cx - w / 2 + t.shiftX, cy - h / 2 + t.shiftY, w, h, r, a);
	}

	@Override
	public void newText(float x, float y, float w, float h, float r, Color col, HashMap<String, String> a) {
		if (game.remixer.task.firstLoad) super.newText(x, y, w, h, r, col, a);
	}
}
