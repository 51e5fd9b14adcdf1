/*
 * Loads native feed ads for one ad unit. It asks the ad server for a list of priority layers, then
 * tries each layer's providers one at a time, moving on to the next provider or layer when one
 * fails. createAdView must run first: it fills sdkMap with the third-party SDKs whose channels
 * finished initializing, and loadAd only logs while that map is empty. loadAd removes any ad still
 * held for the unit, checks the unit's status in StatusManager, marks it LOADING and posts the
 * slot request. The reply's layers feed loadLayersBySerial, whose chosen layer's providers feed
 * loadAdBySerial, with mLayers, mProviders and priority shared across these steps.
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
import com.ads.tuyooads.listener.NativeFeedListener;
import com.ads.tuyooads.listener.SerialNativeFeedListener;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.networks.EasyHttpManager;
import com.ads.tuyooads.queue.InitQueue;
import com.ads.tuyooads.sdk.NativeFeedSdks;
import com.ads.tuyooads.sdk.SdkNativeFeed;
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

public class NativeFeedManager extends AdManager<NativeFeedListener> {
    /**
     * Keyed by channel name and filled only by createAdView, so loadAd treats an empty map as no
     * SDK being ready.
     */
    private Map<String, SdkNativeFeed> sdkMap = new HashMap<String, SdkNativeFeed>();
    private AdConfig mConfig;
    /**
     * Layers from the latest slot-config reply, replaced on each reply and by resetLayers; its
     * length decides whether a failure leads to another layer.
     */
    private JSONArray mLayers;
    /**
     * Priority of the layer being tried, kept as text because it is passed into LayerException and
     * BI strings.
     */
    private String priority = "";
    /**
     * Providers of the current layer; starts as an empty array, so getProvidersLength returns 0
     * before any layer is read.
     */
    private JSONArray mProviders = new JSONArray();
    private NativeFeedListener listener;
    private ArrayList<AlriTraChannel> successChannels = new ArrayList<>();

    @Override
    public void createAdView(Activity activity) {
        mActivity = activity;
        // Reused buffer, cleared first so repeated createAdView calls don't keep channels from an
        // earlier call.
        successChannels.clear();
        InitQueue.getInstance().getSuccessQueue(successChannels);
        for (AlriTraChannel channel : successChannels) {
            SdkNativeFeed sdk = NativeFeedSdks.get().getSDK(channel.getChannel());
            // A channel with no native-feed SDK is left out, so a provider on that channel later
            // fails in loadAdBySerial with code 100003.
            if (sdk != null) {
                sdkMap.put(channel.getChannel(), sdk);
            } else {
                SDKLog.i("NativeFeedManager createAdView don't find sdk channel ==> " + channel.getChannel());
            }
        }
    }

    @Override
    public void setADListener(NativeFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(AdConfig config) {
        mConfig = config;
        // An empty map means createAdView has not run or found no SDK; then nothing is reported to
        // the listener or BI.
        if (sdkMap != null && sdkMap.size() > 0) {
            // Destroy the ad still held for this unit before loading a new one
            AdBoxAd adboxAd = StatusManager.getInstance().getAdBoxAdMap(mConfig.getUnitId());
            if (adboxAd != null) {
                SDKLog.i("adbox nativeFeed destroy third sdk ad: " + adboxAd.toString());
                adboxAd.getSDK().nativeFeedHide();
                View nativeAdView = adboxAd.getNativeFeedView();
                if (nativeAdView != null && nativeAdView.getParent() != null) {
                    SDKLog.i("adbox nativeFeed destroy view from the parent");
                    // remove the native feed view from its parent
                    ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                    parent.removeView(nativeAdView);
                }

                // Clearing the entry means the next loadAd for this unit finds no ad to tear down.
                StatusManager.getInstance().setAdBoxAdMap(mConfig.getUnitId(), null);
            }
            // The frequency count restarts with each accepted load, so only repeated calls during
            // this load count toward the limit.
            if (canLoad(config.getUnitId())) {
                StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.LOADING);
                StatusManager.getInstance().resetFrequencyCount(mConfig.getUnitId());
                requestAdSlotInfo();
            } else {
                // A call made while the unit is still loading reaches the listener only once the
                // repeat count is past StatusManager's limit, but every such call adds to the
                // count and is sent to BI with it.
                if (StatusManager.getInstance().isPolicyIdLoading(mConfig.getUnitId())) {
                    if (StatusManager.getInstance().isOverFrequencyCount(mConfig.getUnitId())) {
                        listener.onNativeFeedLoadFailed("Don't call load method again while policyId is loading.", 100004);
                    }
                    StatusManager.getInstance().addFrequencyCount(mConfig.getUnitId());
                    SDKLog.i("adbox nativeFeed stop loading, errMsg: PolicyId is loading. Left retry times: " + StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId()));
                    reportAdLoadErrorEvent("Don't call load method again while policyId is loading.", 100004, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, String.valueOf(StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId())));
                } else {
                    // Every other rejection, whichever part of canLoad returned false, is reported
                    // with code 100006.
                    listener.onNativeFeedLoadFailed("Third sdk init has not succeeded.", 100006);
                    reportAdLoadErrorEvent("Third sdk init has not succeeded.", 100006, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, "");
                }
            }
        } else {
            SDKLog.e("Please call initSDK before loadAd");
        }
    }

    /**
     * True only when ThirdSDKManager reports init success and StatusManager allows a load for this
     * policy id; the current status is logged for each check.
     */
    public boolean canLoad(String policyId) {
        SDKLog.i("adbox current policyId: " + policyId + ", status: " + StatusManager.getInstance().getPolicyIdStatus(policyId));
        return ThirdSDKManager.getInstance().isinitSuccess() && StatusManager.getInstance().isPolicyIdCanLoad(policyId);
    }


    /**
     * Failures use their own codes: a thrown request gives 100001, a server or network error
     * 100002, and an unreadable reply 100000. Each of them takes the unit out of LOADING by
     * setting it to NONE.
     */
    private void requestAdSlotInfo() {
        try {
            EasyHttpManager.newInstance().post("/api/adbox/1.6/load").upJson(EasyHttpManager.newInstance().prepareLoadParams(mConfig.getUnitId())).execute(new SimpleResponse<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        SDKLog.i("adbox nativeFeed load response success >>  " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        SDKLog.i("=============> nativeFeed start load Serial, loadFrequencyCount " + StatusManager.getInstance().getFrequencyCount(mConfig.getUnitId()));
                        // A reply without a layers array throws here and lands in the catch below
                        // with code 100000.
                        mLayers = jsonObject.getJSONArray("layers");
                        // Cleared so a priority from a previous run is not reported before the
                        // first layer sets it.
                        priority = "";
                        if (mLayers.length() > 0) {
                            loadLayersBySerial();
                        } else {
                            SDKLog.i("adbox nativeFeed layers is empty >>  " + mConfig.getUnitId());
                            StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                            listener.onNativeFeedLoadFailed("load ad in layers: Providers is null", 100025);
                            reportAdLoadErrorEvent("load ad in layers: Providers is null", 100025, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, String.valueOf(-1));
                        }
                        // Config success is posted after both branches, including the empty-layers
                        // failure above.
                        reportBiLog().withBIString("providers", "").withBIString("slotIds", "").post(ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_SUCCESS);

                    } catch (Exception e) {
                        SDKLog.i("adbox nativeFeed load response success exception >>  " + e.getMessage());
                        StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                        listener.onNativeFeedLoadFailed(e.getMessage(), 100000);
                        reportAdLoadErrorEvent(e.getMessage(), 100000, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ApiException e) {
                    SDKLog.i("adbox nativeFeed load response error >>  " + e.getCode() + "::" + e.getMessage());
                    StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
                    listener.onNativeFeedLoadFailed(e.getMessage(), 100002);
                    reportAdLoadErrorEvent(e.getMessage(), 100002, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");
                    e.printStackTrace();
                }
            });
            // Posted only when execute did not throw.
            reportBiLog().post(ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT);
        } catch (Exception e) {
            SDKLog.i("adbox nativeFeed load request exception >>  " + e.getMessage());
            StatusManager.getInstance().setPolicyIdStatus(mConfig.getUnitId(), StatusManager.PolicyIdStatus.NONE);
            listener.onNativeFeedLoadFailed(e.getMessage(), 100001);
            reportAdLoadErrorEvent(e.getMessage(), 100001, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL, "");
            e.printStackTrace();
        }
    }

    public int getLayersLength() {
        // Needs mLayers to be set by a slot-config reply or by resetLayers before it is called.
        return mLayers.length();
    }

    public int getProvidersLength() {
        return mProviders.length();
    }

    /**
     * With an empty array, the layer checks in both error handlers see zero layers and return
     * false instead of starting another layer.
     */
    public void resetLayers() {
        mLayers = new JSONArray();
    }

    /**
     * Takes one layer from mLayers, reads its providers and priority, and hands them to
     * loadAdBySerial. An empty provider list throws a LayerException with code 100025, and RxJava
     * passes a throw from onNext to the onError consumer.
     */
    public void loadLayersBySerial() {
        Consumer<JSONObject> onNext = new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                SDKLog.i("adObservable -->> loadLayersBySerial next");
                SDKLog.i("adbox nativeFeed loadLayersBySerial: accept JSONObject >>  " + jsonObject);
                // getJSONArray also throws when the layer has no providers key, which reaches
                // onError in the same way.
                mProviders = jsonObject.getJSONArray("providers");
                // For example, {"priority":2} gives "2", and a layer without the field gives "1".
                priority = String.valueOf(jsonObject.optInt("priority", 1));
                if (mProviders != null && mProviders.length() > 0) {
                    SDKLog.i("============ begin load nativeFeed providers ============");
                    SDKLog.i("============ priority: " + priority);
                    loadAdBySerial();
                } else {
                    SDKLog.i("adbox nativeFeed loadLayersBySerial: Providers is null");
                    throw new LayerException("load ad in layers: Providers is null", 100025);
                }
            }
        };
        // The callback returns false when no layers remain, ending the run. Otherwise it starts
        // loadLayersBySerial again and returns true.
        final Consumer<Throwable> onError = new SerialSubscribeErrorConsumer(listener, mConfig.getUnitId(), new ReLoadListener() {
            @Override
            public boolean OnReloadBySerial(String priority, String slotId, String provider, String errorMsg, int errCode) {
                if (mLayers.length() <= 0) {
                    SDKLog.i("adbox nativeFeed loadLayersBySerial OnReloadBySerial end");
                    return false;
                } else {
                    SDKLog.i("adbox nativeFeed loadLayersBySerial OnReloadBySerial next");
                    loadLayersBySerial();
                    return true;
                }
            }
        });
        // take(1) handles just one layer per call; later layers are reached only through the
        // recursive call in onError.
        adObservable(mLayers).take(1).subscribe(onNext, onError);
    }


    /**
     * Takes one provider from mProviders, finds its channel's SDK and starts that SDK's load with
     * a timeout. Results come back through a SerialNativeFeedListener, and failures raised here go
     * to the provider-level onError below.
     */
    public void loadAdBySerial() {
        Consumer<JSONObject> onNext = new
                Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        SDKLog.i("adObservable -->> loadAdBySerial next");
                        SDKLog.i("adbox nativeFeed loadAdBySerial: accept JSONObject >>  " + jsonObject);
                        // optString gives an empty slotId when params has none, but a missing
                        // params object throws and goes to onError.
                        String slotId = jsonObject.getJSONObject("params").optString("slotId");
                        AlriTraChannel channel = AdboxManager.getInstance().getChannelByProvider(jsonObject.optString("provider"));
                        SdkNativeFeed sdk = sdkMap.get(channel.getChannel());
                        if (sdk == null) {
                            SDKLog.i("adbox nativeFeed no corresponding sdk found >>  " + channel.getChannel());
                            // The LayerException carries priority, slot and provider, so the error
                            // handler can report this slot's failure.
                            throw new LayerException("No corresponding sdk found, please check config.", 100003, priority, slotId, AdboxManager.getInstance().getProviderByChannel(channel));
                        }
                        SDKLog.i("\r\n");
                        SDKLog.i("------------<<< begin load nativeFeed >>>------------");
                        SDKLog.i("------------<<< " + channel.getChannel() + ",  policyId: " + mConfig.getUnitId() + ",  slotId: " + slotId + ",  slot name: " + jsonObject.optString("name") + "\n");
                        SDKLog.i("------------<<< begin end nativeFeed >>>------------");
                        SDKLog.i("\r\n");

                        // If the SDK has not answered within ThirdSDKManager's load timeout, the
                        // timer fails the hook with code 100005.
                        ADBoxTimer adTimer = new ADBoxTimer();
                        final SerialNativeFeedListener serialHook = new SerialNativeFeedListener();
                        adTimer.createAdTimer(ThirdSDKManager.getInstance().getLoadTimeout(), new ADBoxTimerListener() {
                            @Override
                            public void onTimeOut() {
                                serialHook.onNativeFeedLoadFailed("Load ad time out.", 100005);
                            }
                        });
                        // The hook is given the manager, timer, caller's listener and this slot's
                        // identity, so its callbacks can tie a result to this priority, channel,
                        // unit and slot.
                        serialHook.bindManager(NativeFeedManager.this);
                        serialHook.bindTimer(adTimer);
                        serialHook.bindListener(listener);
                        serialHook.setPriority(priority);
                        serialHook.setAlriTraChannel(channel);
                        serialHook.setUnitId(mConfig.getUnitId());
                        serialHook.setSDK(sdk);
                        serialHook.setSlotId(slotId);
                        try {
                            sdk.nativeFeedLoad(mActivity, mConfig, slotId, serialHook);
                        } catch (Exception e) {
                            SDKLog.i("adbox nativeFeed load catch exception >>  " + e.getMessage());
                            // The timer is cancelled before rethrowing, so the failure is not
                            // raised a second time when the timeout fires.
                            adTimer.cancelAdTimer();
                            // An exception from the SDK's own load becomes a LayerException with
                            // code 100044 and goes to onError.
                            throw new LayerException(e.getMessage(), 100044, priority, slotId, AdboxManager.getInstance().getProviderByChannel(channel));
                        }
                        reportBiLog().withBIString("mark", "serial").withBIString("slotId", slotId).withBIString("provider", AdboxManager.getInstance().getProviderByChannel(channel)).withBIString("priority", priority).post(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD);//单一加载广告
                    }
                };
        // After reporting the failed slot to BI, the callback decides what comes next. If
        // providers remain, it tries the next provider. If none remain but layers do, it starts
        // the next layer. If both are empty, it returns false and the run ends.
        final Consumer<Throwable> onError = new SerialSubscribeErrorConsumer(listener, mConfig.getUnitId(), new ReLoadListener() {
            @Override
            public boolean OnReloadBySerial(String priority, String slotId, String provider, String errorMsg, int errCode) {
                reportSingleAdLoadErrorEvent(priority, slotId, provider, errorMsg, errCode);
                if (mProviders.length() <= 0) {
                    if (mLayers.length() <= 0) {
                        SDKLog.i("adbox nativeFeed loadAdBySerial OnReloadBySerial end");
                        return false;
                    } else {
                        SDKLog.i("adbox nativeFeed loadAdBySerial OnReloadBySerial next loadLayersBySerial");
                        loadLayersBySerial();
                        return true;
                    }
                } else {
                    SDKLog.i("adbox nativeFeed loadAdBySerial OnReloadBySerial next");
                    loadAdBySerial();
                    return true;
                }
            }
        });

        adObservable(mProviders).take(1).subscribe(onNext, onError);//按队列顺序执行消化,并设置出队策略

    }

    private ReportBIEvent reportBiLog() {
        // Every BI event here is tagged with the current unit id, so mConfig must be set by loadAd
        // first.
        return reportBiLog(mConfig.getUnitId());
    }

    /**
     * repeatTimes is the frequency count for repeated calls, "-1" for empty layers and empty
     * otherwise; errMsg gets StatusManager's status tag for the unit.
     */
    private void reportAdLoadErrorEvent(String errMsg, int errCode, int operateType, String repeatTimes) {
        reportBiLog().withBIString("mark", "serial").withBIString("errCode", String.valueOf(errCode)).withBIString("errMsg", StatusManager.getInstance().addStatusTag(mConfig.getUnitId(), errMsg)).withBIString("repeatTimes", repeatTimes).post(operateType);
    }

    private void reportSingleAdLoadErrorEvent(String priority, String slotId, String provider, String errMsg, int errCode) {
        // Sent once per failed provider, unlike reportAdLoadErrorEvent, which reports failures of
        // the whole load request.
        reportBiLog().withBIString("mark", "serial").withBIString("slotId", slotId).withBIString("provider", provider).withBIString("errCode", String.valueOf(errCode)).withBIString("errMsg", StatusManager.getInstance().addStatusTag(mConfig.getUnitId(), errMsg)).withBIString("priority", priority).post(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL);
    }


}
