/*
 * The no-op base lets an SDK report a loaded native feed view with or without its AdBoxAd, plus
 * failure, click, close and impression.
 */
package com.ads.tuyooads.listener;

import android.view.View;

import com.ads.tuyooads.model.AdBoxAd;

/**
 * The game's native feed callbacks. Every method is empty here, so a listener overrides only what it needs.
 */
public abstract class NativeFeedListener {

    public void onNativeFeedLoadSuccess(View view) {
    }

    public void onNativeFeedLoadSuccess(View view, AdBoxAd adBoxAd) {
    }

    public void onNativeFeedLoadFailed(String error, int errorCode) {
    }

    public void onNativeFeedClicked() {
    }

    public void onNativeFeedClosed() {
    }

    public void onNativeFeedImpression() {
    }
}
