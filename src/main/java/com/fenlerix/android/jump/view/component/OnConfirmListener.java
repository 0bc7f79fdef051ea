package com.fenlerix.android.jump.view.component;

/**
 * Listener notified on confirmation.
 */
public interface OnConfirmListener {

    /**
     * Called on confirmation.
     */
    void onConfirm();
}
