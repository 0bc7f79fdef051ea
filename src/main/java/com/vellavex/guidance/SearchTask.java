/*
 * Callback interface with one method per GuidanceApi event: guidance updates, setup and route
 * failures, waiting for GPS, route progress, rerouting and arrival.
 */
package com.vellavex.guidance;

/** Receives the events of the GuidanceApi. */
public interface SearchTask {
    void onGuidanceChanged(GuidanceStatus status);
    void onSetupFailed(GuidanceAPIError error);
    void onRouteFailed(GuidanceAPIError error);
    void onWaitingForGPS();
    void onRouteRequested();
    void onRouteAvailable();
    void onReroute();
    void onDestinationReached();
}
