/*
 * Receives the guidance library's callbacks and turns each into changes on a shared CoyoteGuidance
 * object: its state, error fields, current route, track points, session counter and last position.
 * Each route request and its outcome are tracked as a job. A network route failure gets up to two
 * retries after a connectivity check. Status updates go to the app engine as a location update or
 * loss, then to the registered RouteUpdateListeners. Apart from one flag, all the state it changes
 * lives on the guidance object.
 */
package com.fenlerix.android.jump.service;

import android.os.AsyncTask;
import android.os.Bundle;

import com.lordevia.sound.CoyoteSoundManager;
import com.lordevia.time.Clock;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.transport.android.ConnectivityCallback;
import com.fenlerix.transport.android.ConnectivityChecker;
import com.vellavex.guidance.GuidanceAPIError;
import com.vellavex.route.Units;
import com.rennorex.location.LatLon;

import java.io.File;
import java.util.ArrayList;

final class GuidanceEventHandler implements com.vellavex.guidance.SearchTask {

    final CoyoteGuidance guidance;

    /**
     * When true at a new route request, the previous request is logged as a job error before the
     * new job starts. It is cleared when a route arrives or fails.
     */
    private boolean manyRouteRequests;

    public GuidanceEventHandler(CoyoteGuidance aGuidance) {
        guidance = aGuidance;
    }

