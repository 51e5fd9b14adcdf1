/*
 * The identity and destination that TyReport copies into each BI event. The Builder writes into
 * one ReportConfig and build returns that same object, so a with* call made after build changes
 * the config in use. debug turns on TyReport's logging of every event sent and every answer.
 */
package com.alritra.component.network.report;

/**
 * Who the BI reports come from and where they go.
 */
public class ReportConfig {
    private String clientId;
    private String cloudId;
    private String gameId;
    private String userId;
    /**
     * The full URL that reports are POSTed to, used without any path added.
     */
    private String biServer;
    private boolean debug;

    public String getClientId() {
        return clientId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getUserId() {
        return userId;
    }

    public String getBIServer() {
        return biServer;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final ReportConfig config = new ReportConfig();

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

        public Builder withUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder withBIServer(String biServer) {
            config.biServer = biServer;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public ReportConfig build() {
            return config;
        }
    }
}
