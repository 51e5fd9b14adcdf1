/*
 * Loads banner ads for one policy id. It asks the server for an ordered list of layers, then tries
 * each layer's providers one at a time through the matching third-party SdkBanner. After a failure
 * it moves on to the next provider, then to the next layer. createAdView must run first, since
 * loadAd only logs while sdkMap is empty. Per-policy load status, repeat-call counts and the
 * currently shown ad live in StatusManager, which loadAd checks and updates before any request.
 * Every stage posts a BI event through ReportBIEvent, and failures reach the app through the
 * BannerListener's onBannerFailed with a numeric code.
 */
package com.ads.tuyooads.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.bi.ReportBIEvent;
import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.channel.observer.SerialSubscribeErrorConsumer;
import com.ads.tuyooads.error.exception.LayerException;
import com.ads.tuyooads.listener.ADBoxTimerListener;
import com.ads.tuyooads.listener.BannerListener;
import com.ads.tuyooads.listener.SerialBannerListener;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.networks.EasyHttpManager;
import com.ads.tuyooads.queue.InitQueue;
import com.ads.tuyooads.sdk.BannerSdks;
import com.ads.tuyooads.sdk.SdkBanner;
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

public class BannerManager extends AdManager<BannerListener> {
    /**
     * Priority of the layer now being tried, as text; it is reset to "" on each server response
     * and passed to the per-provider hook and to reports.
     */
    private String priority = "";

    private BannerListener listener;

    private AdConfig mConfig;

    /**
     * Maps a channel name to its SDK adapter for channels that finished initialization;
     * createAdView adds or overwrites entries but never removes any.
     */
    private Map<String, SdkBanner> sdkMap = new HashMap<>();
    /**
     * Scratch list, cleared and refilled on each createAdView.
     */
    private ArrayList<AlriTraChannel> successChannels = new ArrayList<>();

    /**
     * Layers from the last successful response; null until one arrives, so getLayersLength throws
     * NullPointerException before then.
     */
    private JSONArray mLayers;
    /**
     * Providers of the current layer, replaced each time a layer is taken.
     */
    private JSONArray mProviders = new JSONArray();

    @Override
    public void createAdView(Activity activity) {
        // Kept for the SDK loadBanner calls made later in loadAdBySerial.
        mActivity = activity;

        // Cleared first so the list holds only the channels handed over in this call.
        successChannels.clear();
        InitQueue.getInstance().getSuccessQueue(successChannels);

        for (AlriTraChannel alriTraChannel : successChannels) {
            SdkBanner sdkBanner = BannerSdks.get().getSDK(alriTraChannel.getChannel());
            // Channels without a registered adapter are only logged; a provider mapped to one of
            // them later fails with 100003.
            if (sdkBanner != null)
                sdkMap.put(alriTraChannel.getChannel(), sdkBanner);
            else
                SDKLog.i("BannerManager createAdView don't find sdk channel ==> " + alriTraChannel.getChannel());
        }

    }


