package com.fenlerix.android.tracking;

/**
 * Event identifiers sent with trackEvent and jobEvent.
 */
public enum IJumpTracker$EventId {
    LoginCreate,
    LoginConnect,
    LoginLater,
    LoginLaterYes,
    LoginLaterNo,
    DDSDestinationReached,
    DDSReroute,
    SubscribeDeviceSuccess,
    CheckEmailSuccess,
    ManufacturerBlock,
    ManufacturerBlockFAQ,
    ManufacturerBlockClose,
    ManufacturerExpired,
    ManufacturerExpiredClose,
    ManufacturerShouldContinue,
    EmailPrompt,
    EmailWelcome,
    EmailShouldContinue;
}
