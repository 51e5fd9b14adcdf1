/*
 * Loading a banner for one slot of a channel's ad config, with results reported through the
 * BannerListener.
 */
package com.ads.tuyooads.sdk;

import android.app.Activity;

import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.BannerListener;

public interface SdkBanner {
    void loadBanner(Activity activity, AdConfig config, String slotId, BannerListener listener);
}
