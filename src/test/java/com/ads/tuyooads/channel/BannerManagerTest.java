/*
 * Drives BannerManager through whole load cycles under Robolectric and checks two outputs: the
 * listener callbacks, which createManager's listener turns into strings appended to the inherited
 * events list, and the BI reports, read back per event and policy id with awaitBi and biEvents.
 * Each policy id given to AdConfig picks a waterfall case, and provider timeouts are reached with
 * advance rather than real waiting.
 */
package com.ads.tuyooads.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.BannerListener;
import com.ads.tuyooads.model.AdBoxAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest extends AdboxTestBase {
    private BannerManager manager;
    /**
     * Holds the view from the one-argument onBannerLoaded so a test can attach, click and detach
     * it; each fill overwrites it.
     */
    private View bannerView;

    @Before
    public void createManager() {
        manager = new BannerManager();
        manager.createAdView(activity);
        // Every callback becomes one string so tests can compare exact order; a fill fires both
        // onBannerLoaded overloads, giving "loaded" then "loaded <slotId>", and a failure keeps
        // only its code, e.g. "failed 100038".
        manager.setADListener(new BannerListener() {
            @Override
            public void onBannerLoaded(View view) {
                bannerView = view;
                events.add("loaded");
            }

            @Override
            public void onBannerLoaded(View view, AdBoxAd adBoxAd) {
                events.add("loaded " + adBoxAd.getSlotId());
            }

            @Override
            public void onBannerFailed(String error, int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onBannerClicked() {
                events.add("clicked");
            }

            @Override
            public void onBannerCollapsed() {
                events.add("collapsed");
            }

            @Override
            public void onBannerImpression() {
                events.add("impression");
            }
        });
    }

    /**
     * The first provider has no SDK and is skipped with a LOAD_FAIL report (provider nosdk, slot
     * ns-banner, errCode 100003), which the listener never hears; the demo provider then fills
     * banner-1, and the policy status is back to NONE.
     */
    @Test
    public void bannerLoadsPastAProviderWithoutSdkAndReportsEachStep() throws Exception {
        AdboxManager.getInstance().setUserId("user-7");
        manager.loadAd(new AdConfig("banner_waterfall"));
        awaitEvent("loaded banner-1");
        assertEquals(Arrays.asList("loaded", "loaded banner-1"), events);
        assertEquals(StatusManager.PolicyIdStatus.NONE, StatusManager.getInstance().getPolicyIdStatus("banner_waterfall"));

        // With the parent in the activity's content, adding the banner attaches it to a window,
        // which makes the demo network report the impression; removing it reports the collapse, so
        // events 2 to 4 are impression, clicked, collapsed.
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(bannerView);
        bannerView.performClick();
        parent.removeView(bannerView);
        assertEquals(Arrays.asList("impression", "clicked", "collapsed"), events.subList(2, 5));

        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL, "banner_waterfall", 1);
        JSONObject noSdk = biEvents(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL, "banner_waterfall").get(0);
        assertEquals("nosdk", noSdk.getString("provider"));
        assertEquals("ns-banner", noSdk.getString("slotId"));
        assertEquals("100003", noSdk.getString("errCode"));
        assertEquals("1.6.4", noSdk.getString("adbox_version"));
        assertEquals("ad-1", noSdk.getString("adid"));
        assertEquals("user-7", noSdk.getString("reportUserId"));
        // Each step of the successful path must be reported once for this policy: slot config,
        // load, status success, load success, click and show.
        for (int event : new int[]{ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT, ADBoxEventEnum.ADBOX_EVENT_ADS_SLOT_CONFIG_INT_SUCCESS,
                ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_SUCCESS, ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_SUCCESS,
                ADBoxEventEnum.ADBOX_EVENT_ADS_CLICK, ADBoxEventEnum.ADBOX_EVENT_ADS_SHOW_SUCCESS}) {
            awaitBi(event, "banner_waterfall", 1);
        }
        assertEquals("demo", biEvents(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_SUCCESS, "banner_waterfall").get(0).getString("provider"));
    }

    /**
     * Checked right after the second loadAd returns, so the old banner is taken off its parent and
     * set GONE synchronously, before the new fill; the test then waits for that fill.
     */
    @Test
    public void nextLoadTakesThePreviousBannerOffItsParent() throws Exception {
        manager.loadAd(new AdConfig("banner_waterfall"));
        awaitEvent("loaded banner-1");
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(bannerView);
        View previous = bannerView;

        manager.loadAd(new AdConfig("banner_waterfall"));
        assertNull(previous.getParent());
        assertEquals(View.GONE, previous.getVisibility());
        events.clear();
        awaitEvent("loaded banner-1");
    }

    /**
     * When every provider fails, the listener hears a single failure, 100038, and the status
     * returns to NONE; with only a provider lacking an SDK, the code heard is 100003 instead.
     */
    @Test
    public void waterfallWhoseProvidersAllFailIsHeardOnce() throws Exception {
        manager.loadAd(new AdConfig("all_fail"));
        awaitEvent("failed 100038");
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, "all_fail", 1);
        assertEquals(Collections.singletonList("failed 100038"), events);
        assertEquals(StatusManager.PolicyIdStatus.NONE, StatusManager.getInstance().getPolicyIdStatus("all_fail"));

        events.clear();
        manager.loadAd(new AdConfig("nosdk_only"));
        awaitEvent("failed 100003");
        assertEquals(Collections.singletonList("failed 100003"), events);
        assertEquals(StatusManager.PolicyIdStatus.NONE, StatusManager.getInstance().getPolicyIdStatus("nosdk_only"));
    }

    /**
     * Each load is awaited before the next, so the failures arrive in order: 100002, 100025,
     * 100000; a failed load leaves the policy free to load again.
     */
    @Test
    public void serverErrorAndAnswersWithoutLayersFailTheLoad() throws Exception {
        manager.loadAd(new AdConfig("unknown_policy"));
        awaitEvent("failed 100002");
        manager.loadAd(new AdConfig("empty_layers"));
        awaitEvent("failed 100025");
        manager.loadAd(new AdConfig("no_layers"));
        awaitEvent("failed 100000");
        assertEquals(Arrays.asList("failed 100002", "failed 100025", "failed 100000"), events);
        assertTrue(StatusManager.getInstance().isPolicyIdCanLoad("no_layers"));
    }

    /**
     * The first call starts a load and the next three pass with no callback; the fifth is refused
     * at once with 100004, and four LOAD_STATUS_FAIL reports are expected while the first load
     * still fills.
     */
    @Test
    public void loadWhileLoadingIsCountedAndRefusedOverTheLimit() throws Exception {
        AdConfig config = new AdConfig("banner_waterfall");
        for (int i = 0; i < 4; i++) {
            manager.loadAd(config);
        }
        assertTrue(events.isEmpty());
        manager.loadAd(config);
        assertEquals(Collections.singletonList("failed 100004"), events);
        awaitEvent("loaded banner-1");
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_STATUS_FAIL, "banner_waterfall", 4);
    }

    /**
     * The silent slot never answers, so nothing is heard until the clock moves 10000 ms; the
     * waterfall then fills banner-2 and reports the timed-out provider with errCode 100005.
     */
    @Test
    public void providerThatTimesOutMovesTheWaterfallOn() throws Exception {
        manager.loadAd(new AdConfig("silent"));
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD, "silent", 1);
        assertTrue(events.isEmpty());
        advance(10000);
        awaitEvent("loaded banner-2");
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL, "silent", 1);
        assertEquals("100005", biEvents(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL, "silent").get(0).getString("errCode"));
    }
}
