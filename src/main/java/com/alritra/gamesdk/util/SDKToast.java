package com.alritra.gamesdk.util;

import android.content.Context;

/**
 * Shows short toasts through a stored application context.
 */
public class SDKToast {

	private static Context context = null;

	// The game SDK sets the application context once, at start.
	public static void init(Context ctx) {
		// Only the application context is kept, so no activity outlives its screen through this
		// field; init must run before Toast, whose context is null until then.
		context = ctx.getApplicationContext();
	}

	public static void Toast(String msg) {
		android.widget.Toast.makeText(context, msg,
				android.widget.Toast.LENGTH_SHORT).show();
	}
}
