/*
 * Drives route loading for one destination at a time: an initial route, a complete route requested
 * afterwards on the remote path, next-chunk extensions when few links remain ahead, and reroutes
 * when fixes leave the corridor around the last reroute point. Routes are either calculated
 * onboard on a shared single-thread executor or requested remotely through GuidanceService with
 * listener objects. Callers go startup, newDestination2, startRoute3, then gpsEvent2 and
 * mapMatchingDone2 for each fix. State sits behind the instance lock. Slow work runs on other
 * threads and re-checks destinationId with requestCounter or routeVersion before writing back, and
 * callbacks go through callbackExecutor.
 */
package com.vellavex.navigation.route;

import com.vellavex.config.Config;
import com.vellavex.maplib.HybridMode;
import com.vellavex.maneuvergen.impl.RouteFailedException;
import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.guidance.GpsPositionProvider;
import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.guidance2.GuidanceService;
import com.vellavex.navigation.guidance2.NullComponent;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.priretia.javax.microedition.util.Log;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;
import com.priretia.routing.model.EdgeMatcher;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.RouteLoadResult;
import com.priretia.routing.model.RouteResult;
import com.priretia.routing.model.Waypoint;
import com.priretia.util.XmlElement;
import com.priretia.xml.XmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Client-server shared routing model, which hosts the loading and updating of the route. */
public class ClientRouting implements Component {

    /**
     * Values of the state field. This class only compares them for equality, so the numbers carry
     * no sequence. describeState turns each one into its name for the log.
     */
    private static final int STATE_READY                       = 0;
    private static final int STATE_REQUESTING_INITIAL_ROUTE    = 1;
    private static final int STATE_PROCESSING_INITIAL_ROUTE    = 4;
    private static final int STATE_INITIAL_MAP                 = 13;
    private static final int STATE_REQUESTING_SECONDARY_ROUTE  = 2;
    private static final int STATE_NEED_SECONDARY_ROUTE        = 12;
    static final int STATE_ROUTING                             = 7;

    private static final int STATE_REQUESTING_NEXT_ROUTE       = 5;
    static final int STATE_PROCESSING_NEXT_ROUTE               = 6;
    private static final int STATE_REQUESTING_REROUTE          = 3;
    static final int STATE_PROCESSING_SECONDARY_ROUTE          = 8;
    static final int STATE_PROCESSING_REROUTE                  = 9;

