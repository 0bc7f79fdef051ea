package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.sensor.SensorListener;

/**
 * Interface provided by position sources, such as a real device or a
 * track playback.
 */
public interface PositionSource {

    /**
     * Starts this position source.
     *
     * @param listener the listener to receive position events
     */
    void start(SensorListener listener);

    /**
     * Returns whether this position source is live.
     *
     * @return whether this position source is live
     */
    boolean isLive();

    /**
     * Returns whether this position source is a playback.
     *
     * @return whether this position source is a playback
     */
    boolean isPlayback();

    /**
     * Stops this position source.
     */
    void stop();

    /**
     * Returns the phone model read from the source.
     *
     * @return phone model, or null
     */
    String getTrackName();
}
