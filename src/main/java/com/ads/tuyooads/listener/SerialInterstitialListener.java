/*
 * Relays one interstitial provider's callbacks during a serial waterfall load to the caller's
 * listener, and keeps the unit's status in StatusManager in step with the ad's life. All bind and
 * set methods must be called before any callback, because the callbacks dereference these fields.
 * Load results arriving after the shared timer reports a timeout are only logged. A success marks
 * the unit LOADED and stores the ad, while a failure moves to the next provider or layer, or
 * reports no fill. Show sets SHOWING and records the slot, and close or a playback error clears
 * both.
 */
package com.ads.tuyooads.listener;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.bi.ReportBIEvent;
import com.ads.tuyooads.cache.KVCache.PlayCache;
import com.ads.tuyooads.channel.InterstitialManager;
import com.ads.tuyooads.channel.StatusManager;
import com.ads.tuyooads.channel.AlriTraChannel;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.sdk.AdSdk;
import com.ads.tuyooads.sdk.SdkInterstitial;
import com.ads.tuyooads.timer.ADBoxTimer;
import com.ads.tuyooads.utils.SDKLog;

public class SerialInterstitialListener extends InterstitialListener {

    private InterstitialListener rebackListener;
    private ADBoxTimer adBoxTimer;
    private InterstitialManager manager;
    private AlriTraChannel alriTraChannel;
    private String priority;
    private String unitId;
    private String slotId;
    private SdkInterstitial sdkInterstitial;


    public void bindListener(InterstitialListener interstitialListener) {
        rebackListener = interstitialListener;
    }

    public void bindTimer(ADBoxTimer adboxTimer) {
        this.adBoxTimer = adboxTimer;
    }

    public void bindManager(InterstitialManager manager) {
        this.manager = manager;
    }

    public void setAlriTraChannel(AlriTraChannel alriTraChannel) {
        this.alriTraChannel = alriTraChannel;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSDK(SdkInterstitial sdkInterstitial) {
        this.sdkInterstitial = sdkInterstitial;
    }


    @Override
    public void onInterstitialLoaded() {
        if (!adBoxTimer.getTimeoutStatus()) {
            // Cancel first so the timer cannot later report a timeout for a load that already
            // succeeded.
            adBoxTimer.cancelAdTimer();

            SDKLog.i("============ adbox interstitial load success >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);

            // Unlike the view-based ad types, the unit is marked LOADED here, and the stored ad
            // carries no view because it is shown later through the SDK.
            StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.LOADED);
            AdBoxAd adBoxAd = new AdBoxAd.Builder()
                    .withChannel(alriTraChannel)
                    .withSlotId(slotId)
                    .withSDK((AdSdk) sdkInterstitial)
                    .build();
            StatusManager.getInstance().setAdBoxAdMap(unitId, adBoxAd);
            // The waterfall ends on this success, so the manager's layers are reset.
            manager.resetLayers();

            // The plain overload is called first, then the one carrying the built ad.
            rebackListener.onInterstitialLoaded();
            rebackListener.onInterstitialLoaded(adBoxAd);

            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_SUCCESS,
                    slotId, alriTraChannel, priority, "", "", "");
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_SUCCESS,
                    slotId, alriTraChannel, priority, "", "", "");

        } else {
            SDKLog.i("adbox interstitial load time out >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
        }
    }

