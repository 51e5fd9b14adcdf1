/*
 * A one-shot timer used to guard a load.
 */
package com.ads.tuyooads.timer;

import android.os.Handler;
import android.os.Looper;

import com.ads.tuyooads.listener.ADBoxTimerListener;

/**
 * A one-shot time-out on the main looper. The listener hears it before getTimeoutStatus turns true,
 * so a failure reported from onTimeOut is still handled; results that arrive later are not.
 */
public class ADBoxTimer<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    /**
     * Once set by the task, nothing clears it, so this instance reports true from then on.
     */
    private boolean timeout;

    /**
     * Each call replaces task, so cancelAdTimer can only remove the most recently posted one.
     */
    public void createAdTimer(long timeoutMillis, final ADBoxTimerListener listener) {
        task = new Runnable() {
            @Override
            public void run() {
                listener.onTimeOut();
                timeout = true;
            }
        };
        handler.postDelayed(task, timeoutMillis);
    }

    public void cancelAdTimer() {
        if (task != null) {
            // Removing the callback before it runs keeps both onTimeOut and the timeout flag from
            // ever happening.
            handler.removeCallbacks(task);
            task = null;
        }
    }

    public boolean getTimeoutStatus() {
        return timeout;
    }
}
