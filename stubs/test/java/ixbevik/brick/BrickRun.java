/*
 * Start command (see README): runs Brick on the device stand-in and replays a script of steps,
 * "tap X Y" (stage units), "drag X1 Y1 X2 Y2", "back" and "wait N" (frames), separated by ';' or
 * new lines, given in -Dscript as text or as a file name. Prints the screen at the start and after each step.
 */
package ixbevik.brick;

import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BrickRun extends BrickDevice {
	@Test
	public void run() throws Exception {
		String script = System.getProperty("script", "");
		if (new File(script).isFile()) script = Files.readString(new File(script).toPath());
		start();
		frame(60);
		System.out.print("start\n" + show());
		for (String step : script.split("[;\n]")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap")) {
				touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				frame(30);
			} else if (w[0].equals("drag")) {
				float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
				slide(Float.parseFloat(w[1]), Float.parseFloat(w[2]), x2, y2);
				pointer(MotionEvent.ACTION_UP, x2, y2);
				frame(30);
			} else if (w[0].equals("back")) {
				back();
				frame(30);
			} else if (w[0].equals("wait")) {
				frame(Integer.parseInt(w[1]));
			} else {
				continue;
			}
			System.out.print("> " + step.trim() + "\n" + show());
		}
	}
}
