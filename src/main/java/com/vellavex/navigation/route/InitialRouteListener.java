/*
 * Receives the server's answer to an initial route request or a reroute. A route goes straight to
 * the owner's startRouteInternal, while an error is reported to the owner's route listener on the
 * callback executor.
 */
package com.vellavex.navigation.route;

import com.priretia.routing.model.RouteListener;
import com.priretia.routing.model.RouteResult;

/** Takes the server's answer to an initial route request (or a requested reroute). */
final class InitialRouteListener implements RouteListener {
    private final ClientRouting owner;
    private final int destinationId;
    private final int requestCounter;

    InitialRouteListener(ClientRouting owner, int destinationId, int requestCounter) {
        this.owner = owner;
        this.destinationId = destinationId;
        this.requestCounter = requestCounter;
    }

    public final void onRoute(RouteResult result) {
        final byte[] data = (byte[]) result.userData;
        owner.dumpRoute("initial", data, result.state);
        owner.startRouteInternal(data, result.state, requestCounter, destinationId);
    }

    public final void onError(final int code, final String message) {
        synchronized (owner) {
            // answers to an older request or destination are dropped
            if (requestCounter != owner.requestCounter || destinationId != owner.destinationId)
                return;
            // Bumping the counter makes any later answer carrying this request's counter stale:
            // built with 5 while the owner is at 5, the owner moves to 6, and a second reply
            // tagged 5 is dropped.
            ++owner.requestCounter;
        }
        owner.callbackExecutor.execute(new Runnable() {
            public final void run() {
                // Runs later on the executor, so the owner may have been disposed in between; in
                // that case the error is not reported.
                if (!owner.disposed)
                    owner.routeListener.onError(code, message);
            }
        });
    }
}
