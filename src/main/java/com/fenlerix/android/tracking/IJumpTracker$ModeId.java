package com.fenlerix.android.tracking;

/**
 * Application mode identifiers for setMode.
 */
public enum IJumpTracker$ModeId {
    Guidance,
    Drive;
}
