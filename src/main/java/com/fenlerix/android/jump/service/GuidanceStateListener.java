package com.fenlerix.android.jump.service;

import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;

/**
 * Interface definition for being notified about guidance state changes.
 */
public interface GuidanceStateListener {
    /**
     * The guidance state update.
     */
    public void onStateChanged(GuidanceState newState);
}
