package com.vellavex.guidance;

/** State of the current guidance or tracking request of the GuidanceApi. */
enum RequestState {
    IDLE,
    PENDING,
    WAIT_FOR_GPS,
    REQUESTED,
    ACTIVE,
    TRACKING
}
