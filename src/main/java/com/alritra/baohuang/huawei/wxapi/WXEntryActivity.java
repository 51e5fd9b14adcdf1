/*
 * Receives the results that the WeChat app sends back after a share or login started by this app.
 * The WeChat API object is built with the app id that WeixinShare currently holds, and it hands
 * each incoming intent to onReq or onResp. A result always ends with the raw error code passed to
 * SDKCallBacks and the activity closing.
 */
package com.alritra.baohuang.huawei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.third.WeixinShare;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接收到分享以及登录的intent传递handleIntent方法，处理结果
		api = WXAPIFactory.createWXAPI(this, WeixinShare.getInstance()
				.getCurrentWxAppId(), false);
		api.handleIntent(getIntent(), this);

	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that a later getIntent returns this newest one instead of
		// the intent that first started the activity.
		setIntent(intent);
		// api is set in onCreate, which runs before any onNewIntent on the same instance, so it is
		// not null here.
		api.handleIntent(intent, this);
	}

	public void onRespShare(BaseResp resp) {

		Log.i("weixin", "onRespShare errCode=" + resp.errCode);

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			SDKToast.Toast("微信分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			SDKToast.Toast("微信分享取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			SDKToast.Toast("微信分享发送被拒绝");
			break;
		default:
			SDKToast.Toast("微信分享发送返回");
			break;
		}

		// The callback gets the same raw errCode whichever toast was shown, so for example a
		// cancelled share reaches the caller as ERR_USER_CANCEL.
		SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// An auth response goes to the caller and closes the activity; every other response type is
		// handled as a share result.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SDKLog.i("授权！！");
			SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
			finish();
		} else {
			SDKLog.i("分享！！");
			onRespShare(resp);
		}
	}
}