    @Override
    public void setADListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(AdConfig config) {

        // Later callbacks read the unit id from this field, not from the argument.
        mConfig = config;

        // An empty map means createAdView has not run or matched no channel; that case is only
        // logged and the listener is not called.
        if (sdkMap != null && sdkMap.size() > 0) {

            //clean
            AdBoxAd adBoxAd = StatusManager.getInstance().getAdBoxAdMap(mConfig.getUnitId());
            // Any ad shown for this policy id is hidden, its view detached from its parent and its
            // map entry cleared. This happens before the load state is checked, so it also happens
            // when the new load is then refused.
            if (adBoxAd != null) {
                SDKLog.i("adbox banner destroy third sdk ad: " + adBoxAd.toString());
                adBoxAd.getSDK().bannerHide();

                View bannerView = adBoxAd.getBannerView();
                if (bannerView != null && bannerView.getParent() != null) {
                    SDKLog.i("adbox banner destroy view from the parent");
                    ViewGroup parent = (ViewGroup) bannerView.getParent();
                    parent.removeView(bannerView);
                }

                StatusManager.getInstance().setAdBoxAdMap(mConfig.getUnitId(), null);
            }

            // Three outcomes: a fresh load, a repeat call while a load is running, or any other
            // state, which is reported as 100006.
            if (canLoad(config.getUnitId())) {
                // Marking the id LOADING before the request makes a second loadAd take the repeat
                // branch, and the repeat counter starts over for this load.
                StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.LOADING);
                StatusManager.getInstance().resetFrequencyCount(mConfig.getUnitId());
                requestAdSlotInfo();
            } else if (StatusManager.getInstance().isPolicyIdLoading(mConfig.getUnitId())) {
                // The listener hears about repeat calls only once isOverFrequencyCount is true;
                // below that, they are counted and reported with the count as repeatTimes.
                if (StatusManager.getInstance().isOverFrequencyCount(mConfig.getUnitId())) {
                    listener.onBannerFailed("Don't call load method again while policyId is loading.", 100004);
                }
                StatusManager.getInstance().addFrequencyCount(mConfig.getUnitId());
                SDKLog.i("adbox banner stop loading, errMsg: PolicyId is loading. Left retry times: " + StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId()));
                reportAdLoadErrorEvent("Don't call load method again while policyId is loading.", 100004, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, String.valueOf(StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId())));
            } else {
                listener.onBannerFailed("Third sdk init has not succeeded.", 100006);
                reportAdLoadErrorEvent("Third sdk init has not succeeded.", 100006, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, "");
            }
        } else {
            SDKLog.e("Please call initSDK before loadAd");
        }
    }

    /**
     * Both the global third-party init and the per-policy status must allow loading.
     */
    public boolean canLoad(String policyId) {
        SDKLog.i("adbox current policyId: " + policyId + ", status: " + StatusManager.getInstance().getPolicyIdStatus(policyId));
        return ThirdSDKManager.getInstance().isinitSuccess() && StatusManager.getInstance().isPolicyIdCanLoad(policyId);
    }

    private void requestAdSlotInfo() {
        try {

            // Posts the load parameters prepared for this policy id; the callbacks below decide
            // whether serial loading starts.
            EasyHttpManager.newInstance().post("/api/adbox/1.6/load").upJson(EasyHttpManager.newInstance().prepareLoadParams(mConfig.getUnitId())).execute(new SimpleResponse<String>() {

                @Override
                public void onSuccess(String response) {
                    try {
                        SDKLog.i("adbox banner load response success >>  " + response);

                        JSONObject json = new JSONObject(response);
                        SDKLog.i("=============> banner start load Serial, loadFrequencyCount " + StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId()));

                        // getJSONArray throws when "layers" is missing, which lands in the catch
                        // below with code 100000.
                        mLayers = json.getJSONArray("layers");
                        priority = "";
                        if (mLayers != null && mLayers.length() > 0) {
                            loadLayersBySerial();
                        } else {
                            SDKLog.i("adbox banner layers is empty >>  " + mConfig.getUnitId());
                            // Every failure path here sets the status back to NONE so the policy
                            // id can be loaded again. The codes tell them apart: 100025 for no
                            // layers, 100000 for a bad response, 100002 for a request error and
                            // 100001 for an exception while sending.
                            StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                            listener.onBannerFailed("load ad in layers: Providers is null", 100025);
                            reportAdLoadErrorEvent("load ad in layers: Providers is null", 100025, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, String.valueOf(-1));
                        }

                        // Posted for both empty and non-empty layers; because the values are empty
                        // strings, withBIString leaves providers and slotIds out of the event.
                        reportBiLog()
                                .withBIString("providers", "")
                                .withBIString("slotIds", "")
                                .post(ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_SUCCESS);


                    } catch (Exception e) {
                        SDKLog.i("adbox banner load response success exception >>  " + e.getMessage());
                        StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                        listener.onBannerFailed(e.getMessage(), 100000);
                        reportAdLoadErrorEvent(e.getMessage(), 100000, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ApiException e) {
                    SDKLog.i("adbox banner load response error >>  " + e.getCode() + "::" + e.getMessage());
                    StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);

                    listener.onBannerFailed(e.getMessage(), 100002);
                    reportAdLoadErrorEvent(e.getMessage(), 100002, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");

                    e.printStackTrace();
                }

            });

            // Posted once the request has been handed to execute, whatever its result.
            reportBiLog().post(ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT);

        } catch (Exception e) {
            SDKLog.i("adbox banner load request exception >>  " + e.getMessage());
            StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);

            listener.onBannerFailed(e.getMessage(), 100001);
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
     * An empty array makes the reload checks below see zero layers, so no further layer is started
     * after the current one.
     */
    public void resetLayers() {
        mLayers = new JSONArray();
    }

    /**
     * 按层依次取出下一层，并加载该层的广告
     */
    public void loadLayersBySerial() {
        // take(1) handles a single layer per call; further layers are reached only through the
        // reload callback below.
        adObservable(this.mLayers).take(1
        ).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {

                SDKLog.i("adObservable -->> loadLayersBySerial next");
                SDKLog.i("adbox banner loadLayersBySerial: accept JSONObject >>  " + jsonObject);

                // A missing "providers" key throws here and, like the exception below, goes to the
                // error consumer.
                mProviders = jsonObject.getJSONArray("providers");
                // A missing priority defaults to 1; {"priority":3} gives "3".
                priority = String.valueOf(jsonObject.optInt("priority", 1));

                if (mProviders != null && mProviders.length() > 0) {
                    SDKLog.i("============ begin load banner providers ============");
                    SDKLog.i("============ priority: " + priority);
                    loadAdBySerial();
                } else {
                    SDKLog.i("adbox banner loadLayersBySerial: Providers is null");
                    // An empty layer is turned into a LayerException with 100025 so it goes
                    // through the same error path as a failed load.
                    throw new LayerException("load ad in layers: Providers is null", 100025);
                }
            }
        }, new SerialSubscribeErrorConsumer(listener, mConfig.getUnitId(), new ReLoadListener() {
            @Override
            public boolean OnReloadBySerial(String reportPriority, String reportSlotId, String reportProvider, String reportErrorMsg, int reportErrorCode) {

                // Returns true when another layer was started and false once mLayers reports zero
                // length; the value goes back to SerialSubscribeErrorConsumer.
                if (mLayers.length() <= 0) {
                    SDKLog.i("adbox banner loadLayersBySerial OnReloadBySerial end");
                    return false;
                } else {
                    SDKLog.i("adbox banner loadLayersBySerial OnReloadBySerial next");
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
        // As in loadLayersBySerial, one provider is handled per call; the next one is reached
        // through the reload callback.
        adObservable(this.mProviders).take(1
        ).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                SDKLog.i("adObservable -->> loadAdBySerial next");
                SDKLog.i("adbox banner loadAdBySerial: accept JSONObject >>  " + jsonObject);

                // "params" is required and throws when missing, while a missing slotId becomes an
                // empty string.
                String slotId = jsonObject.getJSONObject("params").optString("slotId");
                AlriTraChannel channel = AdboxManager.getInstance().getChannelByProvider(jsonObject.optString("provider"));

                SdkBanner sdkBanner = sdkMap.get(channel.getChannel());
                // The exception carries priority, slot id and provider so the failure can be
                // reported with them.
                if (sdkBanner == null) {
                    SDKLog.i("adbox banner no corresponding sdk found >>  " + channel.getChannel());
                    throw new LayerException("No corresponding sdk found, please check config.", 100003, priority, slotId, AdboxManager.getInstance().getProviderByChannel(channel));
                }

                SDKLog.i("\r\n");
                SDKLog.i("------------<<< begin load banner >>>------------");
                SDKLog.i("------------<<< " + channel.getChannel() + ",  policyId: " + mConfig.getUnitId() + ",  slotId: " + slotId + ",  slot name: " + jsonObject.optString("name") + "\n");
                SDKLog.i("------------<<< begin end banner >>>------------");
                SDKLog.i("\r\n");

                // The timeout comes from ThirdSDKManager; on expiry the hook reports 100005, just
                // as a failed SDK load would.
                ADBoxTimer timer = new ADBoxTimer<>();
                // A new hook is made per attempt and fully bound before loadBanner, so it holds
                // the manager, timer, listener and ids whenever the SDK calls back.
                final SerialBannerListener serialHook = new SerialBannerListener();
                timer.createAdTimer(ThirdSDKManager.getInstance().getLoadTimeout(), new ADBoxTimerListener() {
                    @Override
                    public void onTimeOut() {
                        serialHook.onBannerFailed("Load ad time out.", 100005);
                    }
                });

                serialHook.bindManager(BannerManager.this);
                serialHook.bindTimer(timer);
                serialHook.bindListener(listener);
                serialHook.setPriority(priority);
                serialHook.setAlriTraChannel(channel);
                serialHook.setUnitId(mConfig.getUnitId());
                serialHook.setSDK(sdkBanner);
                serialHook.setSlotId(slotId);

                try {
                    sdkBanner.loadBanner(mActivity, mConfig, slotId, serialHook);
                } catch (Exception e) {
                    SDKLog.i("adbox banner load catch exception >>  " + e.getMessage());
                    // The timer is cancelled so it cannot fire a second failure for an attempt
                    // that already failed synchronously; the error is rethrown as 100016.
                    timer.cancelAdTimer();
                    throw new LayerException(e.getMessage(), 100016, priority, slotId, AdboxManager.getInstance().getProviderByChannel(channel));
                }

                // Reached only when loadBanner returned without throwing.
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
                // Each failed provider is reported with its own details before the next step is
                // chosen.
                reportSingleAdLoadErrorEvent(reportPriority, reportSlotId, reportProvider, reportErrorMsg, reportErrorCode);

                // Order of fallbacks: the next provider while mProviders has entries, else the
                // next layer while mLayers has entries, else false. For example, with
                // mProviders.length() 0 and mLayers.length() 1, loadLayersBySerial runs and true
                // is returned.
                if (mProviders.length() <= 0) {

                    if (mLayers.length() <= 0) {
                        SDKLog.i("adbox banner loadAdBySerial OnReloadBySerial end");
                        return false;
                    } else {
                        SDKLog.i("adbox banner loadAdBySerial OnReloadBySerial next loadLayersBySerial");
                        loadLayersBySerial();
                        return true;
                    }
                } else {
                    SDKLog.i("adbox banner loadAdBySerial OnReloadBySerial next");
                    loadAdBySerial();
                    return true;
                }
            }
        }));

    }

    /**
     * Attaches this policy id through the inherited overload.
     */
    private ReportBIEvent reportBiLog() {
        return reportBiLog(mConfig.getUnitId());
    }

    /**
     * The message is passed through StatusManager.addStatusTag first; an empty frequencyCount
     * leaves repeatTimes out of the event.
     */
    private void reportAdLoadErrorEvent(String errMsg, int errCode, int cmd, String frequencyCount) {
        reportBiLog()
                .withBIString("mark", "serial")
                .withBIString("errCode", String.valueOf(errCode))
                .withBIString("errMsg", StatusManager.getInstance().addStatusTag(mConfig.getUnitId(), errMsg))
                .withBIString("repeatTimes", frequencyCount)
                .post(cmd);
    }

    /**
     * Posts one ADS_LOAD_FAIL event per failed provider, carrying the values given to the reload
     * callback.
     */
    private void reportSingleAdLoadErrorEvent(String reportPriority, String reportSlotId, String reportProvider, String reportErrorMsg, int reportErrorCode) {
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