    @Override
    public void onInterstitialFailed(String error, int errorCode) {
        // A failure after timeout only logs; it neither advances the waterfall nor reports no
        // fill.
        if (!adBoxTimer.getTimeoutStatus()) {
            adBoxTimer.cancelAdTimer();
            SDKLog.i("adbox interstitial load failed >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
            SDKLog.i("adbox interstitial load failed >>  "
                    + error + ", code:" + errorCode);

            // Fall through the waterfall: next provider, then next layer, otherwise report no fill
            if (manager.getProvidersLength() > 0) {
                // Providers left in the current layer are tried before moving to another layer;
                // when both counts are zero, the no-fill branch runs.
                manager.loadAdBySerial();
            } else if (manager.getLayersLength() > 0) {
                manager.loadLayersBySerial();
            } else {
                SDKLog.i("============ adbox interstitial load failed >>  "
                        + alriTraChannel.getChannel() + ", slotId:" + slotId);

                // Clear the unit's status before telling the caller that the waterfall ended with
                // no fill.
                StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);

                rebackListener.onInterstitialFailed("Load waterfall end and no fill",
                        100038);

                // Unit-level failure event with an empty slot id and priority, a null channel and
                // repeatTimes of -1.
                reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL,
                        "", null, "", "Load waterfall end and no fill",
                        String.valueOf(100038), String.valueOf(-1));

            }

            // Runs for every failure that is not timed out, so a final failure posts both this
            // per-provider event and the unit-level one above.
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL,
                    slotId, alriTraChannel, priority, error, String.valueOf(errorCode), "");

        } else {
            SDKLog.i("adbox interstitial load time out >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
        }
    }

    @Override
    public void onInterstitialShown() {
        super.onInterstitialShown();

        SDKLog.i("============ adbox interstitial show >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);

        // Records this slot as the one showing for the unit and marks it SHOWING; close and
        // playback error undo both.
        StatusManager.getInstance().setShowSlotIdMap(unitId, slotId);
        StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.SHOWING);
        // Increments the play count for this channel under the interstitial ad type in the
        // manager's ad cache.
        AdboxManager.getInstance().getAdCache().addCount(alriTraChannel.getChannel(), PlayCache.AdType.INTERSTITIAL);

        rebackListener.onInterstitialShown();

        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_SHOW_SUCCESS,
                slotId, alriTraChannel, priority, "", "", "");
    }

    @Override
    public void onInterstitialClicked() {
        super.onInterstitialClicked();
        SDKLog.i("============ adbox interstitial click >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);
        rebackListener.onInterstitialClicked();
        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_CLICK,
                slotId, alriTraChannel, priority, "", "", "");
    }

    @Override
    public void onInterstitialClosed() {
        super.onInterstitialClosed();
        SDKLog.i("============ adbox interstitial close >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);

        // Undo the show bookkeeping: stop the unit's show timeout, reset the status to NONE and
        // clear the showing slot.
        StatusManager.getInstance().cancelShowTimeout(unitId);
        StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);
        StatusManager.getInstance().setShowSlotIdMap(unitId, null);

        rebackListener.onInterstitialClosed();
        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_CLOSE,
                slotId, alriTraChannel, priority, "", "", "");
    }

    @Override
    public void onInterstitialPlaybackError(String error, int errorCode) {
        super.onInterstitialPlaybackError(error, errorCode);
        SDKLog.i("============ adbox interstitial playback error >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);
        SDKLog.i("adbox interstitial show failed >>  "
                + error + ", code:" + errorCode);

        // The same cleanup as on close, but the caller gets the error and a show-fail event is
        // posted with its message and code.
        StatusManager.getInstance().cancelShowTimeout(unitId);
        StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);
        StatusManager.getInstance().setShowSlotIdMap(unitId, null);

        rebackListener.onInterstitialPlaybackError(error, errorCode);
        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_SHOW_FAIL,
                slotId, alriTraChannel, priority, error, String.valueOf(errorCode), "");
    }

    /**
     * Builds one BI event tagged as an interstitial serial load; the slotId and priority
     * parameters shadow the fields, and errMsg is tagged through addStatusTag with unitId.
     */
    private void reportBiLog(int event, String slotId, AlriTraChannel channel, String priority,
                             String errMsg, String errCode, String repeatTimes) {
        ReportBIEvent.Builder()
                .withCommonIdBIString()
                .withAdManagerCommonBIString()
                .withBIString("adType", "interstitial")
                .withBIString("mark", "serial")
                .withBIString("policyId", unitId)
                .withBIString("slotId", slotId)
                .withBIString("provider", AdboxManager.getInstance().getProviderByChannel(channel))
                .withBIString("errCode", errCode)
                .withBIString("errMsg", StatusManager.getInstance().addStatusTag(unitId, errMsg))
                .withBIString("priority", priority)
                .withBIString("repeatTimes", repeatTimes)
                .post(event);
    }

}
