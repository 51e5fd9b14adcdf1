/*
 * One callback that each waterfall step passes to SerialSubscribeErrorConsumer to decide whether
 * loading goes on.
 */
package com.ads.tuyooads.channel;

/**
 * Asked after a failure in the serial waterfall: true when it started another load, false when none is left.
 */
public interface ReLoadListener {
    boolean OnReloadBySerial(String priority, String slotId, String provider, String errorMsg, int errCode);
}
