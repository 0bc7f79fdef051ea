package com.fenlerix.android.app.broadcast;

/**
 * Callback for a single String value.
 */
public interface StringListener {
    /***
     * The method to be overrided to receive String value
     * @param value a String
     */
    void onStringReceived(String value);
}
