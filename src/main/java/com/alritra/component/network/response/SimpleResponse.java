/*
 * The two outcomes of a request; PostRequest calls exactly one of them, on the main thread.
 */
package com.alritra.component.network.response;

import com.alritra.component.network.exception.ApiException;

public abstract class SimpleResponse<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(ApiException e);
}
