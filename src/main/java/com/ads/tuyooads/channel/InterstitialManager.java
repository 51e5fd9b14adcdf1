/*
 * Runs an interstitial unit through a serial waterfall. loadAd checks the unit's status in
 * StatusManager, and requestAdSlotInfo posts the unit to the ad server; loadLayersBySerial and
 * loadAdBySerial then drain the response's layers one layer and one provider at a time. Each
 * provider is loaded through the ad network SDK that createAdView found for its channel, guarded
 * by a load timer and a SerialInterstitialListener hook. A failure thrown while starting a step
 * reaches a SerialSubscribeErrorConsumer, whose reload listener picks the next provider, the next
 * layer or the end. mConfig, mLayers, mProviders, priority and serialHook hold the current load's
 * state for all these steps.
 */
package com.ads.tuyooads.channel;

import android.app.Activity;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.bi.ReportBIEvent;
import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.channel.observer.SerialSubscribeErrorConsumer;
import com.ads.tuyooads.error.exception.LayerException;
import com.ads.tuyooads.listener.ADBoxTimerListener;
import com.ads.tuyooads.listener.InterstitialListener;
import com.ads.tuyooads.listener.SerialInterstitialListener;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.networks.EasyHttpManager;
import com.ads.tuyooads.queue.InitQueue;
import com.ads.tuyooads.sdk.InterstitialSdks;
import com.ads.tuyooads.sdk.SdkInterstitial;
import com.ads.tuyooads.thirdSDK.ThirdSDKManager;
import com.ads.tuyooads.timer.ADBoxTimer;
import com.ads.tuyooads.utils.SDKLog;
import com.alritra.component.network.exception.ApiException;
import com.alritra.component.network.response.SimpleResponse;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads interstitials through the same serial waterfall as banners, holds the loaded one, and
 * shows it when the game asks.
 */
public class InterstitialManager extends AdManager<InterstitialListener> {
    /**
     * Priority of the layer in progress, as text. It is reset to "" for each new response and
     * copied into hooks, reports and LayerExceptions.
     */
    private String priority = "";

    /**
     * The game's listener. loadAd and the waterfall call it directly, so setADListener has to come
     * before loadAd.
     */
    private InterstitialListener listener;

    /**
     * Config of the latest loadAd call; callbacks read its unit id when they run, not when they
     * were created.
     */
    private AdConfig mConfig;

    /**
     * Channel name to ad network SDK, filled by createAdView and never cleared, so channels found
     * in an earlier call stay.
     */
    private Map<String, SdkInterstitial> sdkMap = new HashMap<>();
    private ArrayList<AlriTraChannel> successChannels = new ArrayList<>();

    /**
     * Layers of the latest response, consumed from the front; null until the first response
     * arrives.
     */
    private JSONArray mLayers;
    /**
     * Providers of the current layer, consumed from the front; starts empty.
     */
    private JSONArray mProviders = new JSONArray();

    /**
     * Hook of the provider started last; showAd arms its show time-out with it.
     */
    private SerialInterstitialListener serialHook;

    @Override
    public void createAdView(Activity activity) {
        mActivity = activity;

        // Cleared first so the list holds only what getSuccessQueue puts in for this call.
        successChannels.clear();
        InitQueue.getInstance().getSuccessQueue(successChannels);

        for (AlriTraChannel alriTraChannel : successChannels) {
            SdkInterstitial sdkInterstitial = InterstitialSdks.get().getSDK(alriTraChannel.getChannel());
            // A channel without a registered interstitial SDK is logged and left out; a provider
            // routed to it later fails with 100003.
            if (sdkInterstitial != null)
                sdkMap.put(alriTraChannel.getChannel(), sdkInterstitial);
            else
                SDKLog.i("InterstitialManager createAdView don't find sdk channel ==> " + alriTraChannel.getChannel());
        }

    }


