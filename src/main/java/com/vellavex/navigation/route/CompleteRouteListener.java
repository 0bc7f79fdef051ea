/*
 * Handles the answer to the complete-route request. The previous route is taken from the owning
 * ClientRouting and merged with the new data. The result is installed only if the request is still
 * current. The previous route is taken under the owner's lock, decoded with the lock released,
 * then checked again and installed under the lock.
 */
package com.vellavex.navigation.route;

import com.priretia.javax.microedition.util.Log;
import com.priretia.route.Route2;
import com.priretia.routing.model.RouteListener;
import com.priretia.routing.model.RouteResult;

/** Merges the complete route into the initial one; from then on reroutes may be requested. */
final class CompleteRouteListener implements RouteListener {
    private final ClientRouting owner;
    private final int destinationId;
    private final int requestCounter;

    CompleteRouteListener(ClientRouting owner, int destinationId, int requestCounter) {
        this.owner = owner;
        this.destinationId = destinationId;
        this.requestCounter = requestCounter;
    }

    public final void onRoute(RouteResult result) {
        final byte[] data = (byte[]) result.userData;
        owner.dumpRoute("complete", data, result.state);
        final Route2 prevRoute;
        synchronized (owner) {
            prevRoute = owner.takeRoute();
        }
        // Decoding runs outside the lock, so the owner can be used meanwhile; that is why the
        // check for a stale request comes afterwards.
        final Route2 route = ClientRouting.decodeMergedRoute(data, result.state, prevRoute);
        synchronized (owner) {
            if (owner.isOutdatedFor(requestCounter, destinationId))
                return;
            owner.setState(ClientRouting.STATE_PROCESSING_SECONDARY_ROUTE);
            owner.currentRoute = route;
            owner.updateSnapshot();
            owner.routeChanged = true;
            // Unlike the next-chunk listener, this one also sets nmeaEnabled once the merged route
            // is in place.
            owner.nmeaEnabled = true;
            owner.setState(ClientRouting.STATE_ROUTING);
        }
    }

    public final void onError(int code, String message) {
        // guidance goes on with the initial route
        Log.warn(Log.ROUTE, "complete route failed: " + code + " " + message);
    }
}
