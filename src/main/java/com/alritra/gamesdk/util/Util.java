/*
 * Parses JSON into the given class using a new Gson for each call.
 */
package com.alritra.gamesdk.util;

import com.google.gson.Gson;

public class Util {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
