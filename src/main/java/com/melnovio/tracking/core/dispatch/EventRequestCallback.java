/*
 * Receives a finished EventRequest, its event data and the result code.
 */
package com.melnovio.tracking.core.dispatch;

public interface EventRequestCallback {
    void onRequestFinished(EventRequest request, String event, int code);
}
