/*
 * The no-op base lets an SDK report load, show, click, close and playback failures; load success
 * comes with or without the AdBoxAd that describes it.
 */
package com.ads.tuyooads.listener;

import com.ads.tuyooads.model.AdBoxAd;

/**
 * The game's interstitial callbacks. Every method is empty here, so a listener overrides only what it needs.
 */
public abstract class InterstitialListener {

    public void onInterstitialLoaded() {
    }

    public void onInterstitialLoaded(AdBoxAd adBoxAd) {
    }

    public void onInterstitialFailed(String error, int errorCode) {
    }

    public void onInterstitialShown() {
    }

    public void onInterstitialClicked() {
    }

    public void onInterstitialClosed() {
    }

    public void onInterstitialPlaybackError(String error, int errorCode) {
    }
}
