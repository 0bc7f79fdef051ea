/*
 * Callback interface that delivers a single boolean flag to implementers through onFlagChanged.
 */
package com.fenlerix.android.ui.broadcast;

public interface BooleanListener {
    void onFlagChanged(boolean isFlagged);
}
