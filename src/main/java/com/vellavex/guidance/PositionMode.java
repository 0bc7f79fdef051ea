package com.vellavex.guidance;

/** Where the positions of a guidance or tracking request come from. */
public enum PositionMode {
    /**
     * GPS is the default mode of a GuidanceRequest.
     */
    GPS,
    SIMULATION,
    SENSORLOG,
    EXTERNAL_GPS,
    EXTERNAL_PLAYBACK
}
