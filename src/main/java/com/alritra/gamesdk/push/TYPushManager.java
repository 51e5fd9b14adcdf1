/*
 * Sends push receipts to the push server and keeps the push token in the app's private "push"
 * prefs. setServerUrl has to run before feedback.
 */
package com.alritra.gamesdk.push;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import com.alritra.component.network.exception.ApiException;
import com.alritra.component.network.request.PostRequest;
import com.alritra.component.network.response.SimpleResponse;
import com.alritra.gamesdk.util.SDKLog;

public class TYPushManager {

	private static final TYPushManager instance = new TYPushManager();

	// 推送服务器地址, set by the game SDK
	private String serverUrl = "";

	private TYPushManager() {
	}

	public static TYPushManager getInstance() {
		return instance;
	}

	public void setServerUrl(String url) {
		serverUrl = url;
	}

	// 推送回执: tells the push server the message's status
	public void feedback(String typushid, String status) {
		JSONObject json = new JSONObject();
		try {
			json.put("typushid", typushid);
			json.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs asynchronously, and both outcomes are only logged, so a failed receipt is never
		// retried here.
		new PostRequest(serverUrl + "/push/feedback").upJson(json).execute(
				new SimpleResponse<String>() {

					@Override
					public void onSuccess(String response) {
						SDKLog.i("push feedback : " + response);
					}

					@Override
					public void onError(ApiException e) {
						SDKLog.i("push feedback failed : " + e.getCode() + " "
								+ e.getMessage());
					}
				});
	}

	// 保存推送token
	public void savePushToken(Context context, String token, String type,
			String extra) {
		SharedPreferences sp = context.getSharedPreferences("push",
				Context.MODE_PRIVATE);
		// Each call overwrites token, type and extra together, so only the latest token is kept.
		sp.edit().putString("token", token).putString("type", type)
				.putString("extra", extra).apply();
	}
}