    /**
     * Static, so every instance shares it. Onboard route calculations run one at a time, in
     * submission order, on one daemon thread that does not keep the JVM alive. A slow calculation
     * therefore delays any later initial route or reroute queued behind it.
     */
    private static ExecutorService routeExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public final Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);

            return t;
        }
    });

    /**
     * Runs lookahead-chunk decodes outside the lock. It is taken from Dispatcher.defaultExecutor
     * in startup.
     */
    private Executor taskExecutor;
    /**
     * Listener callbacks for route start, errors, state changes and audio are posted here rather
     * than run under this object's lock. The tasks posted here check disposed first.
     */
    ControlledExecutor callbackExecutor;
    private NullComponent   requestFactory;
    PlatformConfig fileStorage;
    private GuidanceService requestSender;
    RouteCalculator onboardRouter;

    /**
     * Set by shutdown. Posted callbacks skip their work once it is true, but calculations and
     * requests already running carry on.
     */
    boolean disposed;

    RouteParams routeParams;
    Waypoint destination;
    RouteListener routeListener;
    /**
     * Bumped by newDestination2. Each asynchronous result carries the value it had when started
     * and is dropped if that no longer matches, so answers for an old destination do not reach the
     * current one.
     */
    int destinationId;
    /**
     * Request id of the route last installed by setRoute. Lookahead decodes are checked against it
     * through isOutdatedFor.
     */
    int routeVersion;
    /**
     * Id of the newest route request. It is reset to 1 for each destination and bumped on each
     * reroute and after a failed onboard initial route. isOutOfDate compares results against it.
     */
    int requestCounter;
    /**
     * While true, the next installed route is treated as the first one. terminate2 sets it, and
     * installing a first route recomputes it from whether GuidanceModel holds a route.
     */
    boolean routingIsNull;
    /**
     * View handed to other threads by getSnapshot. updateSnapshot replaces the reference with a
     * new object. It starts with no route and the no-route flag set.
     */
    private EdgeMatcher snapshot = new EdgeMatcher(null, true, null);

    /**
     * Current STATE_* value, changed through setState so that each transition is logged.
     */
    int state = STATE_READY;
    boolean routeSet = false;

    boolean terminated = false;

    /**
     * True until the first route is installed. doSecondaryRequest2 does nothing while it is set.
     */
    boolean initializing = true;
    /**
     * True while there is no usable route. hasClientRouting returns its inverse, and
     * updateSnapshot passes it into each snapshot.
     */
    boolean clientRoutingNull = true;

    /**
     * Per-fix outputs of gpsEvent2: checkNmeaRequest sets needsNmeaRequest and
     * checkNextChunkRequest sets needsNextRequest, and mapMatchingDone2 then acts on them.
     * gpsEvent2 clears both at its start, so they describe only the latest fix.
     */
    private boolean needsNmeaRequest = false;
    private boolean needsNextRequest = false;
    boolean stopped = false;

    // next
    private int lastUpdateX = 0;
    /**
     * Update sequence, count and time read from the current route. They are sent back in
     * next-chunk and reroute requests.
     */
    private int lastUpdateY = 0;
    private long lastUpdateTime = 0;
    /**
     * Ids of the first and last links with a non-zero id on the chain ahead. checkNmeaRequest and
     * checkNextChunkRequest fill both, and needsNextChunk fills the last. lastKnownEdgeId also
     * keys the lookahead chunk map.
     */
    private int lastKnownEdgeId = 0;
    private int firstKnownEdgeId = 0;

    /**
     * Geometry and direction of the last link ahead, sent in next-chunk requests. needsNextChunk
     * sets them, and zeroes them when that link has no maneuver.
     */
    private int lastEdgeStartX = 0;
    private int lastEdgeStartY = 0;
    private int lastEdgeEndX = 0;
    private int lastEdgeEndY = 0;
    private int lastEdgeDir = 0;

    // next in progress
    boolean nmeaEnabled = false;
    /**
     * Set to true each time setRoute or a chunk decode replaces currentRoute.
     */
    boolean routeChanged = false;
    /**
     * Result of needsNextChunk for the current edge. checkNextChunkRequest turns it into
     * needsNextRequest only when no reroute or next-chunk request is running. takeRoute clears it.
     */
    boolean needNextRequest = false;
    /**
     * In-flight guards: doingNmea is set while a reroute is pending and doingNext while a next
     * chunk is pending. checkNmeaRequest and checkNextChunkRequest start nothing while either is
     * set.
     */
    boolean doingNmea = false;
    private boolean doingNext = false;

    // gps
    private int lastNmeaX = 0;
    /**
     * Point of the last reroute request, in LocationFix tick units. Zero in both means unset, and
     * setRoute then seeds it from the route. gpsEvent2 measures the corridor distance from this
     * point.
     */
    private int lastNmeaY = 0;

    /**
     * The route in use. gpsEvent2 dereferences it, so it must be set before fixes arrive.
     */
    Route2 currentRoute = null;

    /**
     * Computed in gpsEvent2: the squared distance in square metres from the last reroute point,
     * and whether that lies within the route's rangeMeters. checkNmeaRequest reads both.
     */
    private boolean inCorridor = false;
    private long lastNmeaDistanceSquared = 0L;

    /**
     * previousEdge holds a RouteLink built from the prior fix's prevEdge, and lastHeading holds
     * that edge's direction. gpsEvent2 uses both for its turn-around test.
     */
    private RouteLink currentEdge, previousEdge;
    private int lastHeading;

    /**
     * Latest fix from startRoute3 or gpsEvent2. refreshGuidance2 and requestReroute build their
     * requests from it.
     */
    private LocationFix lastFix;

    // ========================================================================================================
    public final void startup(final IocContainer container) {
        // Collects the collaborators. It must run before any other method, since the request,
        // callback and routing paths all use what is stored here.
        final Dispatcher dispatcher = Platform.getApi(Dispatcher.class);

        taskExecutor = Dispatcher.defaultExecutor();
        callbackExecutor = dispatcher.createExecutor();

        requestFactory = container.get(NullComponent.class);
        requestSender = container.get(GuidanceService.class);
        fileStorage = Platform.getApi(PlatformConfig.class);

        onboardRouter = container.get(RouteCalculator.class);
    }

    public final void shutdown() {
        // Only raises the flag; the posted callbacks check it and skip their work.
        disposed = true;
    }


    // ========================================================================================================
    public final synchronized EdgeMatcher getSnapshot() {
        // Synchronized so that a reader sees the reference written by the latest updateSnapshot.
        return snapshot;
    }

    /** @return true while a reroute is being requested or processed */
    public final synchronized boolean isRerouting() {
        return state == STATE_REQUESTING_REROUTE || state == STATE_PROCESSING_REROUTE;
    }

    public final synchronized boolean isInitialMap() {
        return state == STATE_INITIAL_MAP;
    }

    /** @return whether this ClientRoute has a route to work with. */
    public final synchronized boolean hasClientRouting() {
        return !clientRoutingNull;
    }

    public final synchronized Waypoint getDestination() {
        return destination;
    }

    public final synchronized RouteParams getRouteParams() {
        return routeParams;
    }

    /** @return whether routing has been terminated. */
    public final synchronized boolean isTerminated() {
        return terminated;
    }

    public final synchronized boolean isInitializing() {
        return initializing;
    }


    //========================================================================================================
    public final synchronized void newDestination2(final Waypoint destination, final RouteParams routeParams, final RouteListener listener) {
        // Prepares for a new destination without sending anything. The state moves to
        // STATE_INITIAL_MAP, and the caller's Waypoint is changed in place and kept.
        final String mark = "('" + destination.title + "' " + destination.latitudeRaw + '/' + destination.longitudeRaw + ')';

        Log.debug(Log.ROUTE, ">CR newDestination() " + describeState() + ' ' + mark);

        setState(STATE_INITIAL_MAP);
        routeListener = listener;
        terminated = false;

        // Replace missing text fields with empty strings.
        if (destination.title == null) {
            destination.title = "";
        }

        if (destination.name == null) {
            destination.name = "";
        }

        if (destination.city == null) {
            destination.city = "";
        }

        if (destination.street == null) {
            destination.street = "";
        }

        // sortOrder and hitCount are zeroed here. Installing the first route overwrites them with
        // the route's origin, and every request sends both.
        destination.sortOrder = 0;
        destination.hitCount = 0;
        this.destination = destination;
        this.routeParams = routeParams;
        // Bumping destinationId fails the freshness check for every pending result of the old
        // destination. For example, a reply for request 1 of destination 4 is dropped once
        // destinationId is 5, even though requestCounter is back to 1.
        ++this.destinationId;
        this.requestCounter = 1;
        this.routeVersion = 0;

        Log.debug(Log.ROUTE, "<CR newDestination() " + describeState());
    }

    //========================================================================================================
    public final synchronized void startRoute3(LocationFix locationFix) {
        // Starts routing to the destination set by newDestination2, which must run first because
        // destination and routeParams are dereferenced. The snapshot is rebuilt with no route
        // flagged. Then either an onboard calculation is queued or a remote request is sent, and
        // either result is tied to the current requestCounter and destinationId.
        Log.debug(Log.ROUTE, ">CR startRoute() " + describeState());

        lastFix = locationFix;
        clientRoutingNull = true;
        updateSnapshot();
        logSnapshot("start new");

        // Only a start made from STATE_INITIAL_MAP moves to requesting; a start from any other
        // state keeps that state.
        if (state == STATE_INITIAL_MAP) {
            setState(STATE_REQUESTING_INITIAL_ROUTE);
        }

        final String newRequestTitle = destination.title;
        final String newRequestCity = destination.city;
        final String newRequestName = destination.name;
        final String newRequestStreet = destination.street;
        final String newRequestLocale = destination.countryCode;
        final int newRequestSortOrder = destination.sortOrder;
        final int newRequestHitCount = destination.hitCount;
        final int newRequestLatitudeRaw = destination.latitudeRaw;
        final int newRequestLongitudeRaw = destination.longitudeRaw;
        final String newRequestMode = routeParams.mode.name();
        final String newRequestOptions = routeParams.optionsToString();
        final String newRequestSessionId = routeParams.routeId;
        final String newRequestAudioFormat = BuildConstants.audioFormat;
        final String newRequestUnits = routeParams.getUnitsName();
        final String configHost = routeParams.dataPath;
        final String newRequestConfigHost = routeParams.configId;
        final LocationFix newRequestGps = new LocationFix(locationFix);

        // Onboard mode computes the route locally on routeExecutor instead of sending a request.
        if (routeParams.hybridMode == HybridMode.ONBOARD) {
            Log.info(Log.ROUTE, "onboard.loadRouteInitial");
            final LocationFix onboardFix = new LocationFix(newRequestGps);
            final RouteParams params = routeParams;
            final Waypoint dest = destination;
            // The calculation runs off the lock; requestCounter and destinationId are captured
            // here so the task can check its result for freshness.
            final int initialRequestId = requestCounter;
            final int initialDestId = destinationId;
            routeExecutor.execute(new Runnable() {
                public final void run() {
                    try {
                        // Runs without the lock, so fixes and other callers are not blocked during
                        // the calculation.
                        final Route2 route = onboardRouter.calculateRoute(
                            onboardFix, dest,
                            params.mode, params.options,
                            params.units, params.routeTag
                        );

                        Log.info(Log.ROUTE, "onboard.loadRouteInitial done:");
                        route.dump(4, Log.ROUTE);

                        // Values from submission, so a newDestination2 in between makes this
                        // route out of date.
                        final int requestId = initialRequestId;
                        final int destId = initialDestId;
                        final boolean firstRoute;

                        // Phase 1: check the request and prepare the state.
                        synchronized (ClientRouting.this) {
                            Log.debug(Log.ROUTE, ">CR startRouteInternal.1() " + describeState());

                            try {
                                if (isOutOfDate(requestId, destId)) {
                                    Log.debug(Log.ROUTE, "   ignoring out of date route-id " + requestId + " " + describeState());
                                    // ignore - version has changed
                                    return;
                                }

                                setState(STATE_PROCESSING_INITIAL_ROUTE);

                                Log.debug(Log.ROUTE, "startRouting(): routingIsNull = " + routingIsNull);

                                // currentRoute is replaced by a newly constructed Route2 before
                                // the calculated route is installed.
                                currentRoute = new Route2(13);

                                // firstRoute decides below whether the destination gets the
                                // route's origin or the reroute point is reset.
                                firstRoute = routingIsNull;

                                if (!firstRoute) {
                                    initializing = false;
                                }

                                routeSet = true;
                                doingNmea = false;
                            }
                            finally {
                                Log.debug(Log.ROUTE, "<CR startRouteInternal.1() " + describeState());
                            }
                        }

                        // Phase 2: install the new route.
                        synchronized (ClientRouting.this) {
                            Log.debug(Log.ROUTE, ">CR startRouteInternal.2() " + describeState());

                            // For a first route, the route's origin goes into the destination's
                            // sortOrder and hitCount, and routingIsNull is recomputed from
                            // GuidanceModel. Otherwise resetNmea clears doingNmea and the reroute
                            // point.
                            if (firstRoute) {
                                // setRoute repeats the freshness check with the same ids, because
                                // the lock was released between the two blocks.
                                setRoute(route, requestId, destId);

                                initializing = false;

                                destination.sortOrder = currentRoute.originX;
                                destination.hitCount = currentRoute.originY;

                                routingIsNull = (IocContainer.getStatic(GuidanceModel.class).getRoute() == null);
                            }
                            else {
                                setRoute(route, requestId, destId);
                                resetNmea();
                            }

                            clientRoutingNull = false;
                            updateSnapshot();
                            // An onboard route goes straight to STATE_ROUTING. The remote path
                            // instead ends in STATE_NEED_SECONDARY_ROUTE and waits for the
                            // complete route.
                            setState(STATE_ROUTING);
                            // an onboard route is complete, so reroutes may be calculated from now on
                            nmeaEnabled = true;

                            // The listener is called on callbackExecutor, outside this lock, and
                            // only while the instance is not disposed.
                            callbackExecutor.execute(new Runnable() {
                                public final void run() {
                                    if (!disposed) {
                                        routeListener.onRouteStarted();
                                    }
                                }
                            });

                            Log.debug(Log.ROUTE, "<CR startRouteInternal.2() " + describeState());
                        }

                        logSnapshot("initial snapshot");
                    }
                    catch (final RouteFailedException ex) {
                        Log.info(Log.ROUTE, "onboard.loadRouteInitial failed:");

                        synchronized (ClientRouting.this) {
                            Log.debug(Log.ROUTE, ">CR onboard.loadRouteInitial failure(" + requestCounter + ") " + describeState());
                            try {
                                // Uses the counters from submission, so failures are ignored
                                // once a newer request or destination exists.
                                if (isOutOfDate(initialRequestId, initialDestId)) {
                                    Log.debug(Log.ROUTE, "   ignoring out of date route-id " + initialRequestId + " " + describeState());
                                    // ignore - version has changed
                                    return;
                                }

                                // A failure returns the state to STATE_INITIAL_MAP so that
                                // startRoute3 can try again. It also bumps requestCounter, which
                                // retires this request's id.
                                setState(STATE_INITIAL_MAP);
                                ++requestCounter;

                                callbackExecutor.execute(new Runnable() {
                                    public final void run() {
                                        if (!disposed) {
                                            // Maps the calculator's error code to the number
                                            // passed to onError; any code not listed becomes 600.
                                            routeListener.onError(
                                                switch (ex.getErrorCode()) {
                                                    case INVALID_ORIGIN:        yield 617;
                                                    case INVALID_DESTINATION:   yield 618;
                                                    case FAILED_TO_FIND_ROUTE:  yield 619;
                                                    case RME_EXPIRED_LICENSE:   yield 602;
                                                    default:
                                                        yield 600;
                                                },
                                                "onboard failure: " + ex.getMessage()
                                            );
                                        }
                                    }
                                });
                            }
                            finally {
                                Log.debug(Log.ROUTE, "<CR onboard.loadRouteInitial failure " + describeState());
                            }
                        }
                    }
                }
            });
        }
        else {
            // Remote path. The InitialRouteListener is built with the current destinationId and
            // requestCounter, the pair that isOutOfDate checks.
            sendRouteRequest(
                newRequestGps,
                newRequestTitle,
                newRequestCity,
                newRequestName,
                newRequestStreet,
                newRequestLocale,
                newRequestSortOrder,
                newRequestHitCount,
                newRequestLatitudeRaw,
                newRequestLongitudeRaw,
                newRequestMode,
                newRequestOptions,
                false,
                newRequestAudioFormat,
                newRequestUnits,
                configHost,
                newRequestConfigHost,
                newRequestSessionId,
                new InitialRouteListener(this, destinationId, requestCounter)
            );
        }

        Log.debug(Log.ROUTE, "<CR startRoute() " + describeState());
    }

    public final synchronized void refreshGuidance2() {
        // Requests the complete route again from the latest fix. It does nothing when there is no
        // fix yet or when a secondary request is pending or being processed. In onboard mode
        // loadRoute2Secondary2 throws.
        Log.debug(Log.ROUTE, ">CR refreshGuidance() " + describeState());

        if (lastFix != null) {
            if (state != STATE_REQUESTING_SECONDARY_ROUTE && state != STATE_PROCESSING_SECONDARY_ROUTE) {
                loadRoute2Secondary2(lastFix);
            }
        }

        Log.debug(Log.ROUTE, ">CR refreshGuidance() " + describeState());
    }

    public final synchronized void stopRoute3() {
        Log.debug(Log.ROUTE, ">CR stopRoute() " + describeState());

        // Returns to STATE_READY without changing requestCounter or destinationId. A request
        // already in flight therefore still passes isOutOfDate when it completes.
        stopped = false;
        setState(STATE_READY);

        Log.debug(Log.ROUTE, "<CR stopRoute() " + describeState());
    }

    //========================================================================================================
    public final synchronized void terminate2() {
        // Acts only while routingIsNull is false; otherwise it just logs. It marks routing
        // terminated, sets both no-route flags and rebuilds the snapshot so that readers see no
        // route. An onboard reroute that finishes afterwards stops once it has set its state.
        Log.debug(Log.ROUTE, ">CR terminate() " + describeState());

        if (!routingIsNull) {
            terminated = true;

            StringBuffer s = new StringBuffer()
                .append("Setting ClientRouting4 to null");
            if (clientRoutingNull) {
                s.append(" redundantly");
            }
            s.append(" in terminate()");

            Log.fine(Log.ROUTE, s.toString(), true);

            routingIsNull = true;
            clientRoutingNull = true;

            updateSnapshot();
        }

        Log.debug(Log.ROUTE, "<CR terminate() " + describeState());
        logSnapshot("terminated");
    }

    public final synchronized void gpsEvent2(final LocationFix fix) {
        // Handles one matched fix and must be followed by mapMatchingDone2, since this method only
        // sets the needsNextRequest and needsNmeaRequest flags that mapMatchingDone2 acts on. It
        // expects currentRoute, fix.edge and fix.prevEdge to be set, as all three are dereferenced
        // directly.
        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, ">CR gpsEvent() " + describeState());
        }

        lastFix = fix;

        // This local shadows the previousEdge field. The field holds the prior fix's edge and is
        // read below through this.
        final RouteLink previousEdge = fix.prevEdge;
        currentEdge = fix.edge;

        // Captured for every fix, so a later request carries the route's latest update values.
        lastUpdateX = currentRoute.updateSeq;
        lastUpdateY = currentRoute.updateCount;
        lastUpdateTime = currentRoute.updateTime;

        needsNmeaRequest = false;
        needsNextRequest = false;

        // Distance from the last reroute point to this fix. The stored ticks are divided by 600000
        // to give the values passed alongside fix.latitude() and fix.longitude().
        double distMeters = GpsPositionProvider.distanceMeters(
            (double) lastNmeaY/600000d,
            (double) lastNmeaX/600000d,
            fix.latitude(),
            fix.longitude()
        );

        // The cast truncates the squared distance; for example, 40.7 m gives 1656.49, which is
        // stored as 1656.
        lastNmeaDistanceSquared = (long) (distMeters * distMeters);
        // Comparing squares avoids a square root, and casting to long before multiplying keeps the
        // square of rangeMeters from overflowing int. Example: rangeMeters 50 gives 2500, so a fix
        // 40 m away (1600) is in the corridor and one 60 m away (3600) is not.
        inCorridor = (lastNmeaDistanceSquared <= ((long) currentRoute.rangeMeters * currentRoute.rangeMeters));

        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, ""
                + "   inCorridor = " + inCorridor
                + " distLastNmeaSquare = "
                + lastNmeaDistanceSquared + " m^2"
                + ", edgeRadiusSquare = "
                + ((long) currentRoute.rangeMeters * currentRoute.rangeMeters) + " m^2"
                + ", lastNmea = "
                + (lastNmeaY/600000.0) + "/"
                + (lastNmeaX/600000.0)
            );
        }

        // check whether the heading has turned around:
        int currentHeading = currentEdge.direction;
        // Reverses the current edge's direction, so 30 becomes 210 and 200 becomes 20. A match
        // with an earlier direction means movement opposite to before.
        currentHeading = (currentHeading < 180) ? currentHeading + 180 : currentHeading - 180;

        boolean turnedAround = false;
        // Two cases are tested. If the fix stays on the edge it came from, the reversed direction
        // is compared with the stored lastHeading. If it is back on the edge the previous fix came
        // from, it is compared with that edge's stored direction.
        if (previousEdge.id == currentEdge.id) {
            // same edge: compare the last heading with the opposite direction
            if (lastHeading == currentHeading) {
                turnedAround = true;
            }
        }
        else if (this.previousEdge != null && this.previousEdge.id == currentEdge.id) {
            // edge transition: compare the stored edge's direction with the opposite direction
            if (this.previousEdge.direction == currentHeading) {
                turnedAround = true;
            }
        }

        // A turn-around counts as leaving the route only when the fix is precise and fast, with
        // accuracy below 75 and speedCmPerS above 415. Example: a turn-around at accuracy 20 and
        // speed 1000 gives onRoute false, while the same turn-around at speed 300 stays on route.
        boolean onRoute = !turnedAround || (fix.accuracy >= 75) || (fix.speedCmPerS <= 415);
        // fix.route must also be set. Otherwise the branch below either decodes a lookahead chunk
        // or weighs a reroute.
        if (fix.route && onRoute) {
            if (Log.debugEnabled(Log.ROUTE)) {
                final StringBuffer s = new StringBuffer()
                    .append("   onRoute: current = ")
                    .append((currentEdge == null) ? "null" : "#" + (int) currentEdge.id)
                    .append(" old = ")
                    .append((previousEdge == null) ? "null" : "#" + (int) previousEdge.id);
                Log.debug(Log.ROUTE, s.toString());
            }

            // This is a reference comparison. A different RouteLink object with the same non-zero
            // id counts as the same edge and skips the update.
            if (currentEdge != previousEdge) {
                if (currentEdge.id == previousEdge.id && currentEdge.id != 0) {
                    // same non-zero edge id, nothing to update
                }
                else {
                    // Moves the route's known start to this edge, then recomputes whether the
                    // links ahead are running short.
                    updateKnownEdgeStart(currentEdge);

                    needNextRequest = needsNextChunk(currentEdge);

                    if (Log.ROUTE.debugEnabled()) {
                        Log.debug(Log.ROUTE, "   onRoute: needNextRequest = " + needNextRequest);
                    }
                }
            }

            // Runs on every on-route fix, even when the edge did not change, so a need recorded
            // earlier is acted on once no request is running.
            checkNextChunkRequest(fix);
        }
        else {
            Log.debug(Log.ROUTE, "   !onRoute");

            currentEdge = fix.edge;

            // Off route, when lookahead chunks are held and the links ahead run short, the chunk
            // for the last known edge is decoded locally instead of rerouting. needsNextChunk also
            // sets lastKnownEdgeId, which the map lookup below uses, so the calls must stay in
            // this order.
            if (currentEdge != null && currentRoute.recursiveLookahead.size() > 0 && needsNextChunk(currentEdge)) {
                Log.debug(Log.ROUTE, "   next? current = " + (int) currentEdge.id);

                Integer key = new Integer(lastKnownEdgeId);
                if (currentRoute.recursiveLookahead.containsKey(key)) {
                    final byte[] lookahead = currentRoute.recursiveLookahead.get(key);
                    // takeRoute clears needNextRequest and doingNext. The version and destination
                    // are captured before the decode, so a route installed in the meantime wins.
                    final Route2 newRoute = takeRoute();
                    final int lookaheadVersion = routeVersion;
                    final int lookaheadDestId = destinationId;

                    // The decode runs on taskExecutor outside the lock; only the swap back into
                    // currentRoute is synchronized.
                    taskExecutor.execute(new Runnable() {
                        public final void run() {
                            Route2 route = new Route2(newRoute);
                            route.decode(lookahead, lookahead.length);

                            synchronized (ClientRouting.this) {
                                // Compares the version and destination from before the decode, so
                                // a newer route or destination discards this decode result.
                                if (isOutdatedFor(lookaheadVersion, lookaheadDestId)) {
                                    Log.debug(Log.ROUTE, "   ignoring out of date route-id " + lookaheadVersion + " " + describeState());
                                }
                                else {
                                    currentRoute = route;
                                    updateSnapshot();
                                    routeChanged = true;
                                }
                            }

                            logSnapshot("internal next request");
                        }
                    });
                }
            }
            else {
                // With no chunk to use, this records the edge position and decides whether the fix
                // is far enough from the last reroute point to need a new route.
                if (currentEdge != null) {
                    Log.debug(Log.ROUTE, "   nmea? current = " + (int) currentEdge.id);
                    updateKnownEdgeStart(currentEdge);
                }
                else {
                    Log.debug(Log.ROUTE, "   nmea? current = null");
                }

                checkNmeaRequest(fix, currentEdge);

                Log.debug(Log.ROUTE, "   needNmeaRequest = " + needsNmeaRequest);
            }
        }

        // Kept for the next fix's turn-around test.
        this.previousEdge = new RouteLink(previousEdge);
        this.lastHeading = previousEdge.direction;

        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, "<CR gpsEvent() " + describeState());
        }
    }


    //========================================================================================================
    public final synchronized void mapMatchingDone2(LocationFix locationFix) {
        // Second half of fix handling, run after gpsEvent2. It sends at most one request per fix,
        // and a next-chunk request takes priority over a reroute. If the same kind of request is
        // already being requested or processed, the need is dropped by clearing doingNext or
        // doingNmea.
        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, ">CR mapMatchingDone() " + describeState());
        }

        if (needsNextRequest) {
            // Next-chunk requests are remote only; reaching this point in onboard mode throws.
            if (routeParams.hybridMode == HybridMode.ONBOARD) {
                throw new RuntimeException("next reqeuests should never happen in onboard");
            }

            if (Log.debugEnabled(Log.ROUTE)) {
                Log.debug(Log.ROUTE, "   mapMatchingDone(): needsNextRequest " + describeState());
            }

            if (state == STATE_REQUESTING_NEXT_ROUTE || state == STATE_PROCESSING_NEXT_ROUTE) {
                doingNext = false;
            }
            else {
                // The request is built from values read under this lock: the destination, the
                // route options, and the edge and update data recorded by gpsEvent2. Optional
                // strings are added only when they are non-null.
                final String gisMapPackageName = fileStorage.getString(Config.GUIDANCE_DATASET);
                final String currentLocation = locationFix.toLocationApiString();
                final String newRequestTitle = destination.title;
                final String newRequestCity = destination.city;
                final String newRequestName = destination.name;
                final String newRequestStreet = destination.street;
                final String newRequestLocale = destination.countryCode;
                final int newRequestSortOrder = destination.sortOrder;
                final int newRequestHitCount = destination.hitCount;
                final int newRequestLatitudeRaw = destination.latitudeRaw;
                final int newRequestLongitudeRaw = destination.longitudeRaw;
                final String newRequestMode = routeParams.mode.name();
                final String newRequestOptions = routeParams.optionsToString();
                final int newRequestSizeX = routeParams.minTimeout;
                final int newRequestSizeY = routeParams.sessionId;

                final int newRequestLastKnownEdgeId = lastKnownEdgeId;
                final long newRequestLastUpdateTime = lastUpdateTime;
                final int newRequestLastUpdateX = lastUpdateX;
                final int newRequestLastUpdateY = lastUpdateY;

                final int newRequestLastEdgeStartX = lastEdgeStartX;
                final int newRequestLastEdgeStartY = lastEdgeStartY;
                final int newRequestLastEdgeEndX = lastEdgeEndX;
                final int newRequestLastEdgeEndY = lastEdgeEndY;
                final int newRequestLastEdgeDir = lastEdgeDir;
                final String newRequestUnits = routeParams.getUnitsName();
                final String newRequestConfigHost = routeParams.configId;

                XmlElement xml = new XmlElement("nextRequest3");

                if (currentLocation != null) {
                    xml.setAttribute("gps", currentLocation);
                }

                if (newRequestTitle != null) {
                    xml.setAttribute("n", newRequestTitle);
                }
                if (newRequestCity != null) {
                    xml.setAttribute("c", newRequestCity);
                }
                if (newRequestName != null) {
                    xml.setAttribute("s", newRequestName);
                }
                if (newRequestStreet != null) {
                    xml.setAttribute("z", newRequestStreet);
                }
                if (newRequestLocale != null) {
                    xml.setAttribute("l", newRequestLocale);
                }

                xml.setAttribute("i", String.valueOf(newRequestSortOrder));
                xml.setAttribute("v", String.valueOf(newRequestHitCount));

                xml.setAttribute("x", String.valueOf(newRequestLatitudeRaw));
                xml.setAttribute("y", String.valueOf(newRequestLongitudeRaw));

                if (newRequestMode != null) {
                    xml.setAttribute("carType", newRequestMode);
                }
                if (newRequestOptions != null) {
                    xml.setAttribute("optimization", newRequestOptions);
                }

                xml.setAttribute("avoidMotorways", "false");
                xml.setAttribute("avoidFerries", "false");
                xml.setAttribute("avoidTraffic", "false");
                xml.setAttribute("avoidToll", "false");
                xml.setAttribute("companion", "false");
                xml.setAttribute("loadMap", "false");

                xml.setAttribute("mapWidth", String.valueOf(newRequestSizeX));
                xml.setAttribute("mapHeight", String.valueOf(newRequestSizeY));

                xml.setAttribute("maxCorridorSize", "0");
                // Next-chunk requests set completeRoute to true and send the last edge's geometry.
                // Reroutes below set it to false and send the first known edge id instead.
                xml.setAttribute("completeRoute", "true");

                xml.setAttribute("lookaheadVersion", "13");

                xml.setAttribute("lastKnownEdgeId", String.valueOf(newRequestLastKnownEdgeId));

                xml.setAttribute("lastUpdateTime", String.valueOf(newRequestLastUpdateTime));

                xml.setAttribute("lastUpdateX", String.valueOf(newRequestLastUpdateX));
                xml.setAttribute("lastUpdateY", String.valueOf(newRequestLastUpdateY));

                xml.setAttribute("lastEdgeStartX", String.valueOf(newRequestLastEdgeStartX));
                xml.setAttribute("lastEdgeStartY", String.valueOf(newRequestLastEdgeStartY));

                xml.setAttribute("lastEdgeEndX", String.valueOf(newRequestLastEdgeEndX));
                xml.setAttribute("lastEdgeEndY", String.valueOf(newRequestLastEdgeEndY));

                xml.setAttribute("lastEdgeDir", String.valueOf(newRequestLastEdgeDir));

                xml.setAttribute("fcd", "false");

                if (newRequestUnits != null) {
                    xml.setAttribute("u", newRequestUnits);
                }

                if (newRequestConfigHost != null) {
                    xml.setAttribute("degPerTile", newRequestConfigHost);
                }

                if (gisMapPackageName != null) {
                    xml.setAttribute("dsn", gisMapPackageName);
                }

                final RouteLoadResult rr = new RouteLoadResult();
                rr.body = XmlParser.serialize(xml);
                // The state changes before the listener is built. The listener takes the current
                // destinationId and requestCounter, which a next-chunk request does not bump.
                setState(STATE_REQUESTING_NEXT_ROUTE);
                rr.listener = new NextRouteListener(this, destinationId, requestCounter);

                Log.info(Log.ROUTE, "nextRequest2 " + locationFix.latitude() + "/" + locationFix.longitude()
                    + " -> " + destination.latitude() + "/" + destination.longitude());

                // The reply is handled by rr.listener.
                requestSender.executeAuthenticated(rr);
            }
        }

        else if (needsNmeaRequest) {
            if (Log.debugEnabled(Log.ROUTE)) {
                Log.debug(Log.ROUTE, "   mapMatchingDone(): needsNmeaRequest " + describeState());
            }

            // A reroute already under way absorbs this one; only doingNmea is cleared.
            if (state == STATE_REQUESTING_REROUTE || state == STATE_PROCESSING_REROUTE) {
                doingNmea = false;
            }
            else {
                // Bumping requestCounter retires every earlier request, so any older result
                // checked with isOutOfDate is dropped.
                setState(STATE_REQUESTING_REROUTE);
                ++requestCounter;

                // When nmeaEnabled is false no request is sent. The state still stays at
                // STATE_REQUESTING_REROUTE, and the listener is still told of the change below.
                if (nmeaEnabled) {
                    // Onboard reroute: the new route is calculated on routeExecutor from a
                    // LocationFix built from this fix.
                    if (routeParams.hybridMode == HybridMode.ONBOARD) {
                        final int requestId = requestCounter;
                        final int destId = destinationId;
                        final LocationFix onboardFix = new LocationFix(locationFix);
                        final RouteParams params = routeParams;
                        final Waypoint dest = destination;
                        routeExecutor.execute(new Runnable() {
                            public final void run() {
                                try {
                                    final Route2 route = onboardRouter.calculateRoute(
                                        onboardFix, dest,
                                        params.mode, params.options,
                                        params.units, params.routeTag
                                    );

                                    Log.info(Log.ROUTE, "onboard.reroute done:");
                                    route.dump(4, Log.ROUTE);

                                    // The first block drops stale results and marks processing. If
                                    // terminate2 has run, it stops here without installing the
                                    // route.
                                    synchronized (ClientRouting.this) {
                                        Log.debug(Log.ROUTE, ">CR onboard reroute success (" + requestId + ") " + describeState());
                                        try {
                                            if (isOutOfDate(requestId, destId)) {
                                                Log.debug(Log.ROUTE, "   ignoring out of date route-id " + requestId + " " + describeState());
                                                return;
                                            }

                                            stopped = false;
                                            setState(STATE_PROCESSING_REROUTE);

                                            if (terminated) {
                                                return;
                                            }

                                            doingNmea = false;
                                        }
                                        finally {
                                            Log.debug(Log.ROUTE, "<CR onboard reroute success " + describeState());
                                        }
                                    }

                                    // The second block installs the route. setRoute checks
                                    // freshness again because the lock was released in between.
                                    synchronized (ClientRouting.this) {
                                        Log.debug(Log.ROUTE, ">CR onboard reroute success 2 " + describeState());
                                        setRoute(route, requestId, destId);
                                        setState(STATE_ROUTING);
                                        Log.debug(Log.ROUTE, ">CR onboard reroute success 2 " + describeState());
                                    }

                                    logSnapshot("nmea response");
                                }
                                catch (final RouteFailedException ex) {
                                    // a failed onboard reroute returns to routing so a later reroute can be attempted
                                    Log.info(Log.ROUTE, "onboard.reroute failed: " + ex.getMessage());
                                    // Only a failure that is still current resets doingNmea and
                                    // returns to STATE_ROUTING; a stale failure changes nothing.
                                    synchronized (ClientRouting.this) {
                                        if (!isOutOfDate(requestId, destId)) {
                                            doingNmea = false;
                                            setState(STATE_ROUTING);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    else {
                        // Remote reroute. It is built like the next-chunk request but with
                        // completeRoute false and the first known edge id in place of the last
                        // edge's geometry.
                        final String nmeaMapPackageName = fileStorage.getString(Config.GUIDANCE_DATASET);
                        final String currentLocation = locationFix.toLocationApiString();
                        final String nmeaDestinationTitle = destination.title;
                        final String nmeaDestinationCity = destination.city;
                        final String nmeaDestinationName = destination.name;
                        final String nmeaDestinationStreet = destination.street;
                        final String nmeaDestinationLocale = destination.countryCode;

                        final int nmeaDestinationSortOrder = destination.sortOrder;
                        final int nmeaDestinationHitCount = destination.hitCount;
                        final int nmeaDestinationLatitudeRaw = destination.latitudeRaw;
                        final int nmeaDestinationLongitudeRaw = destination.longitudeRaw;

                        final String nmeaMode = routeParams.mode.name();
                        final String nmeaOptions = routeParams.optionsToString();

                        final int nmeaSizeX = routeParams.minTimeout;
                        final int nmeaSizeY = routeParams.sessionId;

                        final int firstKnownEdgeId = this.firstKnownEdgeId;
                        final int lastKnownEdgeId = this.lastKnownEdgeId;
                        final long lastUpdateTime = this.lastUpdateTime;
                        final int lastUpdateX = this.lastUpdateX;
                        final int lastUpdateY = this.lastUpdateY;
                        final String newRequestUnits = routeParams.getUnitsName();
                        final String newRequestConfigHost = routeParams.configId;

                        XmlElement xml = new XmlElement("nmeaRequest2");

                        if (currentLocation != null) {
                            xml.setAttribute("gps", currentLocation);
                        }

                        if (nmeaDestinationTitle != null) {
                            xml.setAttribute("n", nmeaDestinationTitle);
                        }
                        if (nmeaDestinationCity != null) {
                            xml.setAttribute("c", nmeaDestinationCity);
                        }
                        if (nmeaDestinationName != null) {
                            xml.setAttribute("s", nmeaDestinationName);
                        }
                        if (nmeaDestinationStreet != null) {
                            xml.setAttribute("z", nmeaDestinationStreet);
                        }
                        if (nmeaDestinationLocale != null) {
                            xml.setAttribute("l", nmeaDestinationLocale);
                        }

                        xml.setAttribute("i", String.valueOf(nmeaDestinationSortOrder));
                        xml.setAttribute("v", String.valueOf(nmeaDestinationHitCount));

                        xml.setAttribute("x", String.valueOf(nmeaDestinationLatitudeRaw));
                        xml.setAttribute("y", String.valueOf(nmeaDestinationLongitudeRaw));

                        if (nmeaMode != null) {
                            xml.setAttribute("carType", nmeaMode);
                        }
                        if (nmeaOptions != null) {
                            xml.setAttribute("optimization", nmeaOptions);
                        }

                        xml.setAttribute("avoidMotorways", "false");
                        xml.setAttribute("avoidFerries", "false");
                        xml.setAttribute("avoidTraffic", "false");
                        xml.setAttribute("avoidToll", "false");
                        xml.setAttribute("companion", "false");
                        xml.setAttribute("loadMap", "false");

                        xml.setAttribute("mapWidth", String.valueOf(nmeaSizeX));
                        xml.setAttribute("mapHeight", String.valueOf(nmeaSizeY));

                        xml.setAttribute("maxCorridorSize", "0");
                        xml.setAttribute("completeRoute", "false");

                        xml.setAttribute("lookaheadVersion", "13");

                        xml.setAttribute("firstKnownEdgeId", String.valueOf(firstKnownEdgeId));
                        xml.setAttribute("lastKnownEdgeId", String.valueOf(lastKnownEdgeId));

                        xml.setAttribute("lastUpdateTime", String.valueOf(lastUpdateTime));

                        xml.setAttribute("lastUpdateX", String.valueOf(lastUpdateX));
                        xml.setAttribute("lastUpdateY", String.valueOf(lastUpdateY));

                        xml.setAttribute("fcd", "false");

                        if (newRequestUnits != null) {
                            xml.setAttribute("u", newRequestUnits);
                        }

                        if (newRequestConfigHost != null) {
                            xml.setAttribute("degPerTile", newRequestConfigHost);
                        }

                        if (nmeaMapPackageName != null) {
                            xml.setAttribute("dsn", nmeaMapPackageName);
                        }

                        final RouteLoadResult rr = new RouteLoadResult();
                        rr.body = XmlParser.serialize(xml);
                        // The listener gets the requestCounter bumped above, so only this
                        // reroute's reply carries the current id.
                        rr.listener = new NmeaRouteListener(this, destinationId, requestCounter);

                        Log.info(Log.ROUTE, "nmeaRequest2 " + locationFix.latitude() + "/" + locationFix.longitude()
                            + " -> " + destination.latitude() + "/" + destination.longitude());
                        requestSender.executeAuthenticated(rr);
                    }
                }

                // Tells the listener the state changed, passing !stopped, whether or not a request
                // was sent.
                callbackExecutor.execute(new Runnable() {
                    public final void run() {
                        if (!disposed) {
                            routeListener.onStateChanged(!stopped);
                        }
                    }
                });
            }
        }
        else {
            if (Log.debugEnabled(Log.ROUTE)) {
                Log.debug(Log.ROUTE, "   mapMatchingDone(): no request needed " + describeState());
            }
        }

        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, "<CR mapMatchingDone() " + describeState());
        }
    }

    public final void requestReroute(final String msg) {
        // Asks for a fresh route with a reason attached, and does this only while nmeaEnabled is
        // false. It takes no lock and needs destination, routeParams and lastFix to be set.
        String reason = msg;

        if (!nmeaEnabled) {
            final String nmeaMapPackageName = fileStorage.getString(Config.GUIDANCE_DATASET);
            final String nmeaDestinationTitle = destination.title;
            final String nmeaDestinationCity = destination.city;
            final String nmeaDestinationName = destination.name;
            final String nmeaDestinationStreet = destination.street;
            final String nmeaDestinationLocale = destination.countryCode;

            final int nmeaDestinationSortOrder = destination.sortOrder;
            final int nmeaDestinationHitCount = destination.hitCount;
            final int nmeaDestinationLatitudeRaw = destination.latitudeRaw;
            final int nmeaDestinationLongitudeRaw = destination.longitudeRaw;

            final String nmeaMode = routeParams.mode.name();
            final String nmeaOptions = routeParams.optionsToString();

            final String newRequestAudioFormat = BuildConstants.audioFormat;

            final String newRequestUnits = routeParams.getUnitsName();
            final String configHost = routeParams.dataPath;
            final String newRequestConfigHost = routeParams.configId;

            // Replaces routeParams with one built from the same units, mode, options, hybrid and
            // traffic modes and tag, plus the reason. The request values above were read from the
            // old object.
            routeParams = new RouteParams(
                routeParams.units,
                routeParams.mode,
                routeParams.options,
                routeParams.hybridMode,
                routeParams.trafficHybridMode,
                routeParams.routeTag,
                reason
            );

            final String currentLocation = lastFix.toLocationApiString();
            // The reason goes into the final argument, the slot that sendRouteRequest fills with
            // routeParams.routeId.
            final RouteResult rr = NullComponent.buildLoadRouteRequest(
                currentLocation,
                nmeaDestinationTitle,
                nmeaDestinationCity,
                nmeaDestinationName,
                nmeaDestinationStreet,
                nmeaDestinationLocale,
                nmeaDestinationSortOrder,
                nmeaDestinationHitCount,
                nmeaDestinationLatitudeRaw,
                nmeaDestinationLongitudeRaw,
                nmeaMode,
                nmeaOptions,
                false,
                newRequestAudioFormat,
                newRequestUnits,
                configHost,
                newRequestConfigHost,
                nmeaMapPackageName,
                BuildConstants.audioBufferSize,
                reason
            );

            // Handled as an initial route with the current counters; requestCounter is not bumped
            // here.
            rr.listener = new InitialRouteListener(this, destinationId, requestCounter);

            Log.info(Log.ROUTE, "request reroute " + lastFix.latitude() + "/" + lastFix.longitude()
                + " -> " + destination.latitude() + "/" + destination.longitude());
            requestSender.executeAuthenticated(rr);
        }
    }

    // ========================================================================================================
    public final synchronized void doSecondaryRequest2(final LocationFix fix) {
        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, ">CR doSecondaryRequest() " + describeState());
        }

        // Acts only after the first route is installed and while the remote path has left the
        // state at STATE_NEED_SECONDARY_ROUTE.
        if (!initializing && state == STATE_NEED_SECONDARY_ROUTE) {
            loadRoute2Secondary2(fix);
        }

        if (Log.debugEnabled(Log.ROUTE)) {
            Log.debug(Log.ROUTE, "<CR doSecondaryRequest() " + describeState());
        }
    }

    private void loadRoute2Secondary2(final LocationFix locationFix) {
        // The complete route exists only for remote routing, so calling this in onboard mode
        // throws.
        if (routeParams.hybridMode == HybridMode.ONBOARD) {
            throw new RuntimeException("loadRoute2Secondary should not be called in onboard");
        }

        try {
            Log.debug(Log.ROUTE, ">loadRoute2Secondary()");

            // The state is set before sending, so refreshGuidance2 sees a pending secondary
            // request and does not send another.
            setState(STATE_REQUESTING_SECONDARY_ROUTE);
            final String newRequestTitle = destination.title;
            final String newRequestCity = destination.city;
            final String newRequestName = destination.name;
            final String newRequestStreet = destination.street;
            final String newRequestLocale = destination.countryCode;
            final int newRequestSortOrder = destination.sortOrder;
            final int newRequestHitCount = destination.hitCount;
            final int newRequestLatitudeRaw = destination.latitudeRaw;
            final int newRequestLongitudeRaw = destination.longitudeRaw;
            final String newRequestMode = routeParams.mode.name();
            final String newRequestOptions = routeParams.optionsToString();
            final String newRequestSessionId = routeParams.routeId;
            final String newRequestAudioFormat = BuildConstants.audioFormat;
            final String newRequestUnits = routeParams.getUnitsName();
            final String configHost = routeParams.dataPath;
            final String newRequestConfigHost = routeParams.configId;
            final LocationFix newRequestGps = new LocationFix(locationFix);

            if (routeParams.hybridMode == HybridMode.ONBOARD) {
                Log.info(Log.ROUTE, "onboard.loadRouteComplete");
            }
            else {
                // Unlike the initial request, loadCompleteRoute is true here.
                // CompleteRouteListener carries the current destinationId and requestCounter.
                sendRouteRequest(
                    newRequestGps,
                    newRequestTitle,
                    newRequestCity,
                    newRequestName,
                    newRequestStreet,
                    newRequestLocale,
                    newRequestSortOrder,
                    newRequestHitCount,
                    newRequestLatitudeRaw,
                    newRequestLongitudeRaw,
                    newRequestMode,
                    newRequestOptions,
                    true,
                    newRequestAudioFormat,
                    newRequestUnits,
                    configHost,
                    newRequestConfigHost,
                    newRequestSessionId,
                    new CompleteRouteListener(this, destinationId, requestCounter)
                );
            }
        }
        finally {
            Log.debug(Log.ROUTE, "<loadRoute2Secondary()");
        }
    }

    private RouteLoadResult sendRouteRequest(
        LocationFix locationFix,
        String destinationTitle,
        String destinationCity,
        String destinationName,
        String destinationStreet,
        String destinationLocale,
        int destinationSortOrder,
        int destinationHitCount,
        int destinationLatitudeRaw,
        int destinationLongitudeRaw,
        String mode,
        String options,
        boolean loadCompleteRoute,
        String audioFormat,
        String units,
        String dataPath,
        String configId,
        String routeId,
        com.priretia.routing.model.RouteListener listener
    ) {
        // Adds the dataset name from configuration and the audio buffer size to the given values,
        // attaches the listener and sends the request. Both callers hold the lock.
        final String gisMapPackageName = fileStorage.getString(Config.GUIDANCE_DATASET);
        final String currentLocation = locationFix.toLocationApiString();
        final RouteResult rr = NullComponent.buildLoadRouteRequest(
            currentLocation,
            destinationTitle,
            destinationCity,
            destinationName,
            destinationStreet,
            destinationLocale,
            destinationSortOrder,
            destinationHitCount,
            destinationLatitudeRaw,
            destinationLongitudeRaw,
            mode,
            options,
            loadCompleteRoute,
            audioFormat,
            units,
            dataPath,
            configId,
            gisMapPackageName,
            BuildConstants.audioBufferSize,
            routeId
        );

        rr.listener = listener;

        Log.info(Log.ROUTE, "loadRoute2 " + locationFix.latitude() + "/" + locationFix.longitude()
            + " -> " + destination.latitude() + "/" + destination.longitude());
        requestSender.executeAuthenticated(rr);
        return null;
    }

    /** @return whether the given request or destination is no longer the current one. */
    private boolean isOutOfDate(int other, int otherDestinationId) {
        // Example: a result sent as request 3 for destination 2 is out of date once a reroute
        // moves requestCounter to 4, or once newDestination2 moves destinationId to 3.
        return other != requestCounter || destinationId != otherDestinationId;
    }

    /** @return whether the given route version or destination is no longer the current one. */
    final boolean isOutdatedFor(int other, int otherDestinationId) {
        // Used for lookahead decodes. routeVersion changes only when setRoute installs a route, so
        // a reroute that is merely pending does not discard them.
        return other != routeVersion || destinationId != otherDestinationId;
    }

    /** Returns the current route and clears the next-request flags. */
    final Route2 takeRoute() {
        // Clearing doingNext lets checkNextChunkRequest start again once the decode is queued.
        // Callers hold the lock.
        needNextRequest = false;
        doingNext = false;
        return currentRoute;
    }

    /** Merge-decodes the given bytes into a copy of the previous route. */
    static Route2 decodeMergedRoute(final byte[] data, final int dataSize, final Route2 prevRoute) {
        // The merge decode writes into the Route2 built here, which the method returns.
        final Route2 newRoute = new Route2(prevRoute);
        newRoute.decodeMerge(data, dataSize);

        return newRoute;
    }

    /** Returns current route, unconditionally, and zeros nmea state. */
    final Route2 takeRouteAndClearNmea() {
        // Clears doingNmea so that a new reroute may be requested once this route is installed.
        doingNmea = false;

        return currentRoute;
    }

    /** Decodes a server route response and makes it the current route. */
    final void startRouteInternal(final byte[] data, final int dataSize, final int requestId, final int destId) {
        // Two locked blocks surround an unlocked decode. The first checks freshness and marks
        // processing, the data is decoded without holding the lock, and the second installs the
        // result. The ids are checked again because another thread may change them while the lock
        // is free.
        final boolean firstRoute;
        final Route2 prevRoute;

        synchronized (this) {
            Log.debug(Log.ROUTE, ">CR startRouteInternal.1() " + describeState());

            try {
                if (isOutOfDate(requestId, destId)) {
                    Log.debug(Log.ROUTE, "   ignoring out of date route-id " + requestId + " " + describeState());
                    return;
                }

                setState(STATE_PROCESSING_INITIAL_ROUTE);

                Log.debug(Log.ROUTE, "startRouting(): routingIsNull = " + routingIsNull);

                // takeRouteAndClearNmea returns this newly constructed Route2 just below, so the
                // merge decode starts from it rather than from the route that was current before.
                currentRoute = new Route2(13);

                firstRoute = routingIsNull;

                if (!firstRoute) {
                    initializing = false;
                }

                routeSet = true;
                prevRoute = takeRouteAndClearNmea();
            }
            finally {
                Log.debug(Log.ROUTE, "<CR startRouteInternal.1() " + describeState());
            }
        }

        final Route2 route = decodeMergedRoute(data, dataSize, prevRoute);

        synchronized (this) {
            Log.debug(Log.ROUTE, ">CR startRouteInternal.2() " + describeState());

            if (firstRoute) {
                setRoute(route, requestId, destId);

                initializing = false;

                // First route only: the route's origin is stored in sortOrder and hitCount, which
                // later requests send back.
                destination.sortOrder = currentRoute.originX;
                destination.hitCount = currentRoute.originY;

                routingIsNull = (IocContainer.getStatic(GuidanceModel.class).getRoute() == null);
            }
            else {
                setRoute(route, requestId, destId);
                // For a later route the reroute point is cleared, so the next setRoute seeds it
                // from that route.
                resetNmea();
            }

            clientRoutingNull = false;
            updateSnapshot();

            final Route2 startedRoute = currentRoute;
            // Audio is only present from format version 5 on when the route carries it.
            if (startedRoute != null && startedRoute.formatVersion >= 5) {
                Log.debug(Log.ROUTE, "Pulling out initial TTS");

                if (startedRoute.getFirstAudioData() != null) {
                    // Audio is stored through callbackExecutor, so GuidanceModel is touched
                    // outside this lock.
                    callbackExecutor.execute(new FirstAudioNotifier(this, startedRoute));
                }

                if (startedRoute.getLastAudioData() != null) {
                    callbackExecutor.execute(new LastAudioNotifier(this, startedRoute));
                }
            }

            // Remote routes end here in STATE_NEED_SECONDARY_ROUTE, which lets doSecondaryRequest2
            // fetch the complete route.
            setState(STATE_NEED_SECONDARY_ROUTE);
            callbackExecutor.execute(new RouteStartNotifier(this));

            Log.debug(Log.ROUTE, "<CR startRouteInternal.2() " + describeState());
        }

        logSnapshot("initial snapshot");
    }

    private void setRoute(Route2 route, int newRouteVersion, int newDestinationId) {
        // The request id is both the freshness key and the new routeVersion. A stale route is
        // logged and dropped, and nothing else changes.
        if (isOutOfDate(newRouteVersion, newDestinationId)) {
            Log.debug(Log.ROUTE, "   ignoring out of date route-id " + newRouteVersion + " " + describeState());
        }
        else {
            currentRoute = route;
            routeVersion = newRouteVersion;
            updateSnapshot();
            routeChanged = true;

            // Zero in both means there is no reroute point yet, for example after resetNmea, so it
            // is seeded from the route's update values.
            if (lastNmeaX == 0 && lastNmeaY == 0) {
                lastNmeaX = currentRoute.updateSeq;
                lastNmeaY = currentRoute.updateCount;
            }

            if (Log.fineEnabled(Log.ROUTE)) {
                Log.fine(Log.ROUTE, "distance to nearest: " + currentRoute.timeOffset);
                Log.fine(Log.ROUTE, "lastUpdateX = " + currentRoute.updateSeq);
                Log.fine(Log.ROUTE, "lastUpdateY = " + currentRoute.updateCount);
            }
        }
    }

    final void updateSnapshot() {
        // Builds a new snapshot from currentRoute, clientRoutingNull and destination each time.
        // Every change to those three must be followed by a call here before getSnapshot readers
        // see it.
        snapshot = new EdgeMatcher(currentRoute, clientRoutingNull, destination);

        Log.info(Log.ROUTE, new StringBuilder()
            .append("updating snapshot: ")
            .append(Integer.toHexString(snapshot.hashCode()))
            .append(" ")
            .append(clientRoutingNull)
            .append((currentRoute != null) ? (" " + Integer.toHexString(currentRoute.hashCode())) : "")
            .toString()
        );
    }

    private void updateKnownEdgeStart(final RouteLink current) {
        // Scans forward from the current knownEdgeStart for the same RouteLink object. Index 0 is
        // never written, and if the link is not found the start is unchanged. Example: a start of
        // 3 with the link at index 7 gives 7.
        int i = currentRoute.knownEdgeStart;
        while (i < currentRoute.edges.length) {
            RouteLink link = currentRoute.edges[i];
            if (link == current) {
                if (i > 0) {
                    currentRoute.knownEdgeStart = i;
                }
                break;
            }

            ++i;
        }
    }

    private boolean needsNextChunk(final RouteLink current) {
        // Counts the links from current to the end of the chain. Reaching a destination link sets
        // the count to 1000, which never asks for a chunk. Otherwise fewer than 20 links means
        // true, or fewer than 40 when lookahead chunks are held; for example, 25 links gives true
        // only with a non-empty recursiveLookahead. The result is always false unless current is a
        // main edge.
        final boolean numberSet = current != null && current.mainEdge;

        int c = 0;
        RouteLink link = current;
        while (link != null) {
            final RouteLink nextLink = link.nextLink;
            if (nextLink == null) {
                // Recorded only when the walk reaches the chain's end. Stopping earlier at a
                // destination link leaves the previous values in place.
                lastKnownEdgeId = link.id;

                if (link.maneuver != null) {
                    lastEdgeStartX = link.endLongitude;
                    lastEdgeStartY = link.startLatitude;
                    lastEdgeDir = link.direction;
                    lastEdgeEndX = link.endLatitude;
                    lastEdgeEndY = link.startLatitudeEnd;
                }
                else {
                    lastEdgeStartX = lastEdgeStartY = lastEdgeEndX = lastEdgeEndY = 0;
                }
            }

            if (link.destination) {
                c = 1000;
                break;
            }

            link = nextLink;
            ++c;
        }

        // fewer than 20 links ahead -> true
        boolean needsNextRequest = c < 20;
        if (!needsNextRequest) {
            // with lookahead chunks available, fewer than 40 links ahead -> true
            if (currentRoute.recursiveLookahead.size() > 0) {
                needsNextRequest = c < 40;
            }
        }

        needsNextRequest = needsNextRequest && numberSet;

        return needsNextRequest;
    }

    // ========================================================================================================
    private static void logSnapshot(final String msg) {
        Log.info(Log.ROUTE, "**** NEW SNAPSHOT " + msg + " ****");
    }

    // ========================================================================================================
    final void resetNmea() {
        // Zeroing the reroute point makes the next setRoute seed it from its route.
        doingNmea = false;
        lastNmeaX = lastNmeaY = 0;
    }

    private void checkNmeaRequest(final LocationFix locationFix, final RouteLink current) {
        Log.debug(Log.ROUTE, ""
            + "     nmeaRequestStatus() doingNmea = "
            + doingNmea
            + " doingNext = "
            + doingNext
        );

        // Only one request runs at a time: while a reroute or next chunk is pending, no new
        // reroute is considered.
        if (!doingNmea && !doingNext) {
            // The threshold grows as accuracy gets worse: 80 plus twice the accuracy, plus
            // geometryId when the fix is on a road. Example: accuracy 10 off road gives 100, so a
            // reroute needs a squared distance of at least 10000 and the fix outside the corridor.
            final int mapMatchRadius = locationFix.road ? locationFix.geometryId : 0;

            int testDistance = 80 + 2 * locationFix.accuracy + mapMatchRadius;

            Log.debug(Log.ROUTE, ""
                + "     nmeaRequestStatus() testDistance = "
                + testDistance
                + " lastDistanceSquare = "
                + lastNmeaDistanceSquared
                + " inCorridor = "
                + inCorridor
            );

            if (lastNmeaDistanceSquared >= testDistance*testDistance && !inCorridor) {
                Log.debug(Log.ROUTE, "     nmeaRequestStatus(): we need a request");

                // The fix becomes the new reroute point, so the next check measures from here.
                lastNmeaX = locationFix.longitudeTicks();
                lastNmeaY = locationFix.latitudeTicks();

                doingNmea = true;
                needsNmeaRequest = true;

                // Both ids are recomputed from the chain ahead. They stay 0 when no link has a
                // non-zero id, as happens when current is null.
                firstKnownEdgeId = 0;
                lastKnownEdgeId = 0;

                RouteLink link = current;
                while (link != null) {
                    final int id = link.id;
                    if (id != 0 && firstKnownEdgeId == 0) {
                        // first edge with an id
                        firstKnownEdgeId = id;
                    }

                    if (id != 0) { // last edge with an id
                        lastKnownEdgeId = id;
                    }

                    link = link.nextLink;
                }
            }
            else {
                needsNmeaRequest = false;
                if (inCorridor) {
                    Log.debug(Log.ROUTE, "     nmeaRequestStatus(): inCorridor ");
                }
                else {
                    Log.debug(Log.ROUTE, ""
                        + "     nmeaRequestStatus(): not far enough from last: "
                        + lastNmeaDistanceSquared
                        + " < "
                        + testDistance
                        + "^2"
                    );
                }
            }
        }
        else {
            Log.debug(Log.ROUTE, "     nmeaRequestStatus(): already doing a request");
            needsNmeaRequest = false;
        }

        Log.debug(Log.ROUTE, ""
            + "     nmeaRequestStatus() "
            + (needsNmeaRequest ? "requesting" : "ignoring")
            + " NMEA"
        );
    }

    private void checkNextChunkRequest(final LocationFix locationFix) {
        // A next chunk starts only when needNextRequest is set, no reroute or next-chunk request
        // is running, and this fix has not already asked for a reroute.
        if (!doingNext && !doingNmea && needNextRequest && !needsNmeaRequest) {
            doingNext = true;
            needsNextRequest = true;
            Log.debug(Log.ROUTE, "nextRequestStatus needsNextRequest = true");

            // The update values are refreshed from the route so that the next-chunk request
            // carries them.
            lastUpdateX = currentRoute.updateSeq;
            lastUpdateY = currentRoute.updateCount;
            lastUpdateTime = currentRoute.updateTime;

            firstKnownEdgeId = 0;
            lastKnownEdgeId = 0;

            RouteLink link = currentEdge;
            while (link != null) {
                final int id = link.id;
                if (id != 0) {
                    if (firstKnownEdgeId == 0) {
                        firstKnownEdgeId = id;
                    }

                    lastKnownEdgeId = id;
                }

                link = link.nextLink;
            }

            // With no known edge ahead, the next chunk is cancelled and the reroute check runs
            // with no edge, which leaves both edge ids at 0.
            if (lastKnownEdgeId == 0) {
                doingNext = false;
                needsNextRequest = false;

                checkNmeaRequest(locationFix, null);
            }
            else {
                // a chunk already sent for this edge is decoded instead of requesting it again
                final int edgeId = lastKnownEdgeId;
                final byte[] lookahead = currentRoute.recursiveLookahead.get(new Integer(edgeId));

                // Without a cached chunk, needsNextRequest stays true and mapMatchingDone2 sends a
                // remote next-chunk request.
                if (lookahead != null) {
                    needsNextRequest = false;
                    // takeRoute also clears doingNext, so another chunk may be scheduled before
                    // this decode finishes.
                    final Route2 newRoute = takeRoute();

                    Log.debug(Log.ROUTE, "decoding previously sent next chunk");
                    final int chunkVersion = routeVersion;
                    final int chunkDestId = destinationId;

                    taskExecutor.execute(new Runnable() {
                        public final void run() {
                            Route2 route = new Route2(newRoute);
                            route.decode(lookahead, lookahead.length);

                            synchronized (ClientRouting.this) {
                                if (isOutdatedFor(chunkVersion, chunkDestId)) {
                                    Log.debug(Log.ROUTE, "   ignoring out of date route-id " + chunkVersion + " " + describeState());
                                }
                                else {
                                    currentRoute = route;
                                    updateSnapshot();
                                    routeChanged = true;
                                }
                            }

                            logSnapshot("previously sent next chunk " + edgeId);
                        }
                    });
                }
            }
        }
        else {
            needsNextRequest = false;
        }
    }

    // ========================================================================================================
    final void setState(int newState) {
        // Assigns without looking at the previous state. The log line shows the new code and the
        // full state description.
        state = newState;

        Log.info(Log.ROUTE, ""
            + "transitioned to "
            + newState
            + " = "
            + describeState()
        );
    }

    // ========================================================================================================
    final String describeState() {
        // Builds the log text: the state name, then the route version, request counter and
        // destination id, then the flags. doingNmea and doingNext appear only when set; the others
        // always appear as + or -.
        StringBuffer sb = new StringBuffer();
        switch (state) {
            case STATE_READY:
                sb.append("STATE_READY");
                break;
            case STATE_REQUESTING_INITIAL_ROUTE:
                sb.append("STATE_REQUESTING_INITIAL_ROUTE");
                break;
            case STATE_REQUESTING_SECONDARY_ROUTE:
                sb.append("STATE_REQUESTING_SECONDARY_ROUTE");
                break;
            case STATE_REQUESTING_REROUTE:
                sb.append("STATE_REQUESTING_REROUTE");
                break;

            case STATE_PROCESSING_INITIAL_ROUTE:
                sb.append("STATE_PROCESSING_INITIAL_ROUTE");
                break;
            case STATE_REQUESTING_NEXT_ROUTE:
                sb.append("STATE_REQUESTING_NEXT_ROUTE");
                break;
            case STATE_PROCESSING_NEXT_ROUTE:
                sb.append("STATE_PROCESSING_NEXT_ROUTE");
                break;
            case STATE_ROUTING:
                sb.append("STATE_ROUTING");
                break;
            case STATE_PROCESSING_SECONDARY_ROUTE:
                sb.append("STATE_PROCESSING_SECONDARY_ROUTE");
                break;
            case STATE_PROCESSING_REROUTE:
                sb.append("STATE_PROCESSING_REROUTE");
                break;

            case STATE_NEED_SECONDARY_ROUTE:
                sb.append("STATE_NEED_SECONDARY_ROUTE");
                break;
            case STATE_INITIAL_MAP:
                sb.append("STATE_INITIAL_MAP");
                break;

            default:
                sb.append("<undefined>");
                break;
        }

        // Example output: STATE_ROUTING[cur=3, req=3, dest=2 -initializing ...].
        sb.append("[cur=" + routeVersion + ", req=" + requestCounter + ", dest=" + destinationId);

        if (doingNmea) {
            sb.append(" +nmea");
        }
        if (doingNext) {
            sb.append(" +next");
        }

        if (initializing) {
            sb.append(" +initializing");
        }
        else {
            sb.append(" -initializing");
        }

        if (clientRoutingNull) {
            sb.append(" +clientRoutingNull");
        }
        else {
            sb.append(" -clientRoutingNull");
        }

        if (routingIsNull) {
            sb.append(" +routingIsNull");
        }
        else {
            sb.append(" -routingIsNull");
        }

        if (terminated) {
            sb.append(" +terminate");
        }
        else {
            sb.append(" -terminate");
        }

        if (routeSet) {
            sb.append(" +routeSet");
        }
        else {
            sb.append(" -routeSet");
        }

        if (needNextRequest) {
            sb.append(" +needNextRequest");
        }
        else {
            sb.append(" -needNextRequest");
        }

        if (needsNextRequest) {
            sb.append(" +needsNextRequest");
        }
        else {
            sb.append(" -needsNextRequest");
        }

        if (needsNmeaRequest) {
            sb.append(" +needsNmeaRequest");
        }
        else {
            sb.append(" -needsNmeaRequest");
        }

        sb.append("]");

        return sb.toString();
    }

    /** Writes the raw route data to the log directory when route dumping is enabled. */
    final void dumpRoute(final String name, final byte[] data, final int dataSize) {
        // Does nothing unless route-dump logging is at debug level. The file is named with a
        // timestamp to the second plus the given name and .route, and goes in the directory from
        // Config.LOG_DIR. A second dump with the same name in the same second replaces the first,
        // and write errors are logged rather than thrown.
        if (Log.ROUTE_DUMP.debugEnabled()) {
            final long now = System.currentTimeMillis();
            final Date date = new Date(now);
            final String fileName = new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(date) + "_" + name + ".route";
            fileStorage.getFile(Config.LOG_DIR);
            final File file = new File(fileStorage.getFile(Config.LOG_DIR), fileName);
            try {
                final FileOutputStream stream = new FileOutputStream(file);
                stream.write(data, 0, dataSize);
                stream.close();
                Log.ROUTE_DUMP.info("Route saved to " + file.getAbsolutePath());
            }
            catch (IOException e) {
                Log.ROUTE_DUMP.warn("Failed to write route dump file " + file.getAbsolutePath());
            }
        }
    }
}
