/*
 * Exception for waterfall failures that carries an int code; the five-argument constructor adds
 * priority, slot id and provider, and the two-argument one leaves them empty.
 */
package com.ads.tuyooads.error.exception;

/**
 * A failure in the serial waterfall, with the provider it happened at where there is one.
 */
public class LayerException extends Exception {
    private final int code;
    /**
     * Starts as "" so these getters give an empty string, not null, unless the five-argument
     * constructor is handed null.
     */
    private String priority = "";
    private String slotId = "";
    private String provider = "";

    public LayerException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public LayerException(String msg, int code, String priority, String slotId, String provider) {
        this(msg, code);
        this.priority = priority;
        this.slotId = slotId;
        this.provider = provider;
    }

    public int getCode() {
        return code;
    }

    public String getPriority() {
        return priority;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getProvider() {
        return provider;
    }
}
