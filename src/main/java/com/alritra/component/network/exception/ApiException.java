/*
 * Holds the failure code next to the message; PostRequest creates it with -1 or with the HTTP
 * status.
 */
package com.alritra.component.network.exception;

/**
 * A request that got no answer (code -1) or an answer outside 2xx (its HTTP code).
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
