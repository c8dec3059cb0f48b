package ixbevik.lib;

import java.util.HashMap;

/** Parsed files by name (MaScreen.loadSVGScreen puts interface SVGs here, SoveryCached reads them). */
public class MaFileCache {
	static HashMap<String, Object> files = new HashMap<String, Object>();

	public static boolean has(String f){
		return files.containsKey(f);
	}

	public static Object get(String f){
		return files.get(f);
	}

	public static void put(String f, Object o){
		files.put(f, o);
	}
}
