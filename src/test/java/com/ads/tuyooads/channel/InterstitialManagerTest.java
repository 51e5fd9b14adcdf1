/*
 * Runs InterstitialManager through load, show and close against the demo network, checking
 * listener callbacks, policy status, BI reports and a play count kept in SharedPreferences, plus
 * the playback-error, show-timeout and all-failing paths.
 */
package com.ads.tuyooads.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.cache.KVCache;
import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.InterstitialListener;
import com.ads.tuyooads.model.AdBoxAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest extends AdboxTestBase {
    private InterstitialManager manager;

    @Before
    public void createManager() {
        manager = new InterstitialManager();
        manager.createAdView(activity);
        manager.setADListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoaded(AdBoxAd adBoxAd) {
                events.add("loaded " + adBoxAd.getSlotId());
            }

            @Override
            public void onInterstitialFailed(String error, int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onInterstitialShown() {
                events.add("shown");
            }

            @Override
            public void onInterstitialClosed() {
                events.add("closed");
            }

            @Override
            public void onInterstitialPlaybackError(String error, int errorCode) {
                events.add("error " + errorCode);
            }
        });
    }

    /**
     * Reads the count under KVCache.PREFS_NAME with the key as it stands; 0 when the key was never
     * written.
     */
    private int playCount() {
        return activity.getSharedPreferences(KVCache.PREFS_NAME, Context.MODE_PRIVATE).getInt("play_DemoAds_INTERSTITIAL", 0);
    }

    /**
     * Shows only after the fill is heard and the status is LOADED, so showAd always finds a loaded
     * unit.
     */
    private void loadThenShow(String policyId, String slotId) throws Exception {
        AdConfig config = new AdConfig(policyId);
        manager.loadAd(config);
        awaitEvent("loaded " + slotId);
        assertEquals(StatusManager.PolicyIdStatus.LOADED, StatusManager.getInstance().getPolicyIdStatus(policyId));
        manager.showAd(config);
    }

    /**
     * One full cycle raises the play count to 1 and sets the status back to NONE; repeating it
     * gives 2, so a closed unit loads and shows again on the same manager.
     */
    @Test
    public void interstitialLoadsShowsClosesAndLoadsAgain() throws Exception {
        loadThenShow("interstitial_waterfall", "inter-1");
        awaitEvent("closed");
        assertEquals(Arrays.asList("loaded inter-1", "shown", "closed"), events);
        assertEquals(1, playCount());
        assertEquals(StatusManager.PolicyIdStatus.NONE, StatusManager.getInstance().getPolicyIdStatus("interstitial_waterfall"));
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_CLOSE, "interstitial_waterfall", 1);

        events.clear();
        loadThenShow("interstitial_waterfall", "inter-1");
        awaitEvent("closed");
        assertEquals(2, playCount());
    }

    /**
     * The network's playback error, code 5, reaches the listener unchanged and ends the show with
     * status NONE and a SHOW_FAIL report; advancing 60000 ms then proves no later callback
     * follows.
     */
    @Test
    public void playbackErrorEndsTheShow() throws Exception {
        loadThenShow("interstitial_playerror", "playerror-1");
        awaitEvent("error 5");
        assertEquals(StatusManager.PolicyIdStatus.NONE, StatusManager.getInstance().getPolicyIdStatus("interstitial_playerror"));
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_SHOW_FAIL, "interstitial_playerror", 1);
        advance(60000);
        assertEquals(Arrays.asList("loaded playerror-1", "error 5"), events);
    }

    /**
     * The noshow slot never answers the show; after 30000 ms the manager itself reports 100046
     * through onInterstitialPlaybackError, frees the unit and counts no play.
     */
    @Test
    public void showTimeOutPutsTheUnitBackToNone() throws Exception {
        loadThenShow("interstitial_noshow", "noshow-1");
        advance(30000);
        assertEquals(Arrays.asList("loaded noshow-1", "error 100046"), events);
        assertEquals(StatusManager.PolicyIdStatus.NONE, StatusManager.getInstance().getPolicyIdStatus("interstitial_noshow"));
        assertEquals(0, playCount());
    }

    @Test
    public void waterfallWhoseProvidersAllFailIsHeardOnce() throws Exception {
        manager.loadAd(new AdConfig("all_fail"));
        awaitEvent("failed 100038");
        assertEquals(Collections.singletonList("failed 100038"), events);
    }
}
