/*
 * Loading a native feed view for one slot, with results reported through the NativeFeedListener.
 */
package com.ads.tuyooads.sdk;

import android.app.Activity;

import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.NativeFeedListener;

public interface SdkNativeFeed {
    void nativeFeedLoad(Activity activity, AdConfig config, String slotId, NativeFeedListener listener);
}
