/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics): the instance that makes
 * trackers and follows activity starts and stops (`active` is the started activity, else null).
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();
	public static Activity active;

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		active = activity;
	}

	public void reportActivityStop(Activity activity) {
		active = null;
	}
}
