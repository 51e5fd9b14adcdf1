/*
 * Holds PayData, the member-less type passed to SDKPayImpl.pay.
 */
package com.alritra.gamesdk.event.data;

public class PayEventData {

	public static class PayData {
	}
}
