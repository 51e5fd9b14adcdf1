/*
 * Builds one BI event as a JSON object and sends it off the calling thread. A chain starts at
 * Builder(), which seeds the version field. The with* methods then add groups of fields and return
 * the same instance. post(eventId) hands the object to TyReport on StatusManager's thread pool,
 * after making sure the report config carries the current user id. Each with* step swallows its
 * own exceptions, so a failing source leaves its fields out without breaking the chain.
 */
package com.ads.tuyooads.bi;

import android.text.TextUtils;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.channel.StatusManager;
import com.ads.tuyooads.networks.EasyHttpManager;
import com.ads.tuyooads.thirdSDK.ThirdSDKManager;
import com.ads.tuyooads.utils.SDKLog;
import com.alritra.component.network.report.ReportConfig;
import com.alritra.component.network.report.TyReport;

import org.json.JSONObject;

public class ReportBIEvent {

    private JSONObject biParams;

    private ReportBIEvent() {

        try {
            biParams = new JSONObject();
            biParams.put("adbox_version", "1.6.4");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each call gives a new instance, so events never share fields.
     */
    public static ReportBIEvent Builder() {
        return new ReportBIEvent();
    }


    /**
     * 通用ID字段：uuid、imei、gaid
     */
    public ReportBIEvent withCommonIdBIString() {
        try {

            biParams.put("uuid", EasyHttpManager.newInstance().getLocalUUID());
            biParams.put("imei", EasyHttpManager.newInstance().getIMEI());
            biParams.put("gaid", EasyHttpManager.newInstance().getGoogleId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * AdManager通用基础字段：adid、userId、ctime、country
     */
    public ReportBIEvent withAdManagerCommonBIString() {
        try {

            biParams.put("adid", AdboxManager.getInstance().getConfig().getAdid());
            biParams.put("userId", AdboxManager.getInstance().getUserId());
            // Seconds, not milliseconds, taken when this method runs: 1234567 ms gives "1234".
            biParams.put("ctime", String.valueOf(System.currentTimeMillis() / 1000)); //report when created
            biParams.put("country", ThirdSDKManager.getInstance().getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }


    public ReportBIEvent withBIString(String key, String value) {
        try {

            // Null or empty values are skipped rather than stored, so a caller passing "" leaves
            // that key absent and keeps any value already set for it.
            if (!TextUtils.isEmpty(value))
                biParams.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public void post(final int eventId) {

        StatusManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    updateReportConfig();

                    // biParams is read when the task runs, not when post is called, and failures
                    // are only logged.
                    TyReport.newInstance(AdboxManager.getInstance().getActivity()).report(String.valueOf(eventId), biParams);
                } catch (Exception e) {
                    SDKLog.i("Adbox ReportBIEvent Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Runs before each report. When the current config still has user id "0" and AdboxManager has
     * one, a new config is built from AdboxManager's settings so later events carry the real id;
     * otherwise the config is left as it is.
     */
    private void updateReportConfig() {
        //A ReportConfig still carrying userId "0" is rebuilt once a userId has been set.
        if (TyReport.getReportConfig().getUserId().equals("0") && !TextUtils.isEmpty(AdboxManager.getInstance().getUserId())) {
            SDKLog.i("Adbox update ReportConfig with new userId: " + AdboxManager.getInstance().getUserId());

            ReportConfig config = new ReportConfig.Builder()
                    .withClientId(AdboxManager.getInstance().getConfig().getClientId())
                    .withCloudId(AdboxManager.getInstance().getConfig().getCloudId())
                    .withGameId(AdboxManager.getInstance().getConfig().getGameId())
                    //user id be carried
                    .withUserId(AdboxManager.getInstance().getUserId())
                    .withBIServer(AdboxManager.getInstance().getConfig().getBiServerUrl())
                    .debug(AdboxManager.getInstance().getConfig().isDebug())
                    .build();

            TyReport.setReportConfig(config);
        }
    }
}
