/*
 * Checks that NativeFeedManager skips a provider without SDK, fills from the next one, reports
 * impression, click and close from the view, and afterwards fails an all-failing waterfall on the
 * same manager.
 */
package com.ads.tuyooads.channel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.ads.tuyooads.bi.ADBoxEventEnum;
import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.NativeFeedListener;
import com.ads.tuyooads.model.AdBoxAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeFeedManagerTest extends AdboxTestBase {
    /**
     * Set by the one-argument load callback so the test can attach, click and detach the view.
     */
    private View feedView;

    @Test
    public void nativeFeedLoadsPastAProviderWithoutSdk() throws Exception {
        NativeFeedManager manager = new NativeFeedManager();
        manager.createAdView(activity);
        manager.setADListener(new NativeFeedListener() {
            @Override
            public void onNativeFeedLoadSuccess(View view) {
                feedView = view;
                events.add("loaded");
            }

            @Override
            public void onNativeFeedLoadSuccess(View view, AdBoxAd adBoxAd) {
                events.add("loaded " + adBoxAd.getSlotId());
            }

            @Override
            public void onNativeFeedLoadFailed(String error, int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onNativeFeedClicked() {
                events.add("clicked");
            }

            @Override
            public void onNativeFeedClosed() {
                events.add("closed");
            }

            @Override
            public void onNativeFeedImpression() {
                events.add("impression");
            }
        });

        manager.loadAd(new AdConfig("feed_waterfall"));
        awaitEvent("loaded feed-1");
        FrameLayout parent = new FrameLayout(activity);
        // The parent goes into the activity's content so adding the view attaches it to a window,
        // triggering the impression; removing it triggers the close.
        activity.setContentView(parent);
        parent.addView(feedView);
        feedView.performClick();
        parent.removeView(feedView);
        assertEquals(Arrays.asList("loaded", "loaded feed-1", "impression", "clicked", "closed"), events);
        // Read without awaitBi, so the no-SDK LOAD_FAIL with 100003 must already be reported by
        // the time the fill is heard.
        assertEquals("100003", biEvents(ADBoxEventEnum.ADBOX_EVENT_ADS_LOAD_FAIL, "feed_waterfall").get(0).getString("errCode"));
        awaitBi(ADBoxEventEnum.ADBOX_EVENT_ADS_CLOSE, "feed_waterfall", 1);

        manager.loadAd(new AdConfig("all_fail"));
        awaitEvent("failed 100038");
    }
}