    @Override
    public void setADListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(AdConfig config) {

        mConfig = config;

        // With no SDK in sdkMap the call only logs: the listener hears nothing and the status
        // stays as it was.
        if (sdkMap != null && sdkMap.size() > 0) {

            // Only a unit in NONE, with third SDKs initialised, starts the load: the status
            // becomes LOADING, the repeat count goes to 0, then the slot request is sent.
            if (canLoad(config.getUnitId())) {
                StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.LOADING);
                StatusManager.getInstance().resetFrequencyCount(mConfig.getUnitId());
                requestAdSlotInfo();
            } else if (StatusManager.getInstance().isPolicyIdLoading(mConfig.getUnitId())) {
                if (StatusManager.getInstance().isOverFrequencyCount(mConfig.getUnitId())) {
                    listener.onInterstitialFailed("Don't call load method again while policyId is loading.", 100004);
                }
                StatusManager.getInstance().addFrequencyCount(mConfig.getUnitId());
                SDKLog.i("adbox interstitial stop loading, errMsg: PolicyId is loading. Left retry times: " + StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId()));
                reportAdLoadErrorEvent("Don't call load method again while policyId is loading.", 100004, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, String.valueOf(StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId())));
            } else if (!ThirdSDKManager.getInstance().isinitSuccess()) {
                listener.onInterstitialFailed("Third sdk init has not succeeded.", 100006);
                reportAdLoadErrorEvent("Third sdk init has not succeeded.", 100006, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, "");
            }
        } else {
            SDKLog.e("Please call initSDK before loadAd");
        }
    }

    /**
     * Shows the interstitial loaded for the unit. The show time-out ends the show as a playback
     * error when the ad network SDK reports neither close nor error in time.
     */
    public void showAd(AdConfig config) {
        // Needs LOADED status and a stored AdBoxAd for the unit; otherwise the call only logs and
        // the listener is not called.
        final String unitId = config.getUnitId();
        AdBoxAd adBoxAd = StatusManager.getInstance().getAdBoxAdMap(unitId);
        if (adBoxAd == null || StatusManager.getInstance().getPolicyIdStatus(unitId) != StatusManager.PolicyIdStatus.LOADED) {
            SDKLog.e("adbox interstitial is not loaded: " + unitId);
            return;
        }
        // Captured so the time-out reports to this hook even if a later load replaces serialHook.
        final SerialInterstitialListener hook = serialHook;
        StatusManager.getInstance().startShowTimeout(unitId, new ADBoxTimerListener() {
            @Override
            public void onTimeOut() {
                hook.onInterstitialPlaybackError("Show ad time out.", 100046);
            }
        });
        // The SDK is picked by the ad's channel name, so the ad is shown by the SDK that loaded
        // it.
        sdkMap.get(adBoxAd.getChannel().getChannel()).showInterstitial(mActivity, adBoxAd.getSlotId());
    }

    public boolean canLoad(String policyId) {
        SDKLog.i("adbox current policyId: " + policyId + ", status: " + StatusManager.getInstance().getPolicyIdStatus(policyId));
        // True only for a unit in NONE, or never seen, once the third SDKs report init success.
        return ThirdSDKManager.getInstance().isinitSuccess() && StatusManager.getInstance().isPolicyIdCanLoad(policyId);
    }

    private void requestAdSlotInfo() {
        try {

            // The response callbacks run later. Every failure path sets the unit back to NONE
            // before calling the listener, so the game can call loadAd again from inside that
            // callback.
            EasyHttpManager.newInstance().post("/api/adbox/1.6/load").upJson(EasyHttpManager.newInstance().prepareLoadParams(mConfig.getUnitId())).execute(new SimpleResponse<String>() {

                @Override
                public void onSuccess(String response) {
                    try {
                        SDKLog.i("adbox interstitial load response success >>  " + response);

                        JSONObject json = new JSONObject(response);
                        SDKLog.i("=============> interstitial start load Serial, loadFrequencyCount " + StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId()));

                        // getJSONArray throws a JSONException when "layers" is missing, which the
                        // catch below turns into 100000; an empty array fails with 100025 instead.
                        mLayers = json.getJSONArray("layers");
                        // Cleared so a first layer that throws before its priority is read reports
                        // no stale priority.
                        priority = "";
                        if (mLayers != null && mLayers.length() > 0) {
                            // Runs synchronously up to the first provider's loadInterstitial call.
                            // So the success event below is posted after the waterfall has
                            // started, and also after a 100025 failure.
                            loadLayersBySerial();
                        } else {
                            SDKLog.i("adbox interstitial layers is empty >>  " + mConfig.getUnitId());
                            StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                            listener.onInterstitialFailed("load ad in layers: Providers is null", 100025);
                            reportAdLoadErrorEvent("load ad in layers: Providers is null", 100025, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, String.valueOf(-1));
                        }

                        reportBiLog()
                                .withBIString("providers", "")
                                .withBIString("slotIds", "")
                                .post(ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_SUCCESS);


                    } catch (Exception e) {
                        SDKLog.i("adbox interstitial load response success exception >>  " + e.getMessage());
                        StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                        listener.onInterstitialFailed(e.getMessage(), 100000);
                        reportAdLoadErrorEvent(e.getMessage(), 100000, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ApiException e) {
                    SDKLog.i("adbox interstitial load response error >>  " + e.getCode() + "::" + e.getMessage());
                    StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);

                    listener.onInterstitialFailed(e.getMessage(), 100002);
                    reportAdLoadErrorEvent(e.getMessage(), 100002, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");

                    e.printStackTrace();
                }

            });

            reportBiLog().post(ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT);

        } catch (Exception e) {
            SDKLog.i("adbox interstitial load request exception >>  " + e.getMessage());
            StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);

            listener.onInterstitialFailed(e.getMessage(), 100001);
            reportAdLoadErrorEvent(e.getMessage(), 100001, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");

            e.printStackTrace();

        }
    }

    public int getLayersLength() {
        return mLayers.length();
    }

    public int getProvidersLength() {
        return mProviders.length();
    }

    /**
     * With an empty array, the reload checks below find no layers left and end the chain.
     */
    public void resetLayers() {
        mLayers = new JSONArray();
    }

    /**
     * 按层依次取出下一层，并加载该层的广告
     */
    public void loadLayersBySerial() {
        // Trace for layers [L1 with providers A and B, L2 with C]. This call removes L1, and
        // loadAdBySerial removes A. If starting A throws, the provider reload moves to B, then to
        // L2 and C. Only when both arrays are empty does the error consumer set NONE and call the
        // listener.
        adObservable(this.mLayers).take(1
        ).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {

                SDKLog.i("adObservable -->> loadLayersBySerial next");
                SDKLog.i("adbox interstitial loadLayersBySerial: accept JSONObject >>  " + jsonObject);

                mProviders = jsonObject.getJSONArray("providers");
                // A layer without "priority" counts as priority "1".
                priority = String.valueOf(jsonObject.optInt("priority", 1));

                if (mProviders != null && mProviders.length() > 0) {
                    SDKLog.i("============ begin load interstitial providers ============");
                    SDKLog.i("============ priority: " + priority);
                    loadAdBySerial();
                } else {
                    SDKLog.i("adbox interstitial loadLayersBySerial: Providers is null");
                    // The exception reaches the error consumer below, whose reload goes straight
                    // to the next layer. A missing "providers" key throws a JSONException above
                    // instead, which arrives there with code 0.
                    throw new LayerException("load ad in layers: Providers is null", 100025);
                }
            }
        }, new SerialSubscribeErrorConsumer(listener, mConfig.getUnitId(), new ReLoadListener() {
            @Override
            public boolean OnReloadBySerial(String reportPriority, String reportSlotId, String reportProvider, String reportErrorMsg, int reportErrorCode) {

                // Unlike the provider-level reload, this one posts no per-provider failure event.
                if (mLayers.length() <= 0) {
                    SDKLog.i("adbox interstitial loadLayersBySerial OnReloadBySerial end");
                    return false;
                } else {
                    SDKLog.i("adbox interstitial loadLayersBySerial OnReloadBySerial next");
                    loadLayersBySerial();
                    return true;
                }

            }
        }));
    }

    /**
     * 按顺序取出当前层的下一个provider，并用对应的第三方SDK加载广告
     */
    public void loadAdBySerial() {
        adObservable(this.mProviders).take(1
        ).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                SDKLog.i("adObservable -->> loadAdBySerial next");
                SDKLog.i("adbox interstitial loadAdBySerial: accept JSONObject >>  " + jsonObject);

                // A provider without "params" throws a JSONException here, which arrives with code
                // 0; a missing slotId reads as "".
                String slotId = jsonObject.getJSONObject("params").optString("slotId");
                // An unknown provider name becomes a channel of its own name, which sdkMap does
                // not hold, so it fails below with 100003.
                AlriTraChannel channel = AdboxManager.getInstance().getChannelByProvider(jsonObject.optString("provider"));

                SdkInterstitial sdkInterstitial = sdkMap.get(channel.getChannel());
                if (sdkInterstitial == null) {
                    SDKLog.i("adbox interstitial no corresponding sdk found >>  " + channel.getChannel());
                    throw new LayerException("No corresponding sdk found, please check config.", 100003, priority, slotId, AdboxManager.getInstance().getProviderByChannel(channel));
                }

                SDKLog.i("\r\n");
                SDKLog.i("------------<<< begin load interstitial >>>------------");
                SDKLog.i("------------<<< " + channel.getChannel() + ",  policyId: " + mConfig.getUnitId() + ",  slotId: " + slotId + ",  slot name: " + jsonObject.optString("name") + "\n");
                SDKLog.i("------------<<< begin end interstitial >>>------------");
                SDKLog.i("\r\n");

                ADBoxTimer timer = new ADBoxTimer<>();
                final SerialInterstitialListener serialHook = new SerialInterstitialListener();
                // Late results of earlier providers are dropped by their timers, so the newest hook
                // is the one whose ad loads and is shown.
                InterstitialManager.this.serialHook = serialHook;
                // The load time-out comes from ThirdSDKManager; when it fires, the hook gets
                // 100005 as if the SDK had failed.
                timer.createAdTimer(ThirdSDKManager.getInstance().getLoadTimeout(), new ADBoxTimerListener() {
                    @Override
                    public void onTimeOut() {
                        serialHook.onInterstitialFailed("Load ad time out.", 100005);
                    }
                });

                // All bindings are made before loadInterstitial, since the SDK gets the hook in
                // that call and may use it at once.
                serialHook.bindManager(InterstitialManager.this);
                serialHook.bindTimer(timer);
                serialHook.bindListener(listener);
                serialHook.setPriority(priority);
                serialHook.setAlriTraChannel(channel);
                serialHook.setUnitId(mConfig.getUnitId());
                serialHook.setSDK(sdkInterstitial);
                serialHook.setSlotId(slotId);

                try {
                    sdkInterstitial.loadInterstitial(mActivity, mConfig, slotId, serialHook);
                } catch (Exception e) {
                    SDKLog.i("adbox interstitial load catch exception >>  " + e.getMessage());
                    // Cancelled so the time-out cannot raise a second failure for a provider
                    // already handed to the error consumer as 100045.
                    timer.cancelAdTimer();
                    throw new LayerException(e.getMessage(), 100045, priority, slotId, AdboxManager.getInstance().getProviderByChannel(channel));
                }

                // The load event is posted only when loadInterstitial returned without throwing.
                reportBiLog()
                        .withBIString("mark", "serial")
                        .withBIString("slotId", slotId)
                        .withBIString("provider", AdboxManager.getInstance().getProviderByChannel(channel))
                        .withBIString("priority", priority)
                        .post(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD);
            }
        }, new SerialSubscribeErrorConsumer(listener, mConfig.getUnitId(), new ReLoadListener() {
            @Override
            public boolean OnReloadBySerial(String reportPriority, String reportSlotId, String reportProvider, String reportErrorMsg, int reportErrorCode) {
                // The failed provider is reported first, while the unit is still LOADING, so its
                // errMsg carries "[status: LOADING]".
                reportSingleAdLoadErrorEvent(reportPriority, reportSlotId, reportProvider, reportErrorMsg, reportErrorCode);

                // The next provider in this layer comes first, then the next layer; the result is
                // false only when both queues are empty.
                if (mProviders.length() <= 0) {

                    if (mLayers.length() <= 0) {
                        SDKLog.i("adbox interstitial loadAdBySerial OnReloadBySerial end");
                        return false;
                    } else {
                        SDKLog.i("adbox interstitial loadAdBySerial OnReloadBySerial next loadLayersBySerial");
                        loadLayersBySerial();
                        return true;
                    }
                } else {
                    SDKLog.i("adbox interstitial loadAdBySerial OnReloadBySerial next");
                    loadAdBySerial();
                    return true;
                }
            }
        }));

    }

    private ReportBIEvent reportBiLog() {
        // Uses the unit of the current mConfig, so a report written after another loadAd carries
        // the newer unit.
        return reportBiLog(mConfig.getUnitId());
    }

    /**
     * An empty frequencyCount leaves repeatTimes out of the event. "-1" marks a response with no
     * layers.
     */
    private void reportAdLoadErrorEvent(String errMsg, int errCode, int cmd, String frequencyCount) {
        // errMsg gets the status at report time. Failure paths set NONE first, so "timeout" goes
        // out as "timeout [status: NONE]", while a repeat call reports "[status: LOADING]".
        reportBiLog()
                .withBIString("mark", "serial")
                .withBIString("errCode", String.valueOf(errCode))
                .withBIString("errMsg", StatusManager.getInstance().addStatusTag(mConfig.getUnitId(), errMsg))
                .withBIString("repeatTimes", frequencyCount)
                .post(cmd);
    }

    private void reportSingleAdLoadErrorEvent(String reportPriority, String reportSlotId, String reportProvider, String reportErrorMsg, int reportErrorCode) {
        // Posted once per failed provider with the fields the LayerException carried; for other
        // exceptions, slot, provider and priority are "".
        reportBiLog()
                .withBIString("mark", "serial")
                .withBIString("slotId", reportSlotId)
                .withBIString("provider", reportProvider)
                .withBIString("errCode", String.valueOf(reportErrorCode))
                .withBIString("errMsg", StatusManager.getInstance().addStatusTag(mConfig.getUnitId(), reportErrorMsg))
                .withBIString("priority", reportPriority)
                .post(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL);
    }
}