    /**
     * The error's enum name is the only payload attached to tracked errors.
     */
    private static Bundle buildErrorBundle(GuidanceAPIError error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error.name());
        return bundle;
    }

    @Override
    public final void onSetupFailed(GuidanceAPIError error) {
        JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.GuidanceAPIError, buildErrorBundle(error));
        guidance.notifyError(error);
        guidance.lastError = error;
        guidance.setState(GuidanceState.ERROR);
    }

    @Override
    public final void onWaitingForGPS() {
        guidance.setState(GuidanceState.WAITING_FOR_GPS);
    }

    @Override
    public final void onRouteRequested() {
        if (manyRouteRequests) {
            JumpTrackerProxy.getTracker().jobError(IJumpTracker.JobId.DDSComputeRoute,
                    IJumpTracker.ErrorId.DDSManyRouteRequests, null);
        }

        JumpTrackerProxy.getTracker().startJob(IJumpTracker.JobId.DDSComputeRoute);
        guidance.setState(GuidanceState.CALCULATING_ROUTE);
    }

    @Override
    public final void onRouteFailed(final GuidanceAPIError error) {
        JumpTrackerProxy.getTracker().jobError(IJumpTracker.JobId.DDSComputeRoute,
                IJumpTracker.ErrorId.GuidanceAPIError, buildErrorBundle(error));

        JumpTrackerProxy.getTracker().endJob(IJumpTracker.JobId.DDSComputeRoute);
        manyRouteRequests = false;

        // Only network failures are retried. Because retryCount is incremented on each failure,
        // the first and second start a connectivity check and later ones give up. Example:
        // retryCount goes from 0 to 1 and retries; at 3 the default branch calls notifyError.
        if (GuidanceAPIError.ROUTE_FAILED_NETWORK == error) {
            guidance.retryCount++;
            switch (guidance.retryCount) {
                case 1:
                case 2:
                    // try again
                    ConnectivityChecker.checkConnectivity(ConnectivityChecker.context,
                            new ConnectivityCallback() {
                                @Override
                                public final void onConnectivityChecked(boolean result) {
                                    // The check completes later, so the state is read again here,
                                    // and nothing happens if guidance was stopped in the meantime.
                                    if (guidance.state != GuidanceState.STOPPED) {
                                        if (result) {
                                            guidance.startCalculation();
                                        } else {
                                            // we're disconnected - stop route calculation
                                            guidance.cancelTasks();
                                            guidance.setState(GuidanceState.ERROR);
                                            guidance.lastError = error;
                                        }
                                    }
                                }
                            });
                    // Returning here leaves the state unchanged while the check is pending, so the
                    // ERROR state below is set only when there is no retry.
                    return;
                default:
                    // more than two retries - give up.
                    guidance.notifyError(error);
                    break;
            }
        } else {
            // if access denied error - remove the persistent properties file.
            if (GuidanceAPIError.ROUTE_FAILED_ACCESS_DENIED == error) {
                // On an access-denied failure, the persistent.properties file in the app's files
                // directory is deleted before the error is reported.
                File primary = new File(CoyoteApplication.getInstance().getFilesDir(),
                        "persistent.properties");
                if (primary.exists()) {
                    primary.delete();
                }
            }

            guidance.notifyError(error);
        }
        guidance.setState(GuidanceState.ERROR);
        guidance.lastError = error;
    }

    @Override
    public final void onRouteAvailable() {
        JumpTrackerProxy.getTracker().endJob(IJumpTracker.JobId.DDSComputeRoute);
        guidance.setState(GuidanceState.RUNNING);
        manyRouteRequests = false;

        // Cleared so that the next status with an active route counts as a new reroute in
        // onGuidanceChanged.
        guidance.active = false;
    }

    @Override
    public final void onGuidanceChanged(final com.vellavex.guidance.GuidanceStatus status) {
        guidance.currentRoute = status;
        boolean hasRoute = status.hasRoute();
        boolean reroute = status.isRouteActive();

        CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();

        // isRouteActive marks the provider as rerouting. A reroute is handled when active flips
        // from false to true, which plays a bip, or when more than 15000 ms have passed since the
        // last one handled. Example: routeTimestamp 10000 and now 26000 differ by 16000, so the
        // reroute is sent again.
        if (hasRoute && reroute) {
            // provider is rerouting
            long now = System.currentTimeMillis();
            boolean rerouted = reroute != guidance.active;
            if (rerouted || (now - guidance.routeTimestamp) > 15000) {
                if (rerouted) {
                    CoyoteSoundManager.playModificationBip();
                }
                guidance.setState(GuidanceState.REROUTING);
                guidance.active = true;
                guidance.routeTimestamp = now;
                com.vellavex.guidance.GpsFix info = status.getPosition();
                // Fix coordinates are converted from millionths of a degree to degrees and speed
                // from cm/s to m/s. The destination's longitude and then latitude follow.
                CoyoteGuidance.sendReroute(info.latitudeE6 / 1e6, info.longitudeE6 / 1e6, info.altitude, info.heading,
                        info.speedCmPerS / 100.0F, (info.accuracy), info.timestamp,
                        status.getGeometry().longitude(), status.getGeometry().latitude());
                guidance.reset();
            }
        } else if (hasRoute && status.hasPrompt() && (!reroute)) {
            // navigating
            String routeName = status.getGeometry().name; // track name
            // Seconds left until the arrival time, truncated to int. Example: arrival 90500 ms
            // ahead gives 90.
            int session = (int) ((status.getArrivalTime().getTime() - Clock.now()) / 1000); // session
                                                                                   // time

            if ((routeName != null) && (!routeName.equals(guidance.routeName))) {
                // new track
                com.vellavex.guidance.RouteBuffer rb = status.getInstructions();
                rb.getBuffer();
                int time = rb.getPointCount();// track time
                boolean start = rb.getPointCount() > 0;// track begin

                if ((guidance.sessionTime < time) || (start)) {
                    guidance.sessionTime = time;
                    guidance.trackPoints = new ArrayList<LatLon>();
                    com.vellavex.guidance.PromptInfo point = status.getPrompt();
                    // Prompts form a chain through next(), and each one becomes a track point in
                    // order.
                    while (point != null) {
                        guidance.trackPoints.add(new LatLon(point.getLatitude(), point.getLongitude()));
                        point = point.next();
                    }
                    com.priretia.routing.model.Waypoint position = status.getGeometry();
                    LatLon destinationPosition = new LatLon(position.latitude(),
                            position.longitude());
                    if (start) {
                        guidance.routeName = routeName;
                    }
                    guidance.setTrackPoints(guidance.trackPoints);
                    guidance.counter = session;
                    engine.calculateRoute(guidance.trackPoints, destinationPosition, routeName, guidance.routeId, guidance.counter);
                }
            }
            // session time changed - pass it on to the engine
            if (guidance.counter != session) {
                guidance.counter = session;
                engine.getAlertOption(guidance.counter);
            }
        } else {
            // Reached with no route, no prompt or an active reroute. A remembered route name
            // triggers a reset, and routeName must be non-null here.
            if (!guidance.routeName.isEmpty()) {
                guidance.reset();
            }
        }

        com.vellavex.guidance.GpsFix info = status.getPosition();
        if (info.isValid()) {
            guidance.lastPosition = info;
            if (guidance.lastPosition != null) {
                // While rerouting, pending tasks are cancelled, then the route task and geocode
                // task are started on the thread pool. The route task is first given the new fix
                // as its search center.
                if (guidance.rerouting) {
                    guidance.cancelTasks();
                    if (guidance.routeTask != null) {
                        guidance.routeTask.setRoute(guidance.lastPosition);
                        guidance.routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    if (guidance.geocodeTask != null) {
                        guidance.geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                // A calculation waiting for a position starts on the first valid fix.
                if (guidance.state == GuidanceState.WAITING_FOR_POSITION) {
                    guidance.startCalculation();
                }
            }
        }

        // Pulse fixes are not passed on. Speed goes from cm/s to km/h by the factor 0.036 (1000
        // cm/s is 36 km/h) before SpeedConverter. A route without a fix is reported as a lost
        // location, and otherwise a valid fix is a normal update.
        if (!info.pulse && engine != null) {
            // inform the engine
            if (hasRoute && !info.hasFix) {
                engine.onLocationLost(new LocationModel(info.latitudeE6 / 1e6, info.longitudeE6 / 1e6, 0.0, info.heading,
                        com.rennorex.units.speed.SpeedConverter.convert(info.speedCmPerS * 0.036f, 1, 0), Clock.now(),
                        6, info.accuracy, Clock.now(), 0));
            } else if (info.isValid()) {
                engine.onLocationUpdate(new LocationModel(info.latitudeE6 / 1e6, info.longitudeE6 / 1e6, 0.0,
                        info.heading, com.rennorex.units.speed.SpeedConverter.convert(info.speedCmPerS * 0.036f, 1, 0),
                        Clock.now(), 3,
                        info.accuracy, Clock.now(), 0));
            }
        }
        // provide a status
        synchronized (guidance.routeListeners) {
            for (RouteUpdateListener listener : guidance.routeListeners) {
                if (listener != null) {
                    listener.onRouteUpdate(status);
                }
            }
        }
    }

    @Override
    public final void onReroute() {
        // The guidance handles the reroute first, then the event is tracked and listeners are
        // told.
        guidance.handleReroute();

        JumpTrackerProxy.getTracker().trackEvent(IJumpTracker.EventId.DDSReroute);

        guidance.routeName.isEmpty();

        // provide reroute
        synchronized (guidance.routeListeners) {
            for (RouteUpdateListener listener : guidance.routeListeners) {
                if (listener != null) {
                    listener.onReroute();
                }
            }
        }
    }

    @Override
    public final void onDestinationReached() {
        CoyoteSoundManager.playArrivedBip();
        JumpTrackerProxy.getTracker().trackEvent(IJumpTracker.EventId.DDSDestinationReached);
        guidance.setState(GuidanceState.DESTINATION_REACHED);
    }
}
