/*
 * Wraps one private preferences file named by PREFS_NAME; PlayCache counts plays in it per channel
 * and ad type.
 */
package com.ads.tuyooads.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's key-value store, kept in the app's SharedPreferences.
 */
public class KVCache {
    public static final String PREFS_NAME = "adbox_kv_cache";

    /**
     * How often each channel played each ad type.
     */
    public static class PlayCache {
        public enum AdType {
            INTERSTITIAL
        }

        private final SharedPreferences prefs;

        public PlayCache(Context context) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public synchronized void addCount(String channel, AdType type) {
            // Keys look like "play_x_INTERSTITIAL" for channel "x", and a missing key reads as 0,
            // so the first play stores 1. The lock covers this instance only, and apply writes to
            // disk in the background.
            String key = "play_" + channel + "_" + type.name();
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        }
    }
}
