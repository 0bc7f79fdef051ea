package com.vellavex.navigation.guidance;

import com.vellavex.guidance.GuidanceAPIError;

/**
 * This interface is implemented by classes interested in receiving
 * guidance updates.
 */
public interface GuidanceListener {

    /**
     * Called when guidance status data has been updated.
     */
    void onUpdate();

    /**
     * Reports an API error.
     * @param error the error
     */
    void onError(GuidanceAPIError error);
    /**
     * Called when the guidance state changes.
     * @param state the new state
     */
    void onStateChanged(boolean state);
    /**
     * Called when the route has finished.
     */
    void onFinished();
}
