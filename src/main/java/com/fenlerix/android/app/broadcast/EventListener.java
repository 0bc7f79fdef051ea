package com.fenlerix.android.app.broadcast;

/**
 * Callback for an event that carries no data.
 */
public interface EventListener {
    /**
     * The method to be triggered when receiving an event
     */
    void onTriggered();
}
