/*
 * Marks channels ready and keeps the timeout and country that loads and requests use. init walks
 * the config's channel keys: a channel counts as started when any of the banner, native feed or
 * interstitial registries has an SDK for it, and it goes into InitQueue. So the SDKs must be
 * registered before init runs.
 */
package com.ads.tuyooads.thirdSDK;

import com.ads.tuyooads.AdboxConfig;
import com.ads.tuyooads.channel.AlriTraChannel;
import com.ads.tuyooads.queue.InitQueue;
import com.ads.tuyooads.sdk.BannerSdks;
import com.ads.tuyooads.sdk.InterstitialSdks;
import com.ads.tuyooads.sdk.NativeFeedSdks;
import com.ads.tuyooads.utils.SDKLog;

import java.util.Locale;

/**
 * Starts the ad channels of the config: each channel with a registered ad network SDK goes into
 * the init queue's success list.
 */
public class ThirdSDKManager {
    private static final ThirdSDKManager INSTANCE = new ThirdSDKManager();
    /**
     * Ten seconds, handed out by getLoadTimeout.
     */
    private static final long LOAD_TIMEOUT_MILLIS = 10000;

    private boolean initSuccess;

    public static ThirdSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(AdboxConfig config) {
        for (String channel : config.getChannels().keySet()) {
            // With "DemoAds" registered in all three registries and "NoSdkAds" in none, only
            // "DemoAds" reaches InitQueue and "NoSdkAds" is logged as having no SDK.
            if (BannerSdks.get().getSDK(channel) != null || NativeFeedSdks.get().getSDK(channel) != null
                    || InterstitialSdks.get().getSDK(channel) != null) {
                InitQueue.getInstance().addSuccess(new AlriTraChannel(channel));
                SDKLog.i("adbox init channel success ==> " + channel);
            } else {
                SDKLog.i("adbox init channel has no sdk ==> " + channel);
            }
        }
        // Set even when no channel had an SDK, so isinitSuccess means init finished, not that any
        // channel started.
        initSuccess = true;
        SDKLog.i("adbox init success");
    }

    public boolean isinitSuccess() {
        return initSuccess;
    }

    public long getLoadTimeout() {
        return LOAD_TIMEOUT_MILLIS;
    }

    public String getCountry() {
        // The default locale's region code, for example "CN" for zh_CN, or "" when the locale
        // names no region.
        return Locale.getDefault().getCountry();
    }
}
