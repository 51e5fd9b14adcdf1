/*
 * Checks that HuaWeiSDK, once onApplicationCreate runs, registers itself in the pay, login (under
 * both channel names), destroy and lifecycle registries, and that login and pay made through those
 * registries reach HuaWei, as read back from its log tag.
 */
package com.alritra.gamecenter.android.thirdSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HuaWeiSDKTest {

	@Test
	public void registersAndHandsCallsToHuaWei() {
		// The game SDK loads the channel plug-in and starts it.
		HuaWeiSDK sdk = new HuaWeiSDK();
		sdk.onApplicationCreate(RuntimeEnvironment.getApplication());
		assertSame(sdk, PaySDKs.get().getSDK("huawei"));
		assertSame(sdk, LoginSDKs.get().getSDK("huawei"));
		assertSame(sdk, LoginSDKs.get().getSDK("huaweidj"));
		assertSame(sdk, DestroySDKs.get().getSDK("huawei"));
		assertTrue(LifeSDKs.get().getSDKs().contains(sdk));

		LoginSDKs.get().getSDK("huaweidj").login(new LoginEventData.Login());
		PaySDKs.get().getSDK("huawei").pay(new PayEventData.PayData());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HuaWei");
		// Three logs: the one written during onApplicationCreate, then the forwarded login and
		// pay, so indices 1 and 2 are those two in call order.
		assertEquals(3, logs.size());
		assertTrue(logs.get(1).msg.startsWith("login "));
		assertTrue(logs.get(2).msg.startsWith("thirdSDKPay "));
	}
}
