/*
 * Keeps per-unit state in maps keyed by policyId, used by the ad managers and the serial error
 * consumer. A unit moves from NONE to LOADING when loadAd starts it, and back to NONE on every
 * failure. loadAd only starts units in NONE and counts repeat calls while LOADING. An absent entry
 * reads as NONE or 0, so a unit never seen can load at once.
 */
package com.ads.tuyooads.channel;

import android.text.TextUtils;

import com.ads.tuyooads.listener.ADBoxTimerListener;
import com.ads.tuyooads.model.AdBoxAd;
import com.ads.tuyooads.timer.ADBoxTimer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The state of each ad unit (policyId): its load status, the repeated load calls while it loads,
 * the ad it holds, the slot it shows and the show time-out. Also the thread pool for BI reports.
 */
public class StatusManager {
    private static final StatusManager INSTANCE = new StatusManager();
    /**
     * Repeat calls that find counts 0, 1 and 2 pass silently; the call that finds 3 also fails to
     * the listener.
     */
    private static final int MAX_FREQUENCY_COUNT = 3;
    private static final long SHOW_TIMEOUT_MILLIS = 30000;

    public enum PolicyIdStatus {
        NONE, LOADING, LOADED, SHOWING
    }

    /**
     * One thread, so submitted tasks run one at a time in submission order.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * ConcurrentHashMap rejects null keys and values. So a null policyId throws in these methods,
     * and the ad and slot setters turn a null value into a remove.
     */
    private final Map<String, PolicyIdStatus> statusMap = new ConcurrentHashMap<>();
    private final Map<String, Integer> frequencyMap = new ConcurrentHashMap<>();
    private final Map<String, AdBoxAd> adBoxAdMap = new ConcurrentHashMap<>();
    private final Map<String, String> showSlotIdMap = new ConcurrentHashMap<>();
    private final Map<String, ADBoxTimer> showTimers = new ConcurrentHashMap<>();

    public static StatusManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public PolicyIdStatus getPolicyIdStatus(String policyId) {
        PolicyIdStatus status = statusMap.get(policyId);
        return status == null ? PolicyIdStatus.NONE : status;
    }

    public void setPolicyIdStatus(String policyId, PolicyIdStatus status) {
        statusMap.put(policyId, status);
    }

    public boolean isPolicyIdCanLoad(String policyId) {
        return getPolicyIdStatus(policyId) == PolicyIdStatus.NONE;
    }

    public boolean isPolicyIdLoading(String policyId) {
        return getPolicyIdStatus(policyId) == PolicyIdStatus.LOADING;
    }

    public void resetFrequencyCount(String policyId) {
        frequencyMap.put(policyId, 0);
    }

    public void addFrequencyCount(String policyId) {
        frequencyMap.put(policyId, getFrequencyCount(policyId) + 1);
    }

    public int getFrequencyCount(String policyId) {
        Integer count = frequencyMap.get(policyId);
        return count == null ? 0 : count;
    }

    public boolean isOverFrequencyCount(String policyId) {
        return getFrequencyCount(policyId) >= MAX_FREQUENCY_COUNT;
    }

    public AdBoxAd getAdBoxAdMap(String policyId) {
        return adBoxAdMap.get(policyId);
    }

    public void setAdBoxAdMap(String policyId, AdBoxAd adBoxAd) {
        if (adBoxAd == null) {
            adBoxAdMap.remove(policyId);
        } else {
            adBoxAdMap.put(policyId, adBoxAd);
        }
    }

    public void setShowSlotIdMap(String policyId, String slotId) {
        if (slotId == null) {
            showSlotIdMap.remove(policyId);
        } else {
            showSlotIdMap.put(policyId, slotId);
        }
    }

    /**
     * Stores the timer so cancelShowTimeout can stop it when the show ends in time.
     */
    public void startShowTimeout(String policyId, ADBoxTimerListener listener) {
        ADBoxTimer timer = new ADBoxTimer();
        timer.createAdTimer(SHOW_TIMEOUT_MILLIS, listener);
        showTimers.put(policyId, timer);
    }

    public void cancelShowTimeout(String policyId) {
        // remove hands the timer out once, so a second cancel, or one without a start, does
        // nothing.
        ADBoxTimer timer = showTimers.remove(policyId);
        if (timer != null) {
            timer.cancelAdTimer();
        }
    }

    /**
     * Tags an error message with the unit's status for the BI report; an empty message stays empty.
     */
    public String addStatusTag(String policyId, String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            return errMsg;
        }
        // For example, "no fill" for a LOADING unit becomes "no fill [status: LOADING]"; a null
        // message also comes back unchanged.
        return errMsg + " [status: " + getPolicyIdStatus(policyId) + "]";
    }
}
