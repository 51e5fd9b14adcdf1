/*
 * A process-wide map from channel key to the SDK that loads banners for it.
 */
package com.ads.tuyooads.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The banner SDK registered for each ad channel.
 */
public class BannerSdks {
    private static final BannerSdks INSTANCE = new BannerSdks();

    private final Map<String, SdkBanner> sdks = new HashMap<>();

    public static BannerSdks get() {
        return INSTANCE;
    }

    /**
     * A later regist for the same channel replaces the earlier SDK.
     */
    public void regist(String channel, SdkBanner sdk) {
        sdks.put(channel, sdk);
    }

    /**
     * Returns null for an unregistered channel, which ThirdSDKManager.init reads as no SDK.
     */
    public SdkBanner getSDK(String channel) {
        return sdks.get(channel);
    }
}
