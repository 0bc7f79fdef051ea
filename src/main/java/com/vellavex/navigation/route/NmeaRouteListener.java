/*
 * After the new route is installed, the owner's route listener is told on the callback executor
 * that the route changed. The previous route is taken and the NMEA state cleared under the owner's
 * lock, decoding runs outside it, and the route is installed only while the request counter and
 * destination id still match.
 */
package com.vellavex.navigation.route;

import com.priretia.javax.microedition.util.Log;
import com.priretia.route.Route2;
import com.priretia.routing.model.RouteListener;
import com.priretia.routing.model.RouteResult;

/** Installs the route the server calculated after the position left the route. */
final class NmeaRouteListener implements RouteListener {
    private final ClientRouting owner;
    private final int destinationId;
    private final int requestCounter;

    NmeaRouteListener(ClientRouting owner, int destinationId, int requestCounter) {
        this.owner = owner;
        this.destinationId = destinationId;
        this.requestCounter = requestCounter;
    }

    public final void onRoute(RouteResult result) {
        final byte[] data = (byte[]) result.userData;
        owner.dumpRoute("nmea", data, result.state);
        final Route2 prevRoute;
        synchronized (owner) {
            prevRoute = owner.takeRouteAndClearNmea();
        }
        final Route2 route = ClientRouting.decodeMergedRoute(data, result.state, prevRoute);
        synchronized (owner) {
            // Compares the counter and id directly rather than through isOutdatedFor; a mismatch
            // returns before the listener is notified.
            if (requestCounter != owner.requestCounter || destinationId != owner.destinationId)
                return;
            owner.setState(ClientRouting.STATE_PROCESSING_REROUTE);
            owner.currentRoute = route;
            // Records which request produced the installed route.
            owner.routeVersion = requestCounter;
            owner.resetNmea();
            owner.updateSnapshot();
            owner.routeChanged = true;
            owner.setState(ClientRouting.STATE_ROUTING);
        }
        // Posted after the lock is released, and only when the route was installed; it is skipped
        // if the owner has been disposed by the time it runs.
        owner.callbackExecutor.execute(new Runnable() {
            public final void run() {
                if (!owner.disposed)
                    owner.routeListener.onRouteUpdated();
            }
        });
    }

    public final void onError(int code, String message) {
        Log.warn(Log.ROUTE, "reroute failed: " + code + " " + message);
        synchronized (owner) {
            owner.takeRouteAndClearNmea();
            // The state goes back to ROUTING only for a current request; for a stale one it is
            // left unchanged.
            if (requestCounter == owner.requestCounter && destinationId == owner.destinationId)
                owner.setState(ClientRouting.STATE_ROUTING);
        }
    }
}
