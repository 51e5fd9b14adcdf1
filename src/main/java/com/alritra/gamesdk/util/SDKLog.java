/*
 * Sends the game SDK's info lines to logcat under the tag "SDKLog".
 */
package com.alritra.gamesdk.util;

import android.util.Log;

public class SDKLog {

	private static final String TAG = "SDKLog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
