package com.fenlerix.android.tracking;

/**
 * Job identifiers for startJob, endJob and the job event and error calls.
 */
public enum IJumpTracker$JobId {
    WebHelp,
    WebPresentation,
    WebTutorial,
    WebShop,
    WebMisc,
    GuidanceGetETA,
    GuidanceGetAlternative,
    GuidanceGetRoute,
    DDSComputeRoute,
    SubscribeDevice,
    CheckEmail,
    CBReplicationLoad,
    CBReplicationUpdate;
}
