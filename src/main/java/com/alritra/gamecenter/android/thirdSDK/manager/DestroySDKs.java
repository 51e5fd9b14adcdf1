/*
 * A process-wide map from channel key to the SDK that handles exit.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import java.util.HashMap;
import java.util.Map;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;

/**
 * The channel SDKs registered by channel key; the game SDK gets one with getSDK(channel).
 */
public class DestroySDKs {

	private static final DestroySDKs sdks = new DestroySDKs();

	private final Map<String, SDKDestroy> map = new HashMap<String, SDKDestroy>();

	private DestroySDKs() {
	}

	public static DestroySDKs get() {
		return sdks;
	}

	/**
	 * A later regist for the same channel replaces the earlier one; getSDK gives null for an
	 * unknown key.
	 */
	public void regist(String channel, SDKDestroy sdk) {
		map.put(channel, sdk);
	}

	public SDKDestroy getSDK(String channel) {
		return map.get(channel);
	}
}
