/*
 * Keeps estimated travel times to the HOME and WORK favorites up to date while navigation is
 * running, and pushes them as text to registered display listeners. start() must be called first:
 * it loads the profile's refresh delay, creates the scheduling Handler and subscribes to location,
 * app state, favorite, guidance state and ETA callbacks. Every trigger goes through refreshEta.
 * That method throttles requests by the profile delay unless a flag forces a refresh, sends one
 * batched request from an AsyncTask, and reschedules itself. onGetEta turns the returned arrival
 * times into minute durations and fans them out on the main looper.
 */
package com.fenlerix.android.jump.alertoverlay;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CoyoteStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.broadcast.StateListener;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.Position;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.service.GuidanceStateListener;
import com.fenlerix.android.n3.service.N3State;
import com.fenlerix.android.ui.broadcast.FavoriteBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.FavoriteTypeListener;
import com.fenlerix.library.common.listener.eta.UpdateEtaDisplayListener;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.lordevia.time.Clock;
import com.rennorex.clock.TextFormat;
import com.rennorex.location.GeoUtils;
import com.rennorex.location.Location;

import eu.rennorex.android.location.LocationConverter;
import eu.rennorex.android.statemachine.State;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listen for location changes and request eta to HOME and WORK favorite position.
 */
public final class HomeWorkEtaManager implements StateListener, LocationListener2, GuidanceStateListener, FavoriteTypeListener, UpdateEtaDisplayListener,
        GuidanceGetEtaListener{

    /** Value for home EAT. Formatted to text before update display. */
    String homeEta;

    /** Value for work ETA. Formatted to text before update display. */
    String workEta;

    /**
     * List of listener to update ETA.
     */
    private CopyOnWriteArrayList<UpdateEtaDisplayListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @see UpdateEtaDisplayListener
     * @param listener to add.
     */
    public final void addListener(UpdateEtaDisplayListener listener) {
        // A listener is stored at most once and at once receives the current values, which may
        // still be null before any ETA exists.
        synchronized (this.listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            listener.onUpdateEtaDisplay(homeEta, workEta);
        }
    }

    /**
     * Remove ETA listener.
     * @param listener to remove.
     */
    public final void removeListener(UpdateEtaDisplayListener listener) {
        // Removing a listener that was never added does nothing.
        synchronized (this.listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public final void onUpdateEtaDisplay(String homeEta, String workEta) {
        // Passes the given values to every registered listener; this is also how the manager
        // publishes its own updates.
        synchronized (this.listeners) {
            for(UpdateEtaDisplayListener listener : this.listeners) {
                listener.onUpdateEtaDisplay(homeEta, workEta);
            }
        }
    }

    /** Listen to coyote state change. */
    private CustomBroadcastReceiver stateReceiver;

    /** Listen to location change. */
    private CustomBroadcastReceiver locationReceiver;

    /** Listen to favorite change event. */
    private CustomBroadcastReceiver favoriteReceiver;

    /** Indicate if manager is started. */
    boolean started = false;

    /** Last location. */
    Location lastLocation;

    /** Handle iteration to get eta for delayed millis. */
    private Handler handler;

    /**
     * Used to get eta asynchronously from main loop.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void,Void,Void> etaTask;
    /** Iterate on sending request to get HOME and WORK ETA. */
    private Runnable refreshRunnable;

    /** Current position of HOME favorite. */
    private L2SearchResult homeResult;

    /** Current position of WORK favorite. */
    private L2SearchResult workResult;

    /** Application profile, gives the ETA refresh delay. */
    private AppProfileModel profile;

    /** Last indicated time of refresh ETA. Used to slow down ETA requests. */
    private long lastRefreshTime;
    /** Indicate that navigation is running. */
    private boolean navigationRunning;
    /** Indicate that destination has been reached to issue new ETA. */
    private boolean destinationReached;
    /** Indicate that the location moved far enough to force a new ETA. */
    private boolean forceRefresh;
    /** Favorite type used for periodic refreshes. */
    L2SearchResult.FavoriteType currentType;

    /** Indicate that a favorite changed. */
    private boolean favoriteChanged;

    /**
     * Call to start manager.
     */
    public synchronized void start() {
        // Repeated calls are ignored while started, so receivers and listeners are registered only
        // once.
        if (!started) {
            started = true;
            destinationReached = false;
            lastRefreshTime = 0;

            // The profile must be loaded before any refresh, because refreshEta reads its delay on
            // every call.
            profile = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();

            // A Handler made with no argument binds to the calling thread's Looper, so start()
            // must be called on a thread that has one.
            handler = (new Handler());
            // Periodic refreshes reuse the most recent location, because no new fix arrives with
            // the timer.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshEta(lastLocation, false, currentType);
                }
            };

            this.locationReceiver = new LocationBroadcastReceiver(this);
            this.stateReceiver = new CoyoteStateBroadcastReceiver(this);
            this.favoriteReceiver = new FavoriteBroadcastReceiver(this);

            // Each receiver registered here is unregistered in stop(), keyed by the same instance.
            final CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
            manager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
            manager.registerReceiver(stateReceiver, CoyoteStateBroadcastReceiver.getIntentFilter());
            manager.registerReceiver(favoriteReceiver, FavoriteBroadcastReceiver.createIntentFilter());

            // Guidance state events drive destination-reached refreshes, and the engine delivers
            // results through onGetEta.
            CoyoteGuidance.getInstance().addStateListener(this);
            CoyoteApplication.getInstance().getEngine().registerGuidanceEtaListener(this);
        }
    }

    /**
     * Call to stop manager.
     */
    public synchronized void stop() {
        // Unregisters everything start() registered. Clearing started also ends any retry loop in
        // the ETA task and makes later refreshEta calls do nothing.
        if (started) {
            started = false;

            final CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
            manager.unregisterReceiver(locationReceiver);
            manager.unregisterReceiver(stateReceiver);
            manager.unregisterReceiver(favoriteReceiver);

            CoyoteGuidance.getInstance().removeStateListener(this);
            CoyoteApplication.getInstance().getEngine().unregisterGuidanceEtaListener(this);
        }
    }

    @Override
    public final void onLocationChanged2(Location location) {
        // The first fix triggers a refresh straight away, subject to the usual throttle.
        if (lastLocation == null) {
            refreshEta(location, false, currentType);
        } else if ((lastLocation != null && location != null ? GeoUtils.distanceBetween(lastLocation, location) >= 3000 : false)) {
            forceRefresh = true;
            refreshEta(location, false, currentType);
        }
        // Stored after the checks so the next fix is compared against this one.
        lastLocation = location;
    }

    @Override
    public final void onStateChanged(State state) {
        // Refreshes are allowed only while navigation is running; on entering that state the last
        // known location is used at once.
        if (state == N3State.STATE_RUNNING) {
            navigationRunning = true;
            if (lastLocation != null) {
                refreshEta(lastLocation, false, currentType);
            }
        } else {
            navigationRunning = false;
        }
    }

    @Override
    public final void onStateChanged(CoyoteGuidance.GuidanceState state) {
        switch(state) {
            // The flag lets refreshEta skip the delay once, and animate is true so the current
            // type's display can be reset to loading.
            case DESTINATION_REACHED:
                destinationReached = true;
                if (lastLocation != null) {
                    refreshEta(lastLocation, true, currentType);
                }
                break;
            default:
                destinationReached = false;
                break;
        }
    }

    /**
     * Request eta for HOME and WORK favorite.
     * @param location to use.
     * @param animate reset the display of the given type to loading.
     * @param type favorite type to reset.
     */
    private void refreshEta(final Location location, boolean animate, L2SearchResult.FavoriteType type) {
        // Wall-clock time in milliseconds, compared with lastRefreshTime to throttle requests.
        final long currentTime = System.currentTimeMillis();

        // take eta refresh delay or none if destination is reached (new request needed!)
        final int delay = profile.getMainMenuEtaRefreshDelayMs();

        // For example, with a delay of 60000 ms and a last refresh 30000 ms ago, nothing is sent
        // unless destinationReached, forceRefresh or favoriteChanged is set. A stopped manager or
        // idle navigation never sends.
        if (started && navigationRunning && ((currentTime - lastRefreshTime) > delay || destinationReached || forceRefresh || favoriteChanged)) {
            // All bypass flags are cleared, so each one forces at most one extra refresh.
            lastRefreshTime = currentTime;
            destinationReached = false;
            forceRefresh = false;
            favoriteChanged = false;

            // get home and work result.
            homeResult = DestinationManager.getInstance().findFavorite(L2SearchResult.FavoriteType.HOME);
            workResult = DestinationManager.getInstance().findFavorite(L2SearchResult.FavoriteType.WORK);

            // The array is sized to the favorites that exist: 2 with both, 1 with only one of
            // them.
            int requestCount = 0;
            if (homeResult != null) {
                requestCount++;
            }
            if (workResult != null) {
                requestCount++;
            }

            if (requestCount > 0) {
                final CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();
                final GuidanceGetEtaRequest[] requests = new GuidanceGetEtaRequest[requestCount];

                // build array of request.
                int index = 0;
                final LocationModel locationModel = LocationConverter.toLocationModel(location);
                if (homeResult != null) {
                    // HOME, if present, always takes slot 0, and WORK takes the next free slot.
                    // Each request id is the type name that onGetEta matches on.
                    requests[index++] = buildEtaRequest(L2SearchResult.FavoriteType.HOME.name(), homeResult, locationModel);

                    // Shows a placeholder until the first result arrives, without overwriting a
                    // value already known.
                    if (homeEta == null) {
                        homeEta = "--";
                    }
                }
                if (workResult != null) {
                    requests[index] = buildEtaRequest(L2SearchResult.FavoriteType.WORK.name(), workResult, locationModel);

                    if (workEta == null) {
                        workEta = "--";
                    }
                }

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads homeEta and workEta when it runs on the main thread,
                        // not when it is posted.
                        onUpdateEtaDisplay(homeEta, workEta);
                    }
                });

                // Only one request task runs at a time; cancel(true) interrupts the previous
                // task's sleep, which ends its retry loop.
                if (etaTask != null && !etaTask.isCancelled()) {
                    etaTask.cancel(true);
                }

                etaTask = new AsyncTask<Void,Void,Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return sendRequests();
                    }

                    private Void sendRequests() {
                        // retry every second until the request is accepted or the manager stops
                        int ret;
                        do {
                            // A non-zero result from requestEta is treated as not accepted, and
                            // the same requests are sent again after one second while the manager
                            // stays started.
                            ret = engine.requestEta(requests);
                            if (ret != 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    return null;
                                }
                            }
                        } while (started && ret != 0);
                        return null;
                    }
                };
                etaTask.execute();

                // re-schedule for next time
                int newDelay = delay + 100;

                // Change display to loading.
                if (animate) {
                    // Only the changed favorite is reset to "--", or to null if that favorite no
                    // longer exists.
                    if (type != null && type.equals(L2SearchResult.FavoriteType.HOME)) {
                        homeEta = (homeResult != null) ? "--" : null;
                    } else  if (type != null && type.equals(L2SearchResult.FavoriteType.WORK)) {
                        workEta = (workResult != null) ? "--" : null;
                    }
                }

                // Scheduled at delay + 100 ms so the throttle test passes when the runnable fires:
                // with a 60000 ms delay it runs after 60100 ms, and 60100 > 60000.
                handler.postDelayed(refreshRunnable, newDelay);
            } else {
                // With neither favorite defined, both values are cleared and null is published so
                // displays can hide the ETAs.
                homeEta = null;
                workEta = null;

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateEtaDisplay(homeEta, workEta);
                    }
                });
            }
        }
    }

    /**
     * Build eta request with given parameters.
     * @param id request id.
     * @param result l2 resut.
     * @param startPos start position of journey.
     * @return the eta request.
     */
    private static GuidanceGetEtaRequest buildEtaRequest(final String id, L2SearchResult result, LocationModel startPos) {
        // Builds a route request from the current location to the favorite's stored coordinates,
        // passing a fixed option array, and tags it with the given id.
        final Position target = result.getPosition();
        LocationModel dest = new LocationModel(target.getLat(), target.getLon());
        GuidanceRouteRequest routeRequest = new GuidanceRouteRequest(startPos, dest, new int[]{7});

        return new GuidanceGetEtaRequest(id, routeRequest);
    }

    @Override
    public void onGetEta(final List<GuidanceGetEtaResponse> response) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {

                for(GuidanceGetEtaResponse resp : response) {
                    // resp.eta is taken as an absolute time in seconds, so the current time in
                    // milliseconds is divided by 1000 before subtracting, and the result is then
                    // turned into whole minutes. For example, an eta 900 s ahead gives 15.
                    final long eta = (resp.eta - (new Date(Clock.now()).getTime() / 1000));
                    final int dureSec = (int)(eta / 60);

                    // Responses are routed by the id set in buildEtaRequest; any other id is
                    // ignored.
                    if (resp.id.equals(L2SearchResult.FavoriteType.HOME.name())) {
                        homeEta = TextFormat.formatDuration(dureSec);
                    } else if (resp.id.equals(L2SearchResult.FavoriteType.WORK.name())) {
                        workEta = TextFormat.formatDuration(dureSec);
                    }
                }

                onUpdateEtaDisplay(homeEta, workEta);
            }
        });
    }

    @Override
    public void onGetEtaError(GuidanceError error) {
    }

    @Override
    public void onFavoriteType(L2SearchResult.FavoriteType type) {
        // The flag is set for every favorite type, so even a change that does not refresh now will
        // bypass the throttle on the next refresh.
        favoriteChanged = true;
        if (lastLocation != null) {
            // Only HOME and WORK changes refresh at once, with that type reset to loading.
            if (type.equals(L2SearchResult.FavoriteType.HOME) || type.equals(L2SearchResult.FavoriteType.WORK)) {
                refreshEta(lastLocation, true, type);
            }
        }
    }
}
