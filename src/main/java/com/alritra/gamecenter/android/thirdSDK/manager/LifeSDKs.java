/*
 * A process-wide list of the SDKs that follow the app's lifecycle.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import java.util.ArrayList;
import java.util.List;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

/**
 * The channel SDKs that follow the app's lifecycle; the game SDK calls each of getSDKs().
 */
public class LifeSDKs {

	private static final LifeSDKs sdks = new LifeSDKs();

	private final List<SDKLife> list = new ArrayList<SDKLife>();

	private LifeSDKs() {
	}

	public static LifeSDKs get() {
		return sdks;
	}

	/**
	 * Nothing removes duplicates, so an SDK registered twice is called twice.
	 */
	public void regist(SDKLife sdk) {
		list.add(sdk);
	}

	/**
	 * Returns the live list itself, so a caller that changes it changes the registry.
	 */
	public List<SDKLife> getSDKs() {
		return list;
	}
}
