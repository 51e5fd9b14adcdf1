/*
 * A value object put together through its Builder and handed to the game in the load callbacks.
 * Through getSDK the game reaches the network SDK behind the ad, for example to hide its banner or
 * feed view.
 */
package com.ads.tuyooads.model;

import android.view.View;

import com.ads.tuyooads.channel.AlriTraChannel;
import com.ads.tuyooads.sdk.AdSdk;

/**
 * A loaded ad: the channel and slot that filled it, the ad network SDK that holds it and its view.
 */
public class AdBoxAd {
    /**
     * Each field stays null until its with* call, so getters may return null for an ad that was
     * never given it.
     */
    private AlriTraChannel channel;
    private String slotId;
    private AdSdk sdk;
    private View bannerView;
    private View nativeFeedView;

    public AlriTraChannel getChannel() {
        return channel;
    }

    public String getSlotId() {
        return slotId;
    }

    public AdSdk getSDK() {
        return sdk;
    }

    public View getBannerView() {
        return bannerView;
    }

    public View getNativeFeedView() {
        return nativeFeedView;
    }

    @Override
    public String toString() {
        // Reads channel.getChannel() only when channel is set, so a builder that skipped
        // withChannel prints "channel=null" instead of throwing.
        return "AdBoxAd{channel=" + (channel == null ? null : channel.getChannel()) + ", slotId=" + slotId + "}";
    }

    /**
     * Every with* call writes straight into one AdBoxAd, and build returns that same object. A
     * with* call made after build therefore changes an ad that was already handed out.
     */
    public static class Builder {
        private final AdBoxAd ad = new AdBoxAd();

        public Builder withChannel(AlriTraChannel channel) {
            ad.channel = channel;
            return this;
        }

        public Builder withSlotId(String slotId) {
            ad.slotId = slotId;
            return this;
        }

        public Builder withSDK(AdSdk sdk) {
            ad.sdk = sdk;
            return this;
        }

        public Builder withBannerView(View view) {
            ad.bannerView = view;
            return this;
        }

        public Builder withNativeFeedView(View view) {
            ad.nativeFeedView = view;
            return this;
        }

        public AdBoxAd build() {
            return ad;
        }
    }
}
