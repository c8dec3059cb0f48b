/* Stand-in for the AppBrain SDK (com.appbrain): init only counts its calls in `inits`. */
package com.appbrain;

import android.content.Context;

public class AppBrain {
	public static int inits;

	public static void init(Context context) {
		inits++;
	}
}
