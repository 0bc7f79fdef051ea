package com.vellavex.guidance;

/** Life cycle of the GuidanceApi: container, app start, setup and ready. */
enum ChameleonState {
    /**
     * Listed in the order of the life cycle in the description above.
     */
    CREATED,
    IOC_READY,
    STARTED,
    SETUP_WIZARD,
    SETUP_REQUIRED,
    READY
}
