/*
 * Reports activity starts and stops to Google Analytics and sends game orders as events. The
 * tracker is created once, on the first onStart, from the configId resource.
 */
package ixbevik.liband;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** Google Analytics: one tracker from the configId resource, orders sent as events. */
public class AndAnalytics {

	public int configId;
	private Tracker tracker;

	public void onStart(Activity a) {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(a);
		if (tracker == null) tracker = ga.newTracker(configId);
		ga.reportActivityStart(a);
	}

	public void onStop(Activity a) {
		GoogleAnalytics.getInstance(a).reportActivityStop(a);
	}

	/** "track:category:action:label" */
	public void track(String order) {
		// onStart must have run first, since the tracker is made there. p[0], the "track" word, is
		// skipped, so "track:game:win:l5" sends category game, action win and label l5.
		String[] p = order.split(":");
		tracker.send(new HitBuilders.EventBuilder().setCategory(p[1]).setAction(p[2]).setLabel(p[3]).build());
	}
}
