/*
 * A process-wide map from channel key to the SDK that loads and shows interstitials for it.
 */
package com.ads.tuyooads.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The interstitial SDK registered for each ad channel.
 */
public class InterstitialSdks {
    private static final InterstitialSdks INSTANCE = new InterstitialSdks();

    private final Map<String, SdkInterstitial> sdks = new HashMap<>();

    public static InterstitialSdks get() {
        return INSTANCE;
    }

    /**
     * A later regist for the same channel replaces the earlier SDK.
     */
    public void regist(String channel, SdkInterstitial sdk) {
        sdks.put(channel, sdk);
    }

    /**
     * Returns null for an unregistered channel, which ThirdSDKManager.init reads as no SDK.
     */
    public SdkInterstitial getSDK(String channel) {
        return sdks.get(channel);
    }
}
