/*
 * Serves as the error consumer of every serial waterfall subscription, receiving any failure
 * thrown while a layer or provider starts. A LayerException supplies the priority, slot, provider
 * and code for the report. The reload listener then tries the next step, and only when it says
 * nothing is left does the unit's load end.
 */
package com.ads.tuyooads.channel.observer;

import com.ads.tuyooads.channel.ReLoadListener;
import com.ads.tuyooads.channel.StatusManager;
import com.ads.tuyooads.error.exception.LayerException;
import com.ads.tuyooads.listener.BannerListener;
import com.ads.tuyooads.listener.InterstitialListener;
import com.ads.tuyooads.listener.NativeFeedListener;
import com.ads.tuyooads.utils.SDKLog;

import io.reactivex.functions.Consumer;

/**
 * Takes a failure of the serial waterfall: asks the reload listener to go on, and when nothing is
 * left puts the unit back to NONE and tells the bound listener that the load failed.
 */
public class SerialSubscribeErrorConsumer implements Consumer<Throwable> {
    /**
     * Held as Object so one class serves banner, native feed and interstitial listeners; any other
     * type, or null, gets no callback.
     */
    private final Object listener;
    private final String unitId;
    private final ReLoadListener reLoadListener;

    public SerialSubscribeErrorConsumer(Object listener, String unitId, ReLoadListener reLoadListener) {
        this.listener = listener;
        this.unitId = unitId;
        this.reLoadListener = reLoadListener;
    }

    @Override
    public void accept(Throwable throwable) {
        // Defaults for other exceptions: a JSONException, for example, arrives with code 0 and
        // empty priority, slot and provider.
        String priority = "";
        String slotId = "";
        String provider = "";
        int code = 0;
        if (throwable instanceof LayerException) {
            LayerException e = (LayerException) throwable;
            priority = e.getPriority();
            slotId = e.getSlotId();
            provider = e.getProvider();
            code = e.getCode();
        }
        String msg = throwable.getMessage();
        SDKLog.i("adbox serial load error >>  " + unitId + ", " + msg + ", code:" + code);

        // NONE is set before the callback, so a listener that calls loadAd again from it passes
        // canLoad.
        if (!reLoadListener.OnReloadBySerial(priority, slotId, provider, msg, code)) {
            StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);
            if (listener instanceof BannerListener) {
                ((BannerListener) listener).onBannerFailed(msg, code);
            } else if (listener instanceof NativeFeedListener) {
                ((NativeFeedListener) listener).onNativeFeedLoadFailed(msg, code);
            } else if (listener instanceof InterstitialListener) {
                ((InterstitialListener) listener).onInterstitialFailed(msg, code);
            }
        }
    }
}
