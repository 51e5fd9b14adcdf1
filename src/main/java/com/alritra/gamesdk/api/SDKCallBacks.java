/*
 * A process-wide relay that passes WeChat result codes to the one callback the game set.
 */
package com.alritra.gamesdk.api;

/**
 * Hands SDK results on to the callbacks that the game gave the SDK.
 */
public class SDKCallBacks {

	// The game's callback for WeChat results.
	public interface WeixinCallback {
		void onWeixinCallback(int errCode);
	}

	private static final SDKCallBacks ins = new SDKCallBacks();

	private WeixinCallback weixinCallback = null;

	private SDKCallBacks() {
	}

	public static SDKCallBacks getIns() {
		return ins;
	}

	/**
	 * Replaces any earlier callback; passing null stops delivery.
	 */
	public void setWeixinCallback(WeixinCallback callback) {
		weixinCallback = callback;
	}

	// 微信分享或授权结果, the raw errCode of the response
	public void onWeixinCallback(int errCode) {
		// A result arriving before any callback is set is dropped, not queued.
		if (weixinCallback != null) {
			weixinCallback.onWeixinCallback(errCode);
		}
	}
}
