/*
 * Sends the ad library's info and error lines to logcat under the one tag "AdBox".
 */
package com.ads.tuyooads.utils;

import android.util.Log;

public class SDKLog {
    private static final String TAG = "AdBox";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
