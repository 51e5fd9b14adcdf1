/*
 * A process-wide holder for the WeChat app id in use.
 */
package com.alritra.gamecenter.android.third;

/**
 * 微信分享: keeps the WeChat app id that the game uses now.
 */
public class WeixinShare {

	private static final WeixinShare instance = new WeixinShare();

	/**
	 * "" until setCurrentWxAppId runs, so readers must allow an empty id.
	 */
	private String currentWxAppId = "";

	private WeixinShare() {
	}

	public static WeixinShare getInstance() {
		return instance;
	}

	public String getCurrentWxAppId() {
		return currentWxAppId;
	}

	// The game sets the WeChat app id before it shares.
	public void setCurrentWxAppId(String wxAppId) {
		currentWxAppId = wxAppId;
	}
}
