/*
 * Holds Login, the member-less type passed to login, switchLogin and exit.
 */
package com.alritra.gamesdk.event.data;

public class LoginEventData {

	public static class Login {
	}
}
