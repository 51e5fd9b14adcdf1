/*
 * Base of the per-type ad managers, which get createAdView first, then the game's listener, then
 * loadAd calls. The shared helpers start a BI event for a unit and turn a JSONArray into a queue.
 * Subclasses drain that queue through take(1), so each subscription advances the waterfall by
 * exactly one layer or provider.
 */
package com.ads.tuyooads.channel;

import android.app.Activity;

import com.ads.tuyooads.bi.ReportBIEvent;
import com.ads.tuyooads.channel.config.AdConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * What every ad type's manager does: create its views, take the game's listener, and load a unit.
 */
public abstract class AdManager<T> {
    protected Activity mActivity;

    public abstract void createAdView(Activity activity);

    public abstract void setADListener(T listener);

    public abstract void loadAd(AdConfig config);

    /**
     * Returns an unposted builder carrying the common ids plus policyId; callers add fields and
     * choose the event id when they post.
     */
    protected ReportBIEvent reportBiLog(String unitId) {
        return ReportBIEvent.Builder()
                .withCommonIdBIString()
                .withAdManagerCommonBIString()
                .withBIString("policyId", unitId);
    }

    /**
     * Emits the array's objects from the front, removing each as it goes, so what a subscriber did
     * not take stays in the array.
     */
    protected Observable<JSONObject> adObservable(final JSONArray array) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                // Runs on the subscribing thread, since no scheduler is set. take(1) disposes the
                // emitter after the first onNext, so one subscription removes one element. An
                // empty array just completes, and neither consumer runs.
                while (!emitter.isDisposed() && array.length() > 0) {
                    JSONObject next = array.getJSONObject(0);
                    array.remove(0);
                    // Removing before emitting means an element whose handling throws is already
                    // gone, so the next subscription moves on.
                    emitter.onNext(next);
                }
                emitter.onComplete();
            }
        });
    }
}
