package com.vellavex.navigation.route;

/**
 * Routing callbacks of ClientRouting: a route was installed, a reroute started, the route was
 * replaced, or the request failed with a server status code.
 */
public interface RouteListener {
    void onRouteStarted();

    void onStateChanged(boolean reroute);

    void onRouteUpdated();

    void onError(int status, String message);
}
