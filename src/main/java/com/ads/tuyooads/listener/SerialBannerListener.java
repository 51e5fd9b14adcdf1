/*
 * Relays one banner provider's callbacks during a serial waterfall load to the caller's listener,
 * and posts a BI event for each step. All bind and set methods must be called before any callback
 * arrives, because the callbacks dereference these fields. Load results are ignored once the
 * shared timer reports a timeout. Otherwise a success stores the built ad under the unit id and
 * resets the manager's layers, and a failure asks the manager for the next provider or layer,
 * reporting no fill only when both are used up.
 */
package com.ads.tuyooads.listener;

import android.view.View;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.bi.ReportBIEvent;
import com.ads.tuyooads.channel.BannerManager;
import com.ads.tuyooads.channel.StatusManager;
import com.ads.tuyooads.channel.AlriTraChannel;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.sdk.AdSdk;
import com.ads.tuyooads.sdk.SdkBanner;
import com.ads.tuyooads.timer.ADBoxTimer;
import com.ads.tuyooads.utils.SDKLog;

public class SerialBannerListener extends BannerListener {

    private BannerListener rebackListener;
    private ADBoxTimer adBoxTimer;
    private BannerManager manager;
    private AlriTraChannel alriTraChannel;
    /**
     * Priority is only copied into BI reports; unitId keys the StatusManager entries and the
     * policyId field, and slotId goes into logs, the built ad and reports.
     */
    private String priority;
    private String unitId;
    private String slotId;
    private SdkBanner sdkBanner;

    public void bindListener(BannerListener bannerListener) {
        rebackListener = bannerListener;
    }

    public void bindTimer(ADBoxTimer adboxTimer) {
        this.adBoxTimer = adboxTimer;
    }

    public void bindManager(BannerManager manager) {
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

    public void setSDK(SdkBanner sdkBanner) {
        this.sdkBanner = sdkBanner;
    }

    @Override
    public void onBannerLoaded(View bannerView) {
        if (!adBoxTimer.getTimeoutStatus()) {
            // Stop the timer first so it cannot fire a timeout for a load that has already
            // succeeded.
            adBoxTimer.cancelAdTimer();

            SDKLog.i("============ adbox banner load success >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);

            // A banner success resets the unit's policy status to NONE and stores the built ad,
            // which holds the view, under unitId so later lookups by that id find it.
            StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);
            AdBoxAd adBoxAd = new AdBoxAd.Builder()
                    .withChannel(alriTraChannel)
                    .withSlotId(slotId)
                    .withSDK((AdSdk) sdkBanner)
                    .withBannerView(bannerView)
                    .build();
            StatusManager.getInstance().setAdBoxAdMap(unitId, adBoxAd);
            manager.resetLayers();

            // Both loaded overloads are called, the view-only one first and then the one carrying
            // the built ad.
            rebackListener.onBannerLoaded(bannerView);
            rebackListener.onBannerLoaded(bannerView, adBoxAd);

            // Posts the unit-level load status event, then the per-provider load success event,
            // both with empty error fields.
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_SUCCESS,
                    slotId, alriTraChannel, priority, "", "", "");
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_SUCCESS,
                    slotId, alriTraChannel, priority, "", "", "");

        } else {
            SDKLog.i("adbox banner load time out >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
        }
    }

    @Override
    public void onBannerFailed(String error, int errorCode) {

        // A failure that arrives after the timeout only logs, so it neither starts another
        // provider nor reports no fill.
        if (!adBoxTimer.getTimeoutStatus()) {
            adBoxTimer.cancelAdTimer();
            SDKLog.i("adbox banner load failed >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
            SDKLog.i("adbox banner load failed >>  "
                    + error + ", code:" + errorCode);

            // Fall through the waterfall: next provider, then next layer, otherwise report no fill
            if (manager.getProvidersLength() > 0) {
                manager.loadAdBySerial();
            } else if (manager.getLayersLength() > 0) {
                manager.loadLayersBySerial();
            } else {
                // Reached only when both counts are zero, for example when the last provider of
                // the last layer fails.
                SDKLog.i("============ adbox banner load failed >>  "
                        + alriTraChannel.getChannel() + ", slotId:" + slotId);

                StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);

                rebackListener.onBannerFailed("Load waterfall end and no fill",
                        100038);

                // Unit-level failure event: the slot id and priority are empty, the channel is
                // null and repeatTimes is -1.
                reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL,
                        "", null, "", "Load waterfall end and no fill",
                        String.valueOf(100038), String.valueOf(-1));

            }

            // Posted after every failure that is not timed out, whichever branch ran, so the final
            // failure yields both this event and the unit-level one above.
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL,
                    slotId, alriTraChannel, priority, error, String.valueOf(errorCode), "");

        } else {
            SDKLog.i("adbox banner load time out >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
        }
    }


    @Override
    public void onBannerClicked() {
        // Click, collapse and impression are not gated by the timer and are forwarded whenever the
        // provider reports them; collapse posts no BI event.
        super.onBannerClicked();
        SDKLog.i("============ adbox banner click >>  " + alriTraChannel.getChannel() + ", slotId:" + slotId);
        rebackListener.onBannerClicked();
        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_CLICK,
                slotId, alriTraChannel, priority, "", "", "");

    }

    @Override
    public void onBannerCollapsed() {
        super.onBannerCollapsed();
        SDKLog.i("============ adbox banner close >>  " + alriTraChannel.getChannel() + ", slotId:" + slotId);
        rebackListener.onBannerCollapsed();

    }

    @Override
    public void onBannerImpression() {
        super.onBannerImpression();
        SDKLog.i("============ adbox banner impression >>  " + alriTraChannel.getChannel() + ", slotId:" + slotId);
        rebackListener.onBannerImpression();

        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_SHOW_SUCCESS,
                slotId, alriTraChannel, priority, "", "", "");
    }


    /**
     * The slotId and priority parameters shadow the fields, so callers can send empty values;
     * errMsg is passed through addStatusTag with unitId before it is added.
     */
    private void reportBiLog(int event, String slotId, AlriTraChannel channel, String priority,
                             String errMsg, String errCode, String repeatTimes) {
        ReportBIEvent.Builder()
                .withCommonIdBIString()
                .withAdManagerCommonBIString()
                .withBIString("adType", "banner")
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
