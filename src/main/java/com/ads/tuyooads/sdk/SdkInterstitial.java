/*
 * One SDK instance serves all slots, so show needs the same slot id that load used.
 */
package com.ads.tuyooads.sdk;

import android.app.Activity;

import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.InterstitialListener;

/**
 * An interstitial is loaded first and shown later; show reports through the listener given to load.
 */
public interface SdkInterstitial {
    /**
     * The listener given here is also the one that hears shown, clicked, closed and playback
     * errors for the later show.
     */
    void loadInterstitial(Activity activity, AdConfig config, String slotId, InterstitialListener listener);

    void showInterstitial(Activity activity, String slotId);
}
