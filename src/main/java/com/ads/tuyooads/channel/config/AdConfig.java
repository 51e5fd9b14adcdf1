/*
 * Immutable holder of one unit id, used as the policyId key for StatusManager, the load request
 * and BI reports.
 */
package com.ads.tuyooads.channel.config;

/**
 * One load of an ad unit (the policyId the ad server knows).
 */
public class AdConfig {
    private final String unitId;

    public AdConfig(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
