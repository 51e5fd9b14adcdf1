/*
 * Stand-in for Getui's push SDK (com.igexin.sdk.PushManager), which is not served here.
 * It only answers the feedback call that the push receiver makes: true when a task id and a
 * message id are given; it logs the call and sends nothing anywhere.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	private static final PushManager instance = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public boolean sendFeedbackMessage(Context context, String taskid,
			String messageid, int actionid) {
		Log.i(TAG, "sendFeedbackMessage taskid=" + taskid + " messageid="
				+ messageid + " actionid=" + actionid);
		return taskid != null && messageid != null;
	}
}
