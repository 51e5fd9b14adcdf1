/*
 * A process-wide map from channel key to the SDK that handles payment.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import java.util.HashMap;
import java.util.Map;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;

/**
 * The channel SDKs registered by channel key; the game SDK gets one with getSDK(channel).
 */
public class PaySDKs {

	private static final PaySDKs sdks = new PaySDKs();

	private final Map<String, SDKPayImpl> map = new HashMap<String, SDKPayImpl>();

	private PaySDKs() {
	}

	public static PaySDKs get() {
		return sdks;
	}

	/**
	 * A later regist for the same channel replaces the earlier one; getSDK gives null for an
	 * unknown key.
	 */
	public void regist(String channel, SDKPayImpl sdk) {
		map.put(channel, sdk);
	}

	public SDKPayImpl getSDK(String channel) {
		return map.get(channel);
	}
}
