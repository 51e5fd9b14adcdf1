/*
 * A channel SDK's first login and account switch.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

public interface SDKLogin {

	void login(LoginEventData.Login data);

	void switchLogin(LoginEventData.Login data);
}
