/*
 * A process-wide map from channel key to the SDK that loads native feed views for it.
 */
package com.ads.tuyooads.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The native feed SDK registered for each ad channel.
 */
public class NativeFeedSdks {
    private static final NativeFeedSdks INSTANCE = new NativeFeedSdks();

    private final Map<String, SdkNativeFeed> sdks = new HashMap<>();

    public static NativeFeedSdks get() {
        return INSTANCE;
    }

    /**
     * A later regist for the same channel replaces the earlier SDK.
     */
    public void regist(String channel, SdkNativeFeed sdk) {
        sdks.put(channel, sdk);
    }

    /**
     * Returns null for an unregistered channel, which ThirdSDKManager.init reads as no SDK.
     */
    public SdkNativeFeed getSDK(String channel) {
        return sdks.get(channel);
    }
}
