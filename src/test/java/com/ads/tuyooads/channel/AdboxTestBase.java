/*
 * Each test starts from a fresh Robolectric activity, with the ad SDK started against the stub
 * server's URL as both ad server and BI endpoint. The main looper is driven by hand: await spins
 * it until a condition holds, and advance moves its clock so timers fire. Tests check SDK
 * callbacks through events and check what the server received through biEvents.
 */
package com.ads.tuyooads.channel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.tuyooads.AdboxConfig;
import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.sdk.BannerSdks;
import com.ads.tuyooads.sdk.InterstitialSdks;
import com.ads.tuyooads.sdk.NativeFeedSdks;
import com.alritra.stubs.ads.DemoAdNetwork;
import com.alritra.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stub server on this machine and the ad SDK as a game does, with the demo ad network
 * registered for channel "DemoAds" and a channel "NoSdkAds" without an SDK.
 */
public abstract class AdboxTestBase {
    protected static StubServer server;
    protected Activity activity;
    /**
     * Tests append a string per callback they hear; awaitEvent polls this list.
     */
    protected final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/policies.properties"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startSdk() {
        // One demo instance fills all three registries, so every ad type for "DemoAds" reaches the
        // same object. It is registered before AdboxManager.init so any registry check done while
        // starting finds it.
        DemoAdNetwork demo = new DemoAdNetwork();
        BannerSdks.get().regist("DemoAds", demo);
        NativeFeedSdks.get().regist("DemoAds", demo);
        InterstitialSdks.get().regist("DemoAds", demo);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same server takes ad requests at its root and BI reports at "/bi/report".
        String url = "http://127.0.0.1:" + server.getPort();
        AdboxManager.getInstance().init(activity, new AdboxConfig.Builder()
                .withAdid("ad-1").withClientId("client-1").withCloudId("cloud-1").withGameId("game-1")
                .withAdServerUrl(url).withBiServerUrl(url + "/bi/report").withDebug(true)
                .withChannel("DemoAds", "demo").withChannel("NoSdkAds", "nosdk")
                .build());
    }

    /** Runs the main looper until the condition holds; answers arrive from other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds of wall time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs every task already posted to the main looper, which is where PostRequest
            // delivers answers. The sleep lets worker threads finish their requests between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected void awaitEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    protected static void advance(long millis) {
        // Moves the main looper's clock and runs the tasks that fall due, so advance(10000) fires
        // an ADBoxTimer set with ThirdSDKManager's ten-second load timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The params of the BI events of the given id that reached the server for the unit. */
    protected static List<JSONObject> biEvents(int eventId, String policyId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String body : server.received("/bi/report")) {
            JSONObject event = new JSONObject(body);
            JSONObject params = event.getJSONObject("params");
            // Compares the event id as a string, since TyReport sends whatever string it was
            // given, and matches the unit by the params' "policyId". A missing policyId reads as
            // "" through optString.
            if (event.getString("eventId").equals(String.valueOf(eventId)) && policyId.equals(params.optString("policyId"))) {
                // Copies the event's top-level userId into the params so a test can check it
                // alongside the other fields.
                params.put("reportUserId", event.getString("userId"));
                found.add(params);
            }
        }
        return found;
    }

    protected static void awaitBi(final int eventId, final String policyId, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // At least, not exactly, so extra matching events do not fail the wait.
                return biEvents(eventId, policyId).size() >= count;
            }
        });
    }
}
