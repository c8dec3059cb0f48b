/* Stand-in for the AppBrain SDK (com.appbrain): init does nothing here. */
package com.appbrain;

import android.content.Context;

public class AppBrain {
	public static void init(Context context) {
	}
}
