/*
 * Holds ActivityResult, the member-less type passed to SDKLife.onActivityResult.
 */
package com.alritra.gamesdk.event.data;

public class GameEventData {

	public static class ActivityResult {
	}
}
