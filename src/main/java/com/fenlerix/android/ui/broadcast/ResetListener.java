/*
 * Callback interface with a single argument-free notification method, onReset.
 */
package com.fenlerix.android.ui.broadcast;

public interface ResetListener {
    void onReset();
}
