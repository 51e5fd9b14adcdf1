/*
 * A process-wide list of the ad channels that ThirdSDKManager.init found an SDK for; readers get a
 * copy appended to their own list.
 */
package com.ads.tuyooads.queue;

import com.ads.tuyooads.channel.AlriTraChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad channels whose SDK started.
 */
public class InitQueue {
    private static final InitQueue INSTANCE = new InitQueue();

    private final List<AlriTraChannel> successQueue = new ArrayList<>();

    public static InitQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing removes duplicates, so a second init adds the same channels again.
     */
    public synchronized void addSuccess(AlriTraChannel channel) {
        successQueue.add(channel);
    }

    /**
     * Appends instead of returning the field, so the caller's list never shares storage with this
     * queue and the lock is held only for the copy.
     */
    public synchronized void getSuccessQueue(ArrayList<AlriTraChannel> list) {
        list.addAll(successQueue);
    }
}
