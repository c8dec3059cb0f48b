package ixbevik.brik;

/** One remix step: what to do (type) and its numbers (lines, offsets, factors, target type). */
public class BRemixTASK {
	public BRemixType type = BRemixType.JustLoad;
	public int brickType;
	public float x, y, shiftX, shiftY;
	public boolean firstLoad;

	public void clear(){
		type = BRemixType.JustLoad;
		brickType = 0;
		x = y = shiftX = shiftY = 0;
		firstLoad = false;
	}
}
