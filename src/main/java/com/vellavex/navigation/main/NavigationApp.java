/*
 * Runs the navigation client's lifecycle as a state machine over ApplicationState and reports each
 * outcome to one AppStateListener. startup fetches the services and two executors from the
 * container. start moves INITIAL to STARTING and hands run to the background executor; run checks
 * the stored build number, server URL and setup flag, then posts to uiThread a switch to
 * SETUP_REQUIRED or READY. startSetup runs the setup wizard in the background and posts its result
 * back to uiThread. startCarNavigation2 installs a GuidanceListener that turns route events into
 * ROUTE_AVAILABLE or READY, and stopNavigation2 tears routing down to READY. startup must come
 * before start, since start uses the executors it assigns.
 */
package com.vellavex.navigation.main;

import com.vellavex.config.Config;
import com.vellavex.guidance.GuidanceAPIError;
import com.vellavex.navigation.audio.AudioDownloadManager;
import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.guidance.GpsPositionProvider;
import com.vellavex.navigation.guidance.GuidanceComponent;
import com.vellavex.navigation.guidance.GuidanceListener;
import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.guidance2.GuidanceRequestManager;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.vellavex.navigation.route.ClientRouting;
import com.vellavex.navigation.setup.SetupListener;
import com.vellavex.navigation.setup.SetupWizard;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.Waypoint;

import java.util.concurrent.Executor;

public class NavigationApp implements Component, Runnable {

    static {
        Log.info(Log.LIFE_CYCLE, "Statically initializing main class Navigation");
    }

    /**
     * Set by run(): true when the stored build number differs from the current one, which includes
     * a missing entry read as -1.
     */
    public boolean newBuild = false;

    private String name = null;

    public SetupWizard setupWizard = null;

    /**
     * Static, so it is shared by every instance: only the first start() after class loading logs
     * "very first", and later calls log "static exists".
     */
    private static boolean firstStart = true;

    private PlatformConfig platformInfo;

    public NavigationApp() {
        super();
        Log.info(Log.LIFE_CYCLE, "created new MIDlet");
        // Read later in run() to build the configured server URL.
        platformInfo = Platform.getApi(PlatformConfig.class);
    }

    public final ApplicationState getState() {
        uiThread.shutdown();
        return state;
    }

    /**
     * Only assigns the field; callers notify the listener themselves after changing state.
     */
    private void setState(final ApplicationState newState) {
        uiThread.shutdown();
        state = newState;
    }

    /**
     * start() accepts only INITIAL, so an instance can be started once; destroyApp2 ends in
     * TERMINATED.
     */
    private ApplicationState state = ApplicationState.INITIAL;

    /**
     * Runs the asynchronous start-up (run) and the setup wizard.
     */
    Executor executor;

    /**
     * Receives the runnables that switch state and notify the listener once background work
     * completes.
     */
    ControlledExecutor uiThread;

    PersistentProperties settingsStore;
    GpsPositionProvider routeManager;
    public GuidanceModel routing;
    public ClientRouting routeOptions;

    /**
     * Assigned by start(); every listener callback in this class dereferences it, so start must
     * come before startSetup or startCarNavigation2.
     */
    AppStateListener listener;

    public AudioDownloadManager  navigator;
    
    /**
     * This is the only place the executors and services are assigned, so it must run before start,
     * startSetup or any navigation call.
     */
    @Override
    public final void startup(final IocContainer container) {
        Dispatcher dispatcher = Platform.getApi(Dispatcher.class);
        executor = Dispatcher.defaultExecutor();
        uiThread = dispatcher.createExecutor();
        // injected services
        settingsStore = container.get(PersistentProperties.class);
        routeManager = container.get(GpsPositionProvider.class);
        routing = container.get(GuidanceModel.class);
        routeOptions = container.get(ClientRouting.class);
        setupWizard = container.get(SetupWizard.class);
        guidance = container.get(GuidanceComponent.class);
        mapService = container.get(GuidanceRequestManager.class);
    }

    public GuidanceComponent guidance;
    
    public GuidanceRequestManager mapService;
    
    /**
     * Releases nothing; the executors and services stay in place.
     */
    @Override
    public final void shutdown() {
    }

    public final void start(final AppStateListener listener) {
        uiThread.shutdown();
        // firstStart is cleared before the state check, so even a rejected call counts as the
        // first start.
        String s = firstStart ? "very first" : "static exists";
        Log.info(Log.LIFE_CYCLE, "startApp() " + s);
        firstStart = false;
        if (state != ApplicationState.INITIAL) {
            throw new IllegalStateException("startApp() in state " + state);
        }
        this.listener = listener;
        // State becomes STARTING before the executor receives run, so run always sees STARTING
        // until it posts the next state.
        setState(ApplicationState.STARTING);
        try {
            executor.execute(this);
        } catch (RuntimeException e1) {
            Log.error(Log.LIFE_CYCLE, "error during startApp() ", e1);
            throw e1;
        }
    }

