/*
 * Starts WXEntryActivity with intents built by WeChat OpenSDK's own MMessageActV2 sender, as if
 * WeChat answered a share or a sign-in, and checks the outcome of each response: a toast for share
 * results, the errCode handed to the game's Weixin callback, and the activity finishing.
 */
package com.alritra.baohuang.huawei.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.gamecenter.android.third.WeixinShare;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.util.SDKToast;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * A new list for each test; within a test it collects the code of every activity built, in
	 * order.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private Application app;

	@Before
	public void setUp() {
		// What the game SDK does at start.
		app = RuntimeEnvironment.getApplication();
		SDKToast.init(app);
		WeixinShare.getInstance().setCurrentWxAppId("wx0123456789abcdef");
		SDKCallBacks.getIns().setWeixinCallback(new SDKCallBacks.WeixinCallback() {
			@Override
			public void onWeixinCallback(int errCode) {
				codes.add(errCode);
			}
		});
	}

	// The intent WeChat sends back, built and checksummed by the served SDK's own sender.
	private Intent fromWeixin(BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		// Sending from a context whose package name is WeChat's makes the intent look as if WeChat
		// sent it; send must succeed, or there is no intent to start the activity with.
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.bundle = bundle;
		assertTrue(MMessageActV2.send(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args));
		// Robolectric records a started activity instead of launching it; this takes the recorded
		// intent off the queue, so each call returns the one just sent.
		return shadowOf(app).getNextStartedActivity();
	}

	private static BaseResp share(int errCode) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		return resp;
	}

	@Test
	public void shareResultIsToastedAndHandedToTheGame() {
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
				fromWeixin(share(BaseResp.ErrCode.ERR_OK))).create().get();
		assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[0]", codes.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachErrCodeHasItsText() {
		int[] errCodes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL,
				BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED };
		String[] texts = { "微信分享成功", "微信分享取消", "微信分享发送被拒绝", "微信分享发送返回" };
		for (int i = 0; i < errCodes.length; i++) {
			Robolectric.buildActivity(WXEntryActivity.class, fromWeixin(share(errCodes[i]))).create();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			// Indexing by i holds because each built activity adds exactly one code, in loop
			// order.
			assertEquals(errCodes[i], (int) codes.get(i));
		}
	}

	/**
	 * A sign-in response shows no toast; only its errCode, -2 for user cancel, reaches the game.
	 */
	@Test
	public void authResultIsHandedToTheGameAndCloses() {
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
				fromWeixin(auth)).create().get();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("[-2]", codes.toString());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The sign-in response, whose errCode is left unset, adds 0; the share cancel given through
	 * newIntent adds -2 and its toast, and getIntent returning that intent shows the activity
	 * replaces its intent on a new one.
	 */
	@Test
	public void newIntentIsHandledAndKept() {
		ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(
				WXEntryActivity.class, fromWeixin(new SendAuth.Resp())).create();
		Intent next = fromWeixin(share(BaseResp.ErrCode.ERR_USER_CANCEL));
		controller.newIntent(next);
		assertEquals("微信分享取消", ShadowToast.getTextOfLatestToast());
		assertEquals("[0, -2]", codes.toString());
		assertSame(next, controller.get().getIntent());
		assertTrue(controller.get().isFinishing());
	}
}
