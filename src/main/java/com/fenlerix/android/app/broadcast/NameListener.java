package com.fenlerix.android.app.broadcast;

/**
 * Callback for a changed name given as a String.
 */
public interface NameListener {
    /***
     * The method to be overrided to receive String value
     * @param value a String
     */
    void onNameChanged(String value);
}
