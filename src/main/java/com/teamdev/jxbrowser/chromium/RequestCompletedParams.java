/*
 * Holds the outcome of a finished request: the id, URL and method pass to RequestParams, and the
 * response code, status and network error code are kept in final fields read back by plain
 * getters.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.NetError;

public final class RequestCompletedParams extends RequestParams {
    private final int responseCode;
    private final RequestStatus status;
    private final NetError errorCode;

    public RequestCompletedParams(long requestId, String URL, String method, int responseCode,
                                  RequestStatus status, NetError errorCode) {
        // The superclass constructor must run first and stores the id, URL and method.
        super(requestId, URL, method);
        this.responseCode = responseCode;
        this.status = status;
        this.errorCode = errorCode;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final RequestStatus getStatus() {
        return status;
    }

    public final NetError getErrorCode() {
        return errorCode;
    }
}
