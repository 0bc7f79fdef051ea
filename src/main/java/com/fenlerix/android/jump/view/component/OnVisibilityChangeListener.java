package com.fenlerix.android.jump.view.component;

/**
 * Listener notified of visibility changes.
 */
public interface OnVisibilityChangeListener {
    /**
     * Called when visibility changed.
     */
    void onVisibilityChanged(boolean visible);

}
