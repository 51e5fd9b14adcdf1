/*
 * What the game can call on an ad's SDK through AdBoxAd.getSDK.
 */
package com.ads.tuyooads.sdk;

/**
 * What every ad network SDK answers, whatever ad types it serves.
 */
public interface AdSdk {
    void bannerHide();

    void nativeFeedHide();
}
