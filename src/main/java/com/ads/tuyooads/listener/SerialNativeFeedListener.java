/*
 * Relays one native-feed provider's callbacks during a serial waterfall load to the caller's
 * listener, and posts a BI event for each step. All bind and set methods must be called before any
 * callback, because each callback dereferences these fields. Load results are dropped once the
 * shared timer reports a timeout. Otherwise a success stores an ad holding the feed view under the
 * unit id, and a failure moves on to the next provider or layer, or ends with a no-fill report.
 * Click, close and impression are forwarded without a timer check.
 */
package com.ads.tuyooads.listener;

import android.view.View;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.bi.ReportBIEvent;
import com.ads.tuyooads.channel.NativeFeedManager;
import com.ads.tuyooads.channel.StatusManager;
import com.ads.tuyooads.channel.AlriTraChannel;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.sdk.AdSdk;
import com.ads.tuyooads.sdk.SdkNativeFeed;
import com.ads.tuyooads.timer.ADBoxTimer;
import com.ads.tuyooads.utils.SDKLog;

public class SerialNativeFeedListener extends NativeFeedListener {

    private NativeFeedListener rebackListener;
    private ADBoxTimer adBoxTimer;
    private NativeFeedManager manager;
    private AlriTraChannel alriTraChannel;
    private String priority;
    private String unitId;
    private String slotId;
    /**
     * Kept only so a successful load can attach this SDK instance to the built ad.
     */
    private SdkNativeFeed sdkNativeFeed;

    public void bindListener(NativeFeedListener nativeFeedListener) {
        rebackListener = nativeFeedListener;
    }

    public void bindTimer(ADBoxTimer adboxTimer) {
        this.adBoxTimer = adboxTimer;
    }

    public void bindManager(NativeFeedManager manager) {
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

    public void setSDK(SdkNativeFeed sdkNativeFeed) {
        this.sdkNativeFeed = sdkNativeFeed;
    }

    @Override
    public void onNativeFeedLoadSuccess(View view) {
        if (!adBoxTimer.getTimeoutStatus()) {
            // Cancel so the timer cannot report a timeout after this success.
            adBoxTimer.cancelAdTimer();

            SDKLog.i("============ adbox nativeFeed load success >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);

            // As with banners, the unit's policy status is reset to NONE on success rather than
            // marked loaded, and the ad holding the feed view is stored under unitId.
            StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);

            AdBoxAd adBoxAd = new AdBoxAd.Builder()
                    .withChannel(alriTraChannel)
                    .withSlotId(slotId)
                    .withSDK((AdSdk) sdkNativeFeed)
                    .withNativeFeedView(view)
                    .build();
            StatusManager.getInstance().setAdBoxAdMap(unitId, adBoxAd);
            // The waterfall ends here, so the manager's layers are reset.
            manager.resetLayers();


            // Both success overloads are called, the view-only one first and then the one with the
            // built ad.
            rebackListener.onNativeFeedLoadSuccess(view);
            rebackListener.onNativeFeedLoadSuccess(view, adBoxAd);

            // Posts the unit-level status event, then the per-provider success event.
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_SUCCESS,
                    slotId, alriTraChannel, priority, "", "", "");
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_SUCCESS,
                    slotId, alriTraChannel, priority, "", "", "");

        } else {
            SDKLog.i("adbox nativeFeed load time out >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
        }
    }

    @Override
    public void onNativeFeedLoadFailed(String error, int errorCode) {


        // A late failure after the timeout only logs, so it neither advances the waterfall nor
        // reports no fill.
        if (!adBoxTimer.getTimeoutStatus()) {
            adBoxTimer.cancelAdTimer();
            SDKLog.i("adbox nativeFeed load failed >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
            SDKLog.i("adbox nativeFeed load failed >>  "
                    + error + ", code:" + errorCode);

            // Fall through the waterfall: next provider, then next layer, otherwise report no fill
            if (manager.getProvidersLength() > 0) {
                // Providers remaining in the current layer come first; with zero providers but,
                // say, two layers left, the next layer loads; with both at zero, the caller gets
                // no fill.
                manager.loadAdBySerial();
            } else if (manager.getLayersLength() > 0) {
                manager.loadLayersBySerial();
            } else {
                SDKLog.i("============ adbox nativeFeed load failed >>  "
                        + alriTraChannel.getChannel() + ", slotId:" + slotId);

                // Clear the unit's status before the no-fill callback.
                StatusManager.getInstance().setPolicyIdStatus(unitId, StatusManager.PolicyIdStatus.NONE);

                rebackListener.onNativeFeedLoadFailed("Load waterfall end and no fill",
                        100038);

                // Unit-level failure event with an empty slot id and priority, a null channel and
                // repeatTimes of -1.
                reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL,
                        "", null, "", "Load waterfall end and no fill",
                        String.valueOf(100038), String.valueOf(-1));

            }

            // Posted for every failure that is not timed out, so a final failure produces this
            // per-provider event as well as the unit-level one.
            reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL,
                    slotId, alriTraChannel, priority, error, String.valueOf(errorCode), "");

        } else {
            SDKLog.i("adbox nativeFeed load time out >>  "
                    + alriTraChannel.getChannel() + ", slotId:" + slotId);
        }
    }


    @Override
    public void onNativeFeedClicked() {
        // Click and close call no superclass method and change no status; they only log, forward
        // and post an event.
        SDKLog.i("============ adbox nativeFeed click >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);
        rebackListener.onNativeFeedClicked();
        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_CLICK,
                slotId, alriTraChannel, priority, "", "", "");
    }

    @Override
    public void onNativeFeedClosed() {
        SDKLog.i("============ adbox nativeFeed closed >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);

        rebackListener.onNativeFeedClosed();
        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_CLOSE,
                slotId, alriTraChannel, priority, "", "", "");
    }

    @Override
    public void onNativeFeedImpression() {
        // Impression calls the superclass first, then forwards and posts a show-success event.
        super.onNativeFeedImpression();
        SDKLog.i("============ adbox nativeFeed impression >>  "
                + alriTraChannel.getChannel() + ", slotId:" + slotId);
        rebackListener.onNativeFeedImpression();

        reportBiLog(ADBoxEventEnum.ADBOX_EVENT_ADS_SHOW_SUCCESS,
                slotId, alriTraChannel, priority, "", "", "");
    }

    /**
     * The slotId and priority parameters shadow the fields so that callers can pass empty values;
     * errMsg is tagged via addStatusTag with unitId.
     */
    private void reportBiLog(int event, String slotId, AlriTraChannel channel, String priority,
                             String errMsg, String errCode, String repeatTimes) {
        ReportBIEvent.Builder()
                .withCommonIdBIString()
                .withAdManagerCommonBIString()
                .withBIString("adType", "nativeFeed")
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
