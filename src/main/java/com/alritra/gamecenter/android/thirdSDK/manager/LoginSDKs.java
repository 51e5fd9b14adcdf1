/*
 * A process-wide map from channel key to the SDK that handles login.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import java.util.HashMap;
import java.util.Map;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

/**
 * The channel SDKs registered by channel key; the game SDK gets one with getSDK(channel).
 */
public class LoginSDKs {

	private static final LoginSDKs sdks = new LoginSDKs();

	private final Map<String, SDKLogin> map = new HashMap<String, SDKLogin>();

	private LoginSDKs() {
	}

	public static LoginSDKs get() {
		return sdks;
	}

	/**
	 * A later regist for the same channel replaces the earlier one; getSDK gives null for an
	 * unknown key.
	 */
	public void regist(String channel, SDKLogin sdk) {
		map.put(channel, sdk);
	}

	public SDKLogin getSDK(String channel) {
		return map.get(channel);
	}
}
