/*
 * Keeps the process-wide state of the ad SDK: the activity, config, user id and play cache that
 * init stores. init must come first, since the getters return null before it and the channel
 * lookups read the config's channel map. The lookups translate between the provider names in the
 * ad server's layers and the channel names under which ad network SDKs are registered.
 */
package com.ads.tuyooads;

import android.app.Activity;

import com.ads.tuyooads.cache.KVCache.PlayCache;
import com.ads.tuyooads.channel.AlriTraChannel;
import com.ads.tuyooads.thirdSDK.ThirdSDKManager;
import com.alritra.component.network.report.ReportConfig;
import com.alritra.component.network.report.TyReport;

import java.util.Map;

/**
 * The ad SDK's entry: the game starts it once with its activity and config, and may give the user
 * id later.
 */
public class AdboxManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; a second init
     * replaces the activity, config and cache.
     */
    private static final AdboxManager INSTANCE = new AdboxManager();

    private Activity activity;
    private AdboxConfig config;
    private String userId;
    private PlayCache adCache;

    public static AdboxManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, AdboxConfig config) {
        this.activity = activity;
        this.config = config;
        adCache = new PlayCache(activity);
        // Reports carry userId "0" until setUserId gives one; ReportBIEvent then rebuilds the config.
        TyReport.setReportConfig(new ReportConfig.Builder()
                .withClientId(config.getClientId())
                .withCloudId(config.getCloudId())
                .withGameId(config.getGameId())
                .withUserId("0")
                .withBIServer(config.getBiServerUrl())
                .debug(config.isDebug())
                .build());
        ThirdSDKManager.getInstance().init(config);
    }

    public AdboxConfig getConfig() {
        return config;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Activity getActivity() {
        return activity;
    }

    public PlayCache getAdCache() {
        return adCache;
    }

    /**
     * The channel configured for a provider; a provider that no channel names gets a channel of
     * its own name, for which no SDK is found.
     */
    public AlriTraChannel getChannelByProvider(String provider) {
        // Scans in the config's insertion order: with channels {"a": "x", "b": "x"}, provider "x"
        // gives channel "a", and provider "y" falls through to a channel named "y".
        for (Map.Entry<String, String> entry : config.getChannels().entrySet()) {
            if (entry.getValue().equals(provider)) {
                return new AlriTraChannel(entry.getKey());
            }
        }
        return new AlriTraChannel(provider);
    }

    /**
     * The provider name of a channel; empty for none, the channel's own name when not configured.
     */
    public String getProviderByChannel(AlriTraChannel channel) {
        if (channel == null) {
            return "";
        }
        // With channels {"a": "x"}, channel "a" gives "x" and channel "z" gives "z", so BI reports
        // carry a name even for unconfigured channels.
        String provider = config.getChannels().get(channel.getChannel());
        return provider != null ? provider : channel.getChannel();
    }
}
