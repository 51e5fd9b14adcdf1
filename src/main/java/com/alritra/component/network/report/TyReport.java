/*
 * Sends one BI event per report call to the BI server of the static ReportConfig. The config is
 * shared by every TyReport instance, and setReportConfig must run before the first report. The
 * send is asynchronous, and failures are only logged.
 */
package com.alritra.component.network.report;

import android.content.Context;
import android.util.Log;

import com.alritra.component.network.exception.ApiException;
import com.alritra.component.network.request.PostRequest;
import com.alritra.component.network.response.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends BI events to the BI server of the current ReportConfig.
 */
public class TyReport {
    private static final String TAG = "TyReport";
    /**
     * volatile so a config set on one thread is seen by report on another.
     */
    private static volatile ReportConfig reportConfig;

    private final Context context;

    private TyReport(Context context) {
        this.context = context;
    }

    public static TyReport newInstance(Context context) {
        return new TyReport(context);
    }

    public static ReportConfig getReportConfig() {
        return reportConfig;
    }

    public static void setReportConfig(ReportConfig config) {
        reportConfig = config;
    }

    public void report(final String eventId, JSONObject params) throws JSONException {
        // Read once into a local so that all fields of this event and both callbacks use the same
        // config even if setReportConfig runs meanwhile. A null config throws a
        // NullPointerException on the next put.
        final ReportConfig config = reportConfig;
        JSONObject event = new JSONObject();
        event.put("eventId", eventId);
        event.put("clientId", config.getClientId());
        event.put("cloudId", config.getCloudId());
        event.put("gameId", config.getGameId());
        event.put("userId", config.getUserId());
        // The context is used only to stamp the app's package name on each event.
        event.put("package", context.getPackageName());
        event.put("params", params);
        if (config.isDebug()) {
            Log.i(TAG, "report " + event);
        }
        // Runs off the main thread and calls back on it; neither outcome is passed back to the
        // caller.
        new PostRequest(config.getBIServer()).upJson(event).execute(new SimpleResponse<String>() {
            @Override
            public void onSuccess(String response) {
                if (config.isDebug()) {
                    Log.i(TAG, "report " + eventId + " sent: " + response);
                }
            }

            @Override
            public void onError(ApiException e) {
                Log.e(TAG, "report " + eventId + " failed: " + e.getCode() + " " + e.getMessage());
            }
        });
    }
}
