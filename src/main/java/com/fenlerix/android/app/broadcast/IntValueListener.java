package com.fenlerix.android.app.broadcast;

/**
 * Callback for a single int value.
 */
public interface IntValueListener {
    /***
     * The method to be overrided to receive int value
     * @param value the int value
     */
    void onIntValue(int value);
}
