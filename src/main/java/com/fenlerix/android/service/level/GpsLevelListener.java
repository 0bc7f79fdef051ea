package com.fenlerix.android.service.level;

/**
 * Interface for listeners receiving levels events
 */
public interface GpsLevelListener {

    /**
     * Called on each level change.
     */
    public void onGpsLevelChanged(GpsLevel level);
    /**
     * Called when fixes stay absent too long, repeated at most once per 120 s.
     */
    public void onGpsLost();

}
