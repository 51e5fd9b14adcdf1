/*
 * Stand-in for the Huawei channel (Huawei sign-in and payment), outside services that are not
 * rebuilt here. It logs each call. Its payment never pays: every payment is logged as not made
 * (unpaid).
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;

public class HuaWei {

	private static final String TAG = "HuaWei";

	private Activity activity = null;

	public void applicationOnCreate(Application app) {
		Log.i(TAG, "applicationOnCreate " + app);
	}

	public void init(Activity act) {
		activity = act;
		Log.i(TAG, "init " + act);
	}

	public void login(LoginEventData.Login data) {
		Log.i(TAG, "login " + data);
	}

	public void onResume() {
		Log.i(TAG, "onResume " + activity);
	}

	public void onPause() {
		Log.i(TAG, "onPause " + activity);
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy " + activity);
	}

	// No payment service here: the payment is not made.
	public void thirdSDKPay(PayEventData.PayData data) {
		Log.i(TAG, "thirdSDKPay " + data + " unpaid");
	}
}
