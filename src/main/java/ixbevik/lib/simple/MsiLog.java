/*
 * Logs under the libGDX tag "Msi", or to standard output while Gdx.app is not set.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;

public class MsiLog {
	public static void log(String s){
		if (Gdx.app != null) Gdx.app.log("Msi", s);
		else System.out.println(s);
	}

	public static void log(String s, float v){
		log(s + ": " + v);
	}
}
