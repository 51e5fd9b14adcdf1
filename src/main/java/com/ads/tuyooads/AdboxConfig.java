/*
 * Holds the settings the game passes to AdboxManager.init, filled through the nested Builder and
 * then only read. The ids, BI server and debug flag go into the report config, and the whole
 * object goes to ThirdSDKManager. The channel map is what AdboxManager searches to turn a provider
 * name from the ad server into a channel and back.
 */
package com.ads.tuyooads;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the game starts the ad SDK with: its ids, the servers and the ad channels, each with the
 * provider name that the ad server uses for it.
 */
public class AdboxConfig {
    private String adid;
    private String clientId;
    private String cloudId;
    private String gameId;
    private String adServerUrl;
    private String biServerUrl;
    private boolean debug;
    /**
     * LinkedHashMap keeps the order of first insertion, which decides the result when two channels
     * name the same provider: getChannelByProvider returns the first.
     */
    private final Map<String, String> channels = new LinkedHashMap<>();

    public String getAdid() {
        return adid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }

    public String getBiServerUrl() {
        return biServerUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Channel name to provider name, in the order given.
     */
    public Map<String, String> getChannels() {
        return channels;
    }

    /**
     * Each with method sets one field and returns the builder, so calls chain in any order; unset
     * strings stay null and debug stays false.
     */
    public static class Builder {
        private final AdboxConfig config = new AdboxConfig();

        public Builder withAdid(String adid) {
            config.adid = adid;
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder withCloudId(String cloudId) {
            config.cloudId = cloudId;
            return this;
        }

        public Builder withGameId(String gameId) {
            config.gameId = gameId;
            return this;
        }

        public Builder withAdServerUrl(String adServerUrl) {
            config.adServerUrl = adServerUrl;
            return this;
        }

        public Builder withBiServerUrl(String biServerUrl) {
            config.biServerUrl = biServerUrl;
            return this;
        }

        public Builder withDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        /**
         * Putting a channel again replaces its provider but keeps its first position in the order.
         */
        public Builder withChannel(String channel, String provider) {
            config.channels.put(channel, provider);
            return this;
        }

        /**
         * Returns the builder's own object rather than a copy, so further calls on the same
         * builder change a config already handed out.
         */
        public AdboxConfig build() {
            return config;
        }
    }
}