    public final void destroyApp2() {
        uiThread.shutdown();
        Log.info(Log.LIFE_CYCLE, ">destroyApp()");
        // INITIAL is ignored; the three early states log a warning and fall through; every other
        // state, including TERMINATED again, ends in TERMINATED.
        switch (state) {
        case INITIAL:
            Log.info(Log.LEGACY_APP, "startApp() has not been called, ignore destroy");
            break;
        case STARTING:
        case SETUP_REQUIRED:
        case SETTING_UP:
            Log.warn(Log.LEGACY_APP, "destroyApp() in " + state + " not implemented well");
            // FALL-THROUGH
        default:
            setState(ApplicationState.TERMINATED);
            Log.info(Log.LIFE_CYCLE, "<destroyApp()");
        }
    }

    public final void stopNavigation2() {
        uiThread.shutdown();
        Log.info(Log.LEGACY_APP, ">stopNavigation() " + state);
        // Only the three states with navigation possible are accepted; any other, such as
        // SETUP_REQUIRED or TERMINATED, throws.
        switch (state) {
        case READY:
        case GETTING_ROUTE:
        case ROUTE_AVAILABLE:
            // State drops to READY before routing is torn down in this order: map-matching
            // forwarding off, route terminated, pending guidance requests cancelled, route
            // stopped.
            setState(ApplicationState.READY);
            routing.setForwardToMapMatching2(false);
            routing.terminateRoute2();
            mapService.getRequestManager().cancelAll();
            routing.stopRoute2();
            Log.info(Log.LEGACY_APP, "<stopNavigation()");
            break;
        default:
            throw new IllegalStateException("stopNavigation() in state " + state);
        }
    }

    public final void startCarNavigation2(final LocationFix startPos, final Waypoint destination, final RouteRequestKey requestKey) {
        // No state check is made; GETTING_ROUTE is set whatever the current state is.
        setState(ApplicationState.GETTING_ROUTE);
        uiThread.shutdown();
        GuidanceListener cl = new GuidanceListener() {

            // Treated as arrival: stopNavigation2 already sets READY, and READY is set again
            // before the listener hears onDestinationReached2.
            @Override
            public final void onUpdate() {
                Log.info(Log.LEGACY_APP, "destination reached");
                stopNavigation2();
                uiThread.shutdown();
                setState(ApplicationState.READY);
                listener.onDestinationReached2();
            }

            @Override
            public final void onError(final GuidanceAPIError err) {
                stopNavigation2();
                uiThread.shutdown();
                setState(ApplicationState.READY);
                listener.onRouteFailed2(err);
            }

            @Override
            public final void onFinished() {
                uiThread.shutdown();
                setState(ApplicationState.ROUTE_AVAILABLE);
                listener.onRouteAvailable2();
            }

            @Override
            public final void onStateChanged(final boolean loading) {
                uiThread.shutdown();
                listener.onLoadingChanged(loading);
            }
        };

        // Destination and listener are registered first; startRoute2 runs only when routeOptions
        // reports an initial map, otherwise the method returns with state left at GETTING_ROUTE.
        routing.setDestination(destination, requestKey, cl);
        if (routeOptions.isInitialMap()) {
            Log.debug(Log.GPS_EVENT, "RoutingScreen.gpsEvent triggering route download");
            routing.startRoute2(startPos);
        }
        Log.info(Log.LEGACY_APP, "<startCarNavigation()");
    }

