/*
 * The no-op base lets an SDK report a loaded banner with or without the AdBoxAd that describes it,
 * and the game reacts by overriding either overload.
 */
package com.ads.tuyooads.listener;

import android.view.View;

import com.ads.tuyooads.model.AdBoxAd;

/**
 * The game's banner callbacks. Every method is empty here, so a listener overrides only what it needs.
 */
public abstract class BannerListener {

    public void onBannerLoaded(View bannerView) {
    }

    public void onBannerLoaded(View bannerView, AdBoxAd adBoxAd) {
    }

    public void onBannerFailed(String error, int errorCode) {
    }

    public void onBannerClicked() {
    }

    public void onBannerCollapsed() {
    }

    public void onBannerImpression() {
    }
}
