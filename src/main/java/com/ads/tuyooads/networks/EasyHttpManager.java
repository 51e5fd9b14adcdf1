/*
 * Builds POST requests to the ad server named in AdboxManager's config and the JSON body for a
 * load. That body carries config ids, the user id and three device ids. Each request is returned
 * unsent, so the caller adds a body with upJson and calls execute.
 */
package com.ads.tuyooads.networks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ads.tuyooads.AdboxManager;
import com.ads.tuyooads.thirdSDK.ThirdSDKManager;
import com.alritra.component.network.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Requests to the ad server of the config, and the device ids they carry.
 */
public class EasyHttpManager {
    private static final String PREFS_NAME = "adbox_device";

    public static EasyHttpManager newInstance() {
        return new EasyHttpManager();
    }

    public PostRequest post(String path) {
        return new PostRequest(AdboxManager.getInstance().getConfig().getAdServerUrl() + path);
    }

    /**
     * The unit id travels under the key "policyId". With org.json, putting a null value removes
     * the key, so a null user id or config value leaves that field out of the body instead of
     * sending null.
     */
    public JSONObject prepareLoadParams(String unitId) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("policyId", unitId);
        params.put("adid", AdboxManager.getInstance().getConfig().getAdid());
        params.put("clientId", AdboxManager.getInstance().getConfig().getClientId());
        params.put("cloudId", AdboxManager.getInstance().getConfig().getCloudId());
        params.put("gameId", AdboxManager.getInstance().getConfig().getGameId());
        params.put("userId", AdboxManager.getInstance().getUserId());
        params.put("uuid", getLocalUUID());
        params.put("imei", getIMEI());
        params.put("gaid", getGoogleId());
        params.put("country", ThirdSDKManager.getInstance().getCountry());
        return params;
    }

    /**
     * Made once and kept in the app's SharedPreferences.
     */
    public synchronized String getLocalUUID() {
        // The id lives under the key "uuid" in the private prefs file "adbox_device" and stays
        // until the app's data is cleared.
        SharedPreferences prefs = AdboxManager.getInstance().getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // Being synchronized, two first calls in this process cannot both find no id and write two
        // different ones; apply updates the in-memory prefs at once and saves to disk later.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Empty where the app may not read the device id.
     */
    public String getIMEI() {
        Activity activity = AdboxManager.getInstance().getActivity();
        try {
            // Without the permission the method returns "" and never touches TelephonyManager. A
            // SecurityException thrown by getDeviceId is caught and also gives "", so callers
            // never get null.
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The advertising id needs Google Play services, which this build does not have.
     */
    public String getGoogleId() {
        return "";
    }
}