    public final void startSetup() {
        Log.info(Log.LEGACY_APP, "start setup wizard");
        uiThread.shutdown();
        // Only SETUP_REQUIRED is accepted; switching to SETTING_UP before scheduling makes a
        // second call throw while the wizard runs.
        if (state != ApplicationState.SETUP_REQUIRED) {
            throw new IllegalStateException("startSetupThread() not in SETUP_REQUIRED");
        }
        setState(ApplicationState.SETTING_UP);
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                setupWizard.start(new SetupListener() {

                    @Override
                    public final void onSetupSucceeded() {
                        Log.info(Log.LEGACY_APP, "setup wizard succeeded");
                        // Wizard results are posted to uiThread rather than applied on the thread
                        // that reports them, the same way run hands over its state changes.
                        uiThread.execute(new Runnable() {
                            @Override
                            public final void run() {
                                // Marks setup as done, so the next run() reads true for
                                // setup.wizard.used and skips the wizard; a new build or a changed
                                // server URL resets it to false.
                                settingsStore.setString("setup.wizard.used", "true");
                                setState(ApplicationState.READY);
                                listener.onReady();
                            }
                        });
                    }

                    @Override
                    public final void onSetupFailed(final GuidanceAPIError e) {
                        Log.info(Log.LEGACY_APP, "setup wizard failed");
                        uiThread.execute(new Runnable() {
                            @Override
                            public final void run() {
                                // Back to SETUP_REQUIRED so startSetup can be called again for
                                // another attempt.
                                setState(ApplicationState.SETUP_REQUIRED);
                                listener.onSetupFailed2(e);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void run() {
        Log.info(Log.LIFE_CYCLE, "startApp() - asynchronous part");
        Log.info(Log.LEGACY_APP, "INIT: load persistent properties");
        settingsStore.getString("", null);
        
        Log.debug(Log.LEGACY_APP, "INIT: storage upgrade?");
        {
            final String version = BuildConstants.buildNumber;

            // The build number is the text after the first '-', e.g. "1.4-812" gives 812; with no
            // '-', indexOf returns -1, the offset becomes 0 and the whole string is parsed. A
            // non-numeric remainder throws NumberFormatException out of run.
            int indexOf = version.indexOf('-') + 1;
            String substring = version.substring(indexOf);
            int buildNumber = Integer.parseInt(substring);

            // A missing entry defaults to "-1", so a first run counts as a new build unless the
            // parsed number is also -1.
            final String s = settingsStore.getString("build.number", "-1");
            int storedNumber = Integer.parseInt(s);

            NavigationApp.this.newBuild = storedNumber != buildNumber;
            if (storedNumber != buildNumber) {
                Log.info(Log.LEGACY_APP, "new client! storedBuildNumber=" + s + ";storedNumber=" + storedNumber + ";buildNumber="
                + buildNumber);
                // A new build records its number and clears the wizard flag, forcing setup again,
                // then persists both.
                settingsStore.setString("build.number", String.valueOf(buildNumber));
                settingsStore.setString("setup.wizard.used", "false");
                settingsStore.store();
            }
            Log.info(Log.LEGACY_APP, "old build number: " + storedNumber);
            Log.info(Log.LEGACY_APP, "new build number: " + buildNumber);
        }

        // The configured URL is host, ':', port and path, e.g. host h, port 8080 and path /g give
        // "h:8080/g"; because it always contains ':', a missing stored URL (default "") never
        // matches it.
        String constructedURL = platformInfo.getString(Config.GUIDANCE_HOST) + ':'
            + platformInfo.getInteger(Config.GUIDANCE_PORT) + platformInfo.getString(Config.GUIDANCE_URL);
        String settingsURL = settingsStore.getString("server.url", "");
        Log.info(Log.INIT, "serverURL (stored) = '" + settingsURL + '\'');
        Log.info(Log.INIT, "serverURL (configured) = '" + constructedURL + '\'');
        Log.info(Log.INIT, "user = '" + settingsStore.getString("login.username", "<<undefined>>") + '\'');
        // the password itself is never written to the log
        String password = settingsStore.getString("login.pass", null);
        Log.info(Log.INIT, "passwd = '" + (password == null ? "<<undefined>>" : "***") + '\'');
        // A different server invalidates the stored account: username and password are blanked,
        // the new URL is saved, and setup is required again.
        if (!settingsURL.equals(constructedURL)) {
            Log.info(Log.INIT, "server URL changed, deleting account data");
            settingsStore.setString("login.username", "");
            settingsStore.setString("login.pass", "");
            settingsStore.setString("server.url", constructedURL);
            settingsStore.store();
            settingsStore.setString("setup.wizard.used", "false");
        }
        // Persists the wizard flag set after the store() above, along with anything else changed
        // so far.
        settingsStore.store();
        
        Log.info(Log.LEGACY_APP, "build number: " + BuildConstants.buildNumber);
        // A missing flag reads as false, so setup is required unless a wizard run stored true.
        // Either way, the state change and callback are posted to uiThread, and state stays
        // STARTING until that task runs.
        if (!settingsStore.getBoolean("setup.wizard.used", false)) {
            Log.debug(Log.LEGACY_APP, "need setup wizard");
            uiThread.execute(new Runnable() {
                @Override
                public final void run() {
                    setState(ApplicationState.SETUP_REQUIRED);
                    listener.onSetupRequired();
                }
            });
        } else {
            Log.debug(Log.LEGACY_APP, "no need for setup wizard");
            uiThread.execute(new Runnable() {
                @Override
                public final void run() {
                    setState(ApplicationState.READY);
                    listener.onReady();
                }
            });
        }
    }

    public final void setName(final String name) {
        this.name = name;
    }
}
