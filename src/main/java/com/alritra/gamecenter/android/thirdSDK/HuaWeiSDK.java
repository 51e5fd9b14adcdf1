/*
 * Connects the Huawei channel to the SDK's pay, login, destroy and lifecycle managers, and
 * forwards each call to a HuaWei instance. onApplicationCreate must run first, because it creates
 * that instance and registers this object. Every other forwarding method dereferences the field
 * and would throw NullPointerException before then.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.HuaWei;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * 建立第三方SDK的生命周期，应用的Application或Activity的生命周期 建议实现建立在此SDK类中
 */
public class HuaWeiSDK extends SDKPayImpl implements
		SDKLogin, SDKLife, SDKDestroy {

	// 实现保宝标准接口， 凡是接口中所规定的方法均是第三方SDK的抽象方法表示，第三方SDK实现的方法需要与登录或者支付
	// 调用原始SDK的方法做桥梁
	private String sdkName = "huawei";
	private HuaWei huawei = null;

	@Override
	public void onApplicationCreate(Application app) {
		huawei = new HuaWei();
		// 注册支付接口
		PaySDKs.get().regist(sdkName, this);
		// 注册登录接口 使用渠道的表意符注册
		LoginSDKs.get().regist("huawei", this);
		// The same object is registered under a second login key, so both channel identifiers
		// reach the same login.
		LoginSDKs.get().regist("huaweidj", this);
		// 注册App销毁接口
		DestroySDKs.get().regist("huawei", this);
		// 注册Activity生命周期
		LifeSDKs.get().regist(this);
		huawei.applicationOnCreate(app);
	}

	@Override
	public void onActivityCreate(Activity activity) {
		huawei.init(activity);

	}

	@Override
	public void login(LoginEventData.Login data) {
		huawei.login(data);
	}

	@Override
	public void switchLogin(LoginEventData.Login data) {
		// A switch of account runs the ordinary login with the given data.
		huawei.login(data);
	}

	@Override
	public void onResume(Activity activity) {
		huawei.onResume();
	}

	/**
	 * Activity results are accepted but not passed on.
	 */
	@Override
	public void onActivityResult(GameEventData.ActivityResult result) {

	}

	@Override
	public void onPause(Activity activity) {
		huawei.onPause();
	}
	
	@Override
	public void onActivityDestroy(Activity activity) {
		huawei.onDestroy();
	}

	@Override
	public void pay(PayEventData.PayData payData) {
		huawei.thirdSDKPay(payData);
	}

	/**
	 * Exit requests are accepted but do nothing.
	 */
	@Override
	public void exit(LoginEventData.Login... datas) {

	}

}
