/*
 * A channel SDK's exit step, given any number of login records.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

public interface SDKDestroy {

	void exit(LoginEventData.Login... datas);
}
