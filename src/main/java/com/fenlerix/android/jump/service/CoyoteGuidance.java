package com.fenlerix.android.jump.service;

import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.alertoverlay.GuidanceRouteUpdater;
import com.fenlerix.android.jump.alertoverlay.HomeWorkEtaManager;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.Position;
import com.fenlerix.android.jump.data.ResultListener;
import com.fenlerix.android.jump.data.SearchService;
import com.fenlerix.android.jump.data.ServerConfig;
import com.fenlerix.library.common.listener.eta.UpdateEtaDisplayListener;
import com.fenlerix.library.common.listener.guidance.GuidanceCurrentRouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRerouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceTrackListener;
import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceReroutingRequest;
import com.fenlerix.library.common.model.guidance.GuidanceReroutingResponse;
import com.fenlerix.transport.android.ConnectivityCallback;
import com.fenlerix.transport.android.ConnectivityChecker;
import com.vellavex.guidance.GuidanceAPIError;
import com.vellavex.maplib.HybridMode;
import com.vellavex.guidance.PositionMode;
import com.vellavex.navlib.NavConfig;
import com.vellavex.navlib.VehicleUpdate;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;
import com.priretia.javax.microedition.util.Log;
import com.rennorex.location.LatLon;
import com.rennorex.location.Location;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class CoyoteGuidance implements LocationListener2, UpdateEtaDisplayListener,
        GuidanceCurrentRouteResponseListener, GuidanceRerouteResponseListener {

    private static CoyoteGuidance instance;
    boolean started = false;
    com.vellavex.guidance.GuidanceRequest routeRequest;
    private com.priretia.routing.model.Waypoint origin;
    int routeId = -1;
    String routeName = "";
    private boolean positionRequested;
    boolean active = false;
    int currentEta = 0;
    long routeTimestamp;
    long sessionTime;
    int retryCount;
    boolean rerouting;
    GuidanceAPIError lastError;
    private SearchResultMerger callbackHolder;
    int counter = 0;
    com.vellavex.guidance.GpsFix lastPosition;

    private VehicleUpdate vehicleUpdate;
    com.vellavex.guidance.GuidanceStatus currentRoute;

    DestinationSearchTask routeTask;
    CoordinateSearchTask geocodeTask;

    ArrayList<LatLon> trackPoints = new ArrayList<>();

    /**
     * Errors reported to guidance error listeners
     */
    public enum JumpGuidanceAPIError {
        SETUP_FAILED_REGISTRATION_NETWORK(0),
        SETUP_FAILED_REGISTRATION_ACCESS_DENIED(1),
        SETUP_FAILED_REGISTRATION_NOT_AUTHORIZED(2),
        SETUP_FAILED_REGISTRATION_PROTOCOL_ERROR(3),
        SETUP_FAILED_REGISTRATION_SERVER_ERROR(4),
        ROUTE_FAILED_NETWORK(5),
        ROUTE_FAILED_ACCESS_DENIED(6),
        ROUTE_FAILED_NOT_AUTHORIZED(7),
        ROUTE_FAILED_INVALID_ORIGIN(8),
        ROUTE_FAILED_INVALID_DESTINATION(9),
        ROUTE_FAILED_INVALID_ROUTE(10),
        ROUTE_FAILED_PROTOCOL_ERROR(11),
        ROUTE_FAILED_SERVER_ERROR(12),
        UNKNOWN_ERROR(99);

        private final int mCode;

        JumpGuidanceAPIError(int pCode) {
            mCode = pCode;
        }

        public final int getCode() {
            return mCode;
        }

        public static CoyoteGuidance.JumpGuidanceAPIError getByGuidanceAPIError(GuidanceAPIError pGuidanceApiError) {
            final CoyoteGuidance.JumpGuidanceAPIError result;
            if (pGuidanceApiError == null) {
                result = UNKNOWN_ERROR;
            } else {
                CoyoteGuidance.JumpGuidanceAPIError tempResult;
                try {
                    tempResult = CoyoteGuidance.JumpGuidanceAPIError.valueOf(pGuidanceApiError.name());

                } catch (IllegalArgumentException iae) {
                    // Thrown when the enum has no constant with that name, return UNKNOWN_ERROR
                    tempResult = UNKNOWN_ERROR;
                }

                result = tempResult;
            }
            return result;
        }
    }

    public enum GuidanceState {
        STOPPED,
        STARTED,
        WAITING_FOR_POSITION,
        WAITING_FOR_GPS,
        CALCULATING_ROUTE,
        RUNNING,
        DESTINATION_REACHED,
        REROUTING,
        ERROR
    }

    com.vellavex.guidance.GuidanceApi engine = new com.vellavex.guidance.AndroidGuidanceApi(CoyoteApplication.getInstance());

    @Override
    public final void onUpdateEtaDisplay(String eta, String distance) {
    }

    @Override
    public final void onRerouteResponse(GuidanceReroutingResponse response) {
        // Restart the route on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Use the new route id to navigate
                restartRoute(response.route_id);
            }
        });
    }


    @Override
    public final void onRerouteError(GuidanceError error) {
        // Being here, we have to force a new reroute calculation
        com.vellavex.guidance.GpsFix position = lastPosition;
        // Relies on lastPosition and origin both being set; reached only after a reroute was
        // requested for an active route. The destination is passed as origin.longitude() then
        // origin.latitude(), matching the longitude-then-latitude parameter order of sendReroute.
        sendReroute(
                (position.latitudeE6 / 1e6),
                (position.longitudeE6 / 1e6),
                position.altitude,
                position.heading,
                position.speedCmPerS / 100f,
                position.accuracy,
                position.timestamp,
                this.origin.longitude(),
                this.origin.latitude());
    }

    @Override
    public final void onCurrentRouteUpdated(GuidanceCurrentRouteResponse response) {
        if (response.hasCurrentEta()) {
            int eta = response.getCurrentEta();
            // Zero means no ETA yet, so the first reported value becomes the reference. setState
            // clears it back to zero on every state other than RUNNING.
            if (currentEta == 0) {
                currentEta = eta;
            }

            // An ETA that moves by more than 300 seconds from the stored value replaces it;
            // smaller drifts are ignored. Example: stored 1200, new 1450 keeps 1200; new 1550
            // stores 1550.
            if (Math.abs(eta - currentEta) > 300) {
                currentEta = eta;
                // The engine call is made only while RUNNING, so a large ETA jump during
                // calculation or rerouting only updates the stored value.
                if (getInstance().state == GuidanceState.RUNNING) {
                    getInstance().engine.refresh();
                }
            }
        }
    }

    @Override
    public final void onCurrentRouteError(GuidanceError error) {
        // Do nothing for now
        return;
    }


    private CoyoteGuidance() {
        // no op
    }

    public static synchronized CoyoteGuidance getInstance() {
        if (instance == null) {
            instance = new CoyoteGuidance();
        }

        return instance;
    }

    /**
     * Assumes getInstance was called at least once; the instance field is read without a null
     * check.
     */
    public static void destroy() {
        final CoyoteGuidance guidance = CoyoteGuidance.instance;
        if (guidance.started) {
            guidance.cancelTasks();

            CustomLocalBroadcastManager.getInstance().unregisterReceiver(guidance.locationReceiver);
            CoyoteApplication.getInstance().getEngine().unregisterGuidanceRerouteListener((GuidanceRerouteResponseListener) guidance);

            // Stop the engine on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    guidance.engine.shutdown();
                    guidance.started = false;
                }
            });

            guidance.etaDispatcher.stop();
            guidance.routeUpdater.stop();
        }

        CoyoteGuidance.instance = null;
    }

    /**
     * Start the vellavex engine if it is not started yet.
     */
    public final void start() {
        if(!started) {
            LinkedHashMap<String, String> engineStartMap = new LinkedHashMap<>();
            com.vellavex.guidance.SearchResultAdapter engineConfig = createEngineConfig();
            engine.configure(engineConfig, engineStartMap, new GuidanceEventHandler(this));

            // Configure engine fields manually
            engine.setAudioEnabled(CoyoteApplication.getInstance().getPreferences().getBoolean("guidance_announce"));
            // The locale is fixed to French, so the French voice folder is always chosen and the
            // other branches are not reached.
            Locale currentLocale = Locale.FRENCH;
            String voiceLanguageCode;
            // Both ISO 639-2 bibliographic and terminology codes are accepted for languages that
            // have two, such as "fre" and "fra".
            if (currentLocale.getISO3Language().equals("fre") || currentLocale.getISO3Language().equals("fra")) {
                voiceLanguageCode = "/FR";
            } else if (currentLocale.getISO3Language().equals("nld") || currentLocale.getISO3Language().equals("dut")) {
                // Dutch spoken in Belgium uses a separate voice folder from Dutch elsewhere.
                if (currentLocale.getCountry().equalsIgnoreCase("be")) {
                    voiceLanguageCode = "/FL";
                } else {
                    voiceLanguageCode = "/NL";
                }
            } else if (currentLocale.getISO3Language().equals("ita")) {
                voiceLanguageCode = "/IT";
            } else if (currentLocale.getISO3Language().equals("ger") || currentLocale.getISO3Language().equals("deu")) {
                voiceLanguageCode = "/GE";
            } else if (currentLocale.getISO3Language().equals("spa")) {
                voiceLanguageCode = "/SP";
            } else if (currentLocale.getISO3Language().equals("pol")) {
                voiceLanguageCode = "/PL";
            } else {
                // Any language not listed falls back to the UK voice folder.
                voiceLanguageCode = "/UK";
            }
            engine.setExternalVoice(new File(CoyoteApplication.getGuidanceAudioThemeDir(), "default" + voiceLanguageCode));

            // Use Coyote Location Service instead of vellavex default location provider
            startPositionUpdates();
            // Register LocationBroadcastReceiver to Coyote Location Service
            CustomLocalBroadcastManager.getInstance().registerReceiver(locationReceiver,LocationBroadcastReceiver.createIntentFilter());

            // React on each reroute response, to adapt routeId
            CoyoteApplication.getInstance().getEngine().registerGuidanceRerouteListener((GuidanceRerouteResponseListener) this);

            // Set last so a second call to start while registration is under way would register
            // listeners again; callers should call start from one thread.
            started = true;
            etaDispatcher.start();
            routeUpdater.start();
        }
    }

    /**
     * Reset application state
     */
    final void reset() {
        // Reset some field of the class
        routeName = "";
        sessionTime = 0L;

        // Reset application model state
        CoyoteApplication.getInstance().getEngine().getProfileCount();
    }

    /**
     * Change guidance state
     */
    void setState(GuidanceState pNewState) {
        // Each state change resets the retry counter and, except for ERROR, forgets the last
        // error, so addErrorListener only replays an error while still in ERROR.
        retryCount = 0;

        if (GuidanceState.ERROR != pNewState) {
            lastError = null;
        }

        if (pNewState != GuidanceState.RUNNING) {
            currentEta = 0;
        } else {
            // a new route is running: the reroute is over
            rerouting = false;
        }

        // Lock guidance state with a simple lock threading strategy
        synchronized (stateListeners) {
            state = pNewState;

            // Notify state changed
            for (final GuidanceStateListener stateListener : stateListeners) {
                stateListener.onStateChanged(pNewState);
            }
        }
    }

    /**
     * Notify error states in the system
     */
    void notifyError(GuidanceAPIError pAPIError) {
        // Lock error listeners with a simple lock threading strategy
        synchronized (errorListeners) {
            for (final JumpGuidanceListener errorListener : errorListeners) {
                // The mapping is by constant name, so an engine error with no matching constant
                // here is reported as UNKNOWN_ERROR.
                final JumpGuidanceAPIError jumpGuidanceAPIError = JumpGuidanceAPIError.getByGuidanceAPIError(pAPIError);
                errorListener.onGuidanceError(jumpGuidanceAPIError);
            }

            // An invalid origin makes the request start again from the last known position; this
            // needs routeRequest and lastPosition to be non-null.
            if (pAPIError == GuidanceAPIError.ROUTE_FAILED_INVALID_ORIGIN) {
                // if there's an "invalid origin" message, we need to attempt to restart the guidance
                routeRequest.setOrigin(new com.vellavex.guidance.GpsFix((lastPosition.latitudeE6 / 1e6), (lastPosition.longitudeE6 / 1e6), lastPosition.heading));
            }
        }
    }

    /**
     * @return true once the engine has been started
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Route id getter
     */
    public final int getRouteId() {
        return routeId;
    }

    /**
     * create a configuration for the navigation and {@link com.vellavex.navlib.NavView} instance
     *
     * @param beginNorthUp true if the navigation should begin north-up, otherwise a rotated view
     * @param beginOverhead true if the navigation should begin in a overhead mode, otherwise a in a tilted mode
     * @param cursorPath full path of cursor image
     * @return return a configured navigation
     */
    public final NavConfig createNavConfig(boolean beginNorthUp, boolean beginOverhead, String cursorPath) {

        com.vellavex.guidance.GpsFix currentPosition = lastPosition;
        // Fallback order for the starting position: last engine position, then the sticky location
        // broadcast, then the system's last GPS fix, then its last network fix.
        if (currentPosition == null) {

            // Use the sticky location intent first, otherwise the last location known by the system
            LocationIntent locationIntent = (LocationIntent) CustomLocalBroadcastManager.getInstance()
                    .getStickyIntent("LocationIntent");
            if(locationIntent!=null) {
                final Location location = locationIntent.getLocation();
                currentPosition = new com.vellavex.guidance.GpsFix(location.getLatitude(), location.getLongitude(), location.getCourse());
                // Speed is kept in hundredths as an int. Example: 12.34 becomes 1234.
                currentPosition.speedCmPerS = (int) (location.getSpeed() * 100);
            }

            if (currentPosition == null) {

                final LocationManager locationManager = (LocationManager) CoyoteApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
                final android.location.Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                final android.location.Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // prefer gps location
                final android.location.Location location = gpsLocation != null ? gpsLocation : netLocation;
                if (location != null) {
                    currentPosition = new com.vellavex.guidance.GpsFix(location.getLatitude(), location.getLongitude(), location.getBearing());
                    currentPosition.speedCmPerS = (int) (location.getSpeed() * 100);
                }
            }
        }

        VehicleUpdate vehicleupdate;
        // With no position from any source, the view starts at latitude and longitude 0.
        if (currentPosition == null) {
            vehicleupdate = new VehicleUpdate(0.0, 0.0, 0.0F);
        } else {
            vehicleupdate = new VehicleUpdate((currentPosition.latitudeE6 / 1e6), (currentPosition.longitudeE6 / 1e6), currentPosition.heading,
                    (currentPosition.speedCmPerS * 0.036f), currentPosition.accuracy);
        }

        NavConfig navConfig = new NavConfig(vehicleupdate);
        navConfig.setBeginActive(true);
        navConfig.setBeginNorthUp(beginNorthUp);
        navConfig.setBeginOverhead(beginOverhead);
        navConfig.setAutoNightMode(false);
        navConfig.setCursorPath(cursorPath);

        return navConfig;
    }

    /**
     * starts the route using a {@link com.fenlerix.android.jump.data.L2SearchResult} as
     * the end point
     * @param destination a search result to use as the end point
     * @param name route id passed to the route request
     * @param pRouteId id of the route
     */
    public final void startFromSearchResult(L2SearchResult destination, String name, int pRouteId) {
        // The route id is stored before the route starts so reroute requests sent later carry it.
        this.routeId = pRouteId;
        final Locale currentLocal = Locale.getDefault();
        android.location.Address address = new android.location.Address(currentLocal);
        address.setAddressLine(0, destination.getAddress1());
        address.setAddressLine(1, destination.getAddress2());
        address.setCountryCode(destination.getCountry());
        // The result's coordinates are a single string "lat lon" separated by one space; fewer
        // than two parts throws, and non-numeric parts make parseDouble throw.
        final String[] latLon = destination.getLatLon().split(Pattern.quote(" "));
        final double lat = Double.parseDouble(latLon[0]);
        final double lon = Double.parseDouble(latLon[1]);
        address.setLatitude(lat);
        address.setLongitude(lon);
        final double latitude = address.getLatitude();
        final double longitude = address.getLongitude();
        final String resultLine1 = address.getAddressLine(0);
        final String resultLine2 = address.getAddressLine(1);
        // The second address line is added only if present. Example: "1 Main St" and "Springfield"
        // become "1 Main St, Springfield".
        final String resultString = resultLine2 == null ? resultLine1 : resultLine1 + ", " + resultLine2;
        com.priretia.routing.model.Waypoint waypoint = new com.priretia.routing.model.Waypoint(longitude, latitude, resultString);
        waypoint.countryCode = address.getCountryCode();
        startRoute(waypoint, name);
    }

    /**
     * Restarts the current route with the guidance engine, using a new id
     * @param pNewRouteId The new route id that will be used by the guidance engine
     */
    public final void restartRoute(String pNewRouteId) {
        // Without a destination there is no route to restart and the response is dropped.
        // lastPosition must be non-null here, as restarting reads it directly.
        if (origin != null) {
            // We build a new route request with the new route id
            this.createRoute(origin, pNewRouteId);

            com.vellavex.guidance.GpsFix currentPosition = lastPosition;
            this.routeRequest.setOrigin(new com.vellavex.guidance.GpsFix((currentPosition.latitudeE6 / 1e6), (currentPosition.longitudeE6 / 1e6), currentPosition.heading));
            // Launch a reroute request to the engine
            this.engine.search(pNewRouteId);
        }
    }

    /**
     * starts the route using a waypoint as the end point
     * @param destination a waypoint to use as the end point
     * @param name route id passed to the route request
     */
    public final void startRoute(com.priretia.routing.model.Waypoint destination, String name) {
        // A route that is already set is stopped first, so its engine state and listeners are
        // reset before the new one is created.
        if (origin != null) {
            stop();
        }

        createRoute(destination, name);
        startCalculation();
    }

    /**
     * Create a route
     */
    private void createRoute(com.priretia.routing.model.Waypoint destination, String pRouteId) {
        // The field named origin holds the route's destination and is what restart and reroute use
        // as the target.
        origin = destination;
        routeRequest = new com.vellavex.guidance.GuidanceRequest();
        routeRequest.setRoute(destination);
        routeRequest.setUnits(Units.METRIC);
        routeRequest.setLocale(Locale.getDefault().toString());
        routeRequest.setRouteMode(RouteMode.CAR);

        // A null id leaves the request's id unset.
        if (pRouteId != null) {
            routeRequest.destination = pRouteId;
        }
        Set<RouteOption> options = new HashSet<RouteOption>();
        options.add(RouteOption.FASTEST);
        options.add(RouteOption.ENABLE_TRAFFIC);
        routeRequest.setRouteOptions(options);
        routeRequest.setRouteHybridMode(HybridMode.HYBRID);
        routeRequest.setTtsHybridMode(HybridMode.HYBRID);
        routeRequest.setMode(PositionMode.EXTERNAL_GPS);
        // use Jump LocationListerAdapeter instead of LocationReceiver
        routeRequest.setDevice(positionListener);
        positionRequested = false;
    }

    /**
     * request a route. Note this can take some time to actually calculate
     */
    public final void startCalculation() {
        final com.vellavex.guidance.GuidanceRequest currentRouteRequest = routeRequest;
        if (currentRouteRequest != null) {
            // Without a known position the request is kept and the state waits; the engine gets
            // the request only once a position exists.
            if (lastPosition == null) {
                setState(GuidanceState.WAITING_FOR_POSITION);
            } else {
                com.vellavex.guidance.GpsFix currentPosition = lastPosition;
                currentRouteRequest.setOrigin(new com.vellavex.guidance.GpsFix((currentPosition.latitudeE6 / 1e6), (currentPosition.longitudeE6 / 1e6), currentPosition.heading));
                setState(GuidanceState.STARTED);
                engine.startGuidance(currentRouteRequest);
            }
        }
    }

    /**
     * @return true if a route has been requested (including if one is running)
     */
    public final boolean hasRoute() {
        return routeRequest != null;
    }


    /**
     * If guidance is in a stopped state, restart it. Otherwise do not
     */
    public final void restartIfStopped() {
        if (state == GuidanceState.STOPPED) {
            startCalculation();
        }
    }

    /**
     * Stop calculation of route and remove route information
     */
    public final void stop() {
        // Clearing routeRequest makes hasRoute false and turns startCalculation into a no-op until
        // a new route is created.
        routeRequest = null;
        origin = null;
        routeName = "";
        engine.stopGuidance();
        currentRoute = null;
        vehicleUpdate = null;

        // When the engine had been asked for position tracking, it is stopped and plain position
        // updates restart on the external feed.
        if (positionRequested) {
            positionRequested = false;
            engine.stopTracking();
            startPositionUpdates();
        }
        setState(GuidanceState.STOPPED);
        reset();
    }

    /**
     * Alert to Jump to use Coyote Position to start listening for location updates
     */
    public final void startPositionUpdates() {
        com.vellavex.guidance.TrackingRequest positionRequest = new com.vellavex.guidance.TrackingRequest();
        positionRequest.setMode(PositionMode.EXTERNAL_GPS);
        // use Jump LocationListerAdapeter instead of LocationReceiver
        positionRequest.setDevice(positionListener);
        this.engine.startTracking(positionRequest);
    }
    /**
     * Pause voice instructions
     */
    public final void pauseVoice() {
        this.engine.setAudioEnabled(false);
    }

    /**
     * Make APIcontext pause voice instruction if isMuted is true, start otherwise
     */
    public final void setVoiceMuted(boolean isMuted) {
        this.engine.setAudioEnabled(!isMuted);
    }

    /**
     * Check if user is navigating on a route or not
     * @return true if engine is running on a route
     */
    public final boolean isNavigating() {
        // The engine call returns true when idle, hence the negation.
        return !this.engine.isIdle();
    }

    /**
     * add route listener if it already hasn't been added already. Also notifies the listener of any
     * known route so it can be processed if a new listener is added AFTER a route is calculated
     * @param listener listener to be added to route change notifications
     */
    public final void addRouteListener(RouteUpdateListener listener) {
        synchronized (routeListeners) {
            if (!routeListeners.contains(listener)) {
                routeListeners.add(listener);

                // A listener that joins after a route was calculated receives it at once.
                com.vellavex.guidance.GuidanceStatus currentRouteValue = currentRoute;
                if (currentRouteValue != null) {
                    listener.onRouteUpdate(currentRouteValue);
                }
            }
        }
    }

    /**
     * removes route listener if it was previously added
     * @param listener listener to be added to remove from notifications
     */
    public final void removeRouteListener(RouteUpdateListener listener) {
        synchronized (routeListeners) {
            if (routeListeners.contains(listener)) {
                routeListeners.remove(listener);
            }
        }
    }

    /**
     * add track listener if it already hasn't been added already. Also notifies the listener of any
     * known track so it can be processed if a new listener is added AFTER a route is calculated
     * @param listener listener to be added to route change notifications
     */
    public final void addTrackListener(GuidanceTrackListener listener) {
        synchronized (trackListeners) {
            if (!trackListeners.contains(listener)) {
                trackListeners.add(listener);
                if (trackPoints.size() != 0) {
                    listener.onGuidanceTrackUpdated(trackPoints);
                }
            }
        }
    }

    /**
     * removes current listener if it was previously added
     * @param listener listener to be added to remove from notifications
     */
    public final void removeTrackListener(GuidanceTrackListener listener) {
        synchronized (trackListeners) {
            if (trackListeners.contains(listener)) {
                trackListeners.remove(listener);
            }
        }
    }

    /**
     * add state listener if it already hasn't been added already. Also notifies the listener of the current
     * state so it can be processed if a new listener is added AFTER a route is calculated
     * @param listener listener to be added to state change notifications
     */
    public final void addStateListener(GuidanceStateListener listener) {
        synchronized (stateListeners) {
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
                // A new listener receives the current state immediately, including STOPPED.
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * removes a state listener if it was previously added
     * @param listener listener to be added to remove from notifications
     */
    public final void removeStateListener(GuidanceStateListener listener) {
        synchronized (stateListeners) {
            if (stateListeners.contains(listener)) {
                stateListeners.remove(listener);
            }
        }
    }

    /**
     * add error listener if it already hasn't been added already. Also notifies the listener of any
     * state and last known error.
     * @param listener listener to be added to route change notifications
     */
    public final void addErrorListener(JumpGuidanceListener listener) {
        synchronized (errorListeners) {
            if (!errorListeners.contains(listener)) {
                errorListeners.add(listener);
                if (state == GuidanceState.ERROR) {
                    // On a network error, check connectivity before reporting the error again
                    if (GuidanceAPIError.ROUTE_FAILED_NETWORK == lastError) {
                        ConnectivityCallback connectivityListener = new ConnectivityCallback() {
                            @Override
                            public void onConnectivityChecked(boolean connected) {
                                if (connected) {
                                    // notifyError takes the errorListeners lock again on this
                                    // callback's thread.
                                    notifyError(CoyoteGuidance.this.lastError);
                                } else {
                                    synchronized (errorListeners) {
                                        for (final JumpGuidanceListener errorListener : errorListeners) {
                                            errorListener.onGuidanceWaiting();
                                        }
                                    }
                                }
                            }
                        };
                        ConnectivityChecker.checkConnectivity(ConnectivityChecker.context, connectivityListener);
                    } else {
                        notifyError(lastError);
                    }
                }
            }
        }
    }

    /**
     * removes current listener if it was previously added
     * @param listener listener to be added to remove from notifications
     */
    public final void removeErrorListener(JumpGuidanceListener listener) {
        synchronized (errorListeners) {
            if (errorListeners.contains(listener)) {
                errorListeners.remove(listener);
            }
        }
    }

    /**
     * add vehicle update listener if it already hasn't been added already. Also notifies the listener of any
     * vehicle listener previously known
     * @param listener listener to be added to vehicle update notifications
     */
    public final void addVehicleUpdateListener(VehicleUpdateListener listener) {
        synchronized (vehicleUpdateListeners) {
            if (!vehicleUpdateListeners.contains(listener)) {
                vehicleUpdateListeners.add(listener);

                VehicleUpdate currentVehicleUpdate = vehicleUpdate;
                if (currentVehicleUpdate != null) {
                    listener.onVehicleUpdate(currentVehicleUpdate);
                }
            }
        }
    }

    /**
     * removes a vehicle update listener if it was previously added
     * @param listener listener to be added to remove from notifications
     */
    public final void removeVehicleUpdateListener(VehicleUpdateListener listener) {
        synchronized (vehicleUpdateListeners) {
            if (vehicleUpdateListeners.contains(listener)) {
                vehicleUpdateListeners.remove(listener);
            }
        }
    }

    /**
     * add eta update listener if it already hasn't been added already.
     * @param listener listener to be added to eta update notifications
     */
    public final void addEtaListener(com.fenlerix.library.common.listener.eta.UpdateEtaDisplayListener listener) {
        etaDispatcher.addListener(listener);
    }

    /**
     * removes a eta update listener if it was previously added
     * @param listener listener to be added to remove from notifications
     */
    public final void removeEtaListener(com.fenlerix.library.common.listener.eta.UpdateEtaDisplayListener listener) {
        etaDispatcher.removeListener(listener);
    }

    /**
     * Sends a reroute request for the given position and destination
     */
    static void sendReroute(double pLatitude, double pLongitude, int pHeading, int pROECode, float pSpeed, int pTimeBetweenTwoUpdate, long pConfidence, double pDestinationLongitude, double pDestinationLatitude) {
        // The timestamp is taken here, when the request is built, not when the position was
        // recorded.
        final com.fenlerix.library.common.model.location.LocationModel position = new com.fenlerix.library.common.model.location.LocationModel(pLatitude, pLongitude, pHeading, pROECode, pSpeed, System.currentTimeMillis(), 3,
                pTimeBetweenTwoUpdate, pConfidence, 0);

        // This constructor takes the latitude first, so the received arguments are swapped back.
        final com.fenlerix.library.common.model.location.LocationModel destination = new com.fenlerix.library.common.model.location.LocationModel(pDestinationLatitude, pDestinationLongitude);
        // The rerouting request carries the singleton's current routeId, so it must be set before
        // a reroute is sent.
        final GuidanceReroutingRequest reroutingRequest = new GuidanceReroutingRequest(position, destination,
                CoyoteGuidance.getInstance().routeId);

        CoyoteApplication.getInstance().getEngine().requestReroute(reroutingRequest);
    }

    /**
     * @return Public engine state
     */
    public final com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState getState() {
        return state;
    }

    /**
     * search destinations matching a query around the last known position
     * @param query search query
     * @param searchResultListener listener to handle results from guidance search
     */
    public final synchronized void startGuidance(String query, boolean addRecentFilter, SearchResultListener searchResultListener) {
        final com.vellavex.guidance.GpsFix foundPosition = lastPosition;

        // Any earlier search is cancelled so results from an old query cannot reach the new
        // listener.
        if (routeTask != null) {
            routeTask.cancel(true);
            routeTask = null;
        }

        if (geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }

        // Both searches share one holder, which gives each task its own listener.
        callbackHolder = new SearchResultMerger(searchResultListener, (byte) 0);

        routeTask = new DestinationSearchTask(foundPosition, query, addRecentFilter,
                callbackHolder.getFirstListener(), new TaskCallback() {
            @Override
            public void onTaskFinished(AsyncTask task) {
                clearTask(task);
            }

            @Override
            public void onTaskCancelled(AsyncTask task) {
                clearTask(task);
            }

            private void clearTask(AsyncTask task) {
                // A task clears the field only if it is still the current one, so a cancelled old
                // task cannot null out a newer task.
                if (task == routeTask) {
                    routeTask = null;
                }
            }
        });
        geocodeTask = new CoordinateSearchTask(query, callbackHolder.getSecondListener(),
                new TaskCallback() {
                    @Override
                    public void onTaskFinished(AsyncTask task) {
                        clearGeocodeTask(task);
                    }

                    @Override
                    public void onTaskCancelled(AsyncTask task) {
                        clearGeocodeTask(task);
                    }

                    private void clearGeocodeTask(AsyncTask task) {
                        if (task == geocodeTask) {
                            geocodeTask = null;
                        }
                    }
                });

        // Both searches run in parallel on the shared pool rather than one after the other on the
        // serial executor.
        routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * The engine computes a new route: pending searches restart from the next position until the
     * new route runs.
     */
    final void handleReroute() {
        rerouting = true;
    }

    /**
     * Keeps the points of the current track and hands them to the track listeners.
     */
    final void setTrackPoints(ArrayList<LatLon> points) {
        trackPoints = points;
        for (final GuidanceTrackListener listener : trackListeners) {
            listener.onGuidanceTrackUpdated(points);
        }
    }

    /**
     * Cancel running search tasks
     */
    public final void cancelTasks() {
        if (routeTask != null) {
            routeTask.cancel(true);
            routeTask = null;
        }
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    CopyOnWriteArrayList<RouteUpdateListener> routeListeners
            = new CopyOnWriteArrayList<RouteUpdateListener>();
    private CopyOnWriteArrayList<VehicleUpdateListener> vehicleUpdateListeners
            = new CopyOnWriteArrayList<VehicleUpdateListener>();
    CopyOnWriteArrayList<com.fenlerix.library.common.listener.guidance.GuidanceTrackListener> trackListeners
            = new CopyOnWriteArrayList<com.fenlerix.library.common.listener.guidance.GuidanceTrackListener>();
    private CopyOnWriteArrayList<GuidanceStateListener> stateListeners
            = new CopyOnWriteArrayList<GuidanceStateListener>();
    CopyOnWriteArrayList<JumpGuidanceListener> errorListeners
            = new CopyOnWriteArrayList<JumpGuidanceListener>();
    private HomeWorkEtaManager etaDispatcher = new HomeWorkEtaManager();
    private GuidanceRouteUpdater routeUpdater = new GuidanceRouteUpdater();
    GuidanceState state = GuidanceState.STOPPED;

    private LocationListenerAdapter positionListener = new LocationListenerAdapter();

    static ServerConfig createSearchConfig() {
        final CoyoteApplication context = CoyoteApplication.getInstance();
        final String ioserverurl = context.getString(R.string.search_server);
        final String ioversion = context.getString(R.string.search_server_version);
        final String iocred = context.getString(R.string.search_api_key);
        // The max results resource must be a decimal integer or parseInt throws.
        final int maxResponses = Integer.parseInt(context.getString(R.string.search_server_max_results));

        return new ServerConfig(ioserverurl, ioversion, iocred, maxResponses);
    }

    /**
     * Reverse geocode a position with the search service
     * @param position position to look up
     * @param pListener listener receiving the results
     */
    public static void searchNearby(LatLon position, ResultListener pListener) {
        new SearchService(createSearchConfig()).reverseGeocode(new Position(position.latitude, position.longitude), pListener);
    }


    private static com.vellavex.guidance.SearchResultAdapter createEngineConfig() {
        final com.vellavex.guidance.SearchResultAdapter config = new com.vellavex.guidance.SearchResultAdapter();

        final Resources resources = CoyoteApplication.getInstance().getResources();

        config.setApplicationDir(CoyoteApplication.getInstance().getFilesDir());

        File logDir = new File(new File(Environment.getExternalStorageDirectory(), "jump"), "logs");

        config.setLogDir(logDir);
        config.setDataDir(Environment.getExternalStorageDirectory());
        config.setConfigDir(Environment.getExternalStorageDirectory());

        config.setGuidanceHost(resources.getString(R.string.config_guidance_host));
        config.setGuidancePort(resources.getString(R.string.config_guidance_port));
        config.setTtsOnboardProvider("android");
        config.disableTts();

        // read ispeech license from file if available
        final File ispeechLicenseFile = new File(Environment.getExternalStorageDirectory(), "ispeech.license");
        // License files are optional; if one is missing or unreadable the engine starts without
        // it, and only the read failure is logged.
        if (ispeechLicenseFile.isFile()) {
            try {
                config.setIspeechLicense(com.priretia.util.Charsets.decodeString(com.priretia.util.FileBytes.readFile(ispeechLicenseFile), com.priretia.util.Charsets.ISO_8859_1));
            } catch (final IOException e) {
                Log.error(Log.ANDROID_UI, "ispeech license file exists, but cannot be read");
            }
        }

        final File rmeLicenseFile = new File(Environment.getExternalStorageDirectory(), "rme.license");
        if (rmeLicenseFile.isFile()) {
            try {
                config.setRmeLicense(com.priretia.util.Charsets.decodeString(com.priretia.util.FileBytes.readFile(rmeLicenseFile), com.priretia.util.Charsets.UTF_8).trim());
            } catch (final IOException e) {
                Log.error(Log.ANDROID_UI, "RME license file exists, but cannot be read");
            }
        }

        return config;
    }

    @Override
    public final void onLocationChanged2(Location location) {

        // The new update is built and sent under the listeners lock, matching
        // addVehicleUpdateListener, so a listener added at the same time gets this update exactly
        // once.
        synchronized (vehicleUpdateListeners) {
            vehicleUpdate = new VehicleUpdate(
                            location.getLatitude(),
                            location.getLongitude(),
                            location.getCourse(),
                            com.rennorex.units.speed.SpeedConverter.convert(location.getSpeed(), 0, 1),
                            location.getAccuracy()
                    );
            for (final VehicleUpdateListener vehicleUpdateListener : vehicleUpdateListeners) {
                vehicleUpdateListener.onVehicleUpdate(vehicleUpdate);
            }
        }
    }

    private LocationBroadcastReceiver locationReceiver = new LocationBroadcastReceiver(this);

}
