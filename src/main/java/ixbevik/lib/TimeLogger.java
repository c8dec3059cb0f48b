package ixbevik.lib;

import com.badlogic.gdx.utils.TimeUtils;
import ixbevik.lib.simple.MsiLog;

/** Profiling marks: when enabled, each logs the milliseconds since the previous one. */
public class TimeLogger {
	public static boolean enabled;
	static long last;

	public static void timeLog(String s){
		if (!enabled) return;
		long now = TimeUtils.millis();
		MsiLog.log(s + ": " + (now - last) + " ms");
		last = now;
	}
}
