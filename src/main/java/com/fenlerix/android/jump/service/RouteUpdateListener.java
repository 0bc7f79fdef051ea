/*
 * Receives reroute notices and each guidance status that the event handler forwards.
 */
package com.fenlerix.android.jump.service;

public interface RouteUpdateListener {

    public void onReroute();
    public void onRouteUpdate(com.vellavex.guidance.GuidanceStatus guidanceStatus);


}
