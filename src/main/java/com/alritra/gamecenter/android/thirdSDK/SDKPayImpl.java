/*
 * A channel SDK's payment, one PayData per call.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.PayEventData;

public abstract class SDKPayImpl {

	public abstract void pay(PayEventData.PayData payData);
}
