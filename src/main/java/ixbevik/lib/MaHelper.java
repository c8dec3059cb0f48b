package ixbevik.lib;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

public class MaHelper {
	/** Both bounds included, in either order. */
	public static int rand(int a, int b){
		return a <= b ? MathUtils.random(a, b) : MathUtils.random(b, a);
	}

	public static float rand(float a, float b){
		return MathUtils.random(a, b);
	}

	public static float randF(float a, float b){
		return rand(a, b);
	}

	/** The integer s starts with (optional sign, digits), 0 if none: "12", "-3", "7px". */
	public static int getInt(String s){
		s = s.trim();
		int i = s.startsWith("-") || s.startsWith("+") ? 1 : 0, n = 0, start = i;
		while (i < s.length() && Character.isDigit(s.charAt(i))) n = n * 10 + s.charAt(i++) - '0';
		if (i == start) return 0;
		return s.startsWith("-") ? -n : n;
	}

	/** Seconds since the epoch. */
	public static long getUnixtime(){
		return TimeUtils.millis() / 1000;
	}
}
