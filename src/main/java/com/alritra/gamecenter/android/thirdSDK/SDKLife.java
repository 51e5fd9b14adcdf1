/*
 * The lifecycle hooks a channel SDK follows, from application create through activity destroy,
 * with activity results passed on.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamesdk.event.data.GameEventData;

public interface SDKLife {

	void onApplicationCreate(Application app);

	void onActivityCreate(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onActivityResult(GameEventData.ActivityResult result);

	void onActivityDestroy(Activity activity);
}
