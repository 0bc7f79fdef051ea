/*
 * Posted on ClientRouting's callback executor once a route is installed; it calls the owner's
 * routeListener.onRouteStarted unless the owner is disposed.
 */
package com.vellavex.navigation.route;

final class RouteStartNotifier implements Runnable {

    final ClientRouting owner;

    RouteStartNotifier(final ClientRouting r) {
        owner = r;
    }

    public final void run() {
        if (!owner.disposed) {
            owner.routeListener.onRouteStarted();
        }
    }
}
