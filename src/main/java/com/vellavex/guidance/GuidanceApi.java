/*
 * Drives a navigation app through two linked state machines: a lifecycle state that moves from
 * CREATED through IOC_READY, STARTED and the setup states to READY, and a request state covering
 * IDLE, TRACKING, PENDING, WAIT_FOR_GPS, REQUESTED and ACTIVE. configure() validates and merges
 * settings, then starts the dependency container. startGuidance() and startTracking() install a
 * position source and push the app through startup. The route request itself is deferred through
 * scheduleUpdate() on an executor until the app is READY and an origin or a current fix exists.
 * Callbacks from the model and the app listener advance both states and forward events to the
 * SearchTask, and shutdown() unwinds the lifecycle in reverse.
 */
package com.vellavex.guidance;

import com.vellavex.config.Config;
import com.vellavex.config.ConfigurationException;
import com.vellavex.maplib.HybridMode;
import com.vellavex.memory.HostValidator;
import com.vellavex.navigation.audio.AudioListener;
import com.vellavex.navigation.audio.AudioManager2;
import com.vellavex.navigation.audio.AudioPlayer;
import com.vellavex.navigation.audio.AudioPlayer2;
import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.build.BuildInfo;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.guidance.DevicePositionSource;
import com.vellavex.navigation.guidance.ExternalPositionSource;
import com.vellavex.navigation.guidance.GpsPositionProvider;
import com.vellavex.navigation.guidance.GpsSimulator;
import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.guidance.PositionSource;
import com.vellavex.navigation.guidance.RouteListener;
import com.vellavex.navigation.guidance.TrackPositionSource;
import com.vellavex.navigation.i18n.StaticI18N;
import com.vellavex.navigation.lifecycle.ContainerProvider;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.main.AppStateListener;
import com.vellavex.navigation.main.ApplicationState;
import com.vellavex.navigation.main.NavigationApp;
import com.vellavex.navigation.main.RouteRequestKey;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.PlatformApi;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.callback.StatusCallback;
import com.vellavex.navigation.platform.sensor.GpsDevice;
import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.vellavex.navigation.route.ClientRouting;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.LocationFix;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply only the PlatformApi and the ContainerProvider. A static field allows a single
 * started instance per class loader, and startIOC throws if another is registered.
 */
public abstract class GuidanceApi {

    /**
     * Set in startIOC and cleared in stopIOC. configure compares it with this to decide whether a
     * restart is needed.
     */
    private static GuidanceApi instance;

    // NavigationApp
    protected IocContainer ioc;
    /**
     * Fetched from the container in startIOC, so it is null until the first configure reaches
     * IOC_READY.
     */
    protected NavigationApp app;
    protected PersistentProperties settings;

    /**
     * Gets its RouteListener in startApp; its updates are the only path by which gpsFix and the
     * task's onGuidanceChanged are fed.
     */
    protected GuidanceModel model;

    // position
    protected GpsPositionProvider gpsProvider;

    // routing
    protected ClientRouting clientRouting;

    // audio
    protected AudioManager2 audioManager;
    /**
     * Switched to async when the route is onboard, and its silent flag is reset on every
     * startGuidance from the merged config.
     */
    protected AudioPlayer audioPlayer;
    /**
     * Its listener only logs audio start and end.
     */
    protected AudioPlayer2 audioPlayer2;

    // platform/utils
    protected ControlledExecutor executor;
    /**
     * Read by startGuidance for the simulation-speed and onboard-only overrides.
     */
    protected PlatformConfig platformConfig;

    // state
    protected ChameleonState chameleonState = ChameleonState.CREATED;
    /**
     * Merged map from the last configure that took the change path. A new map is compared with it
     * by content to decide whether to restart.
     */
    protected Map<String,String> config;
    /**
     * Compared by identity in configure, so passing an equal but different task object still
     * counts as a change.
     */
    protected SearchTask task;

    /**
     * Read by the 30-second timeout check, which never flags in SIMULATION mode.
     */
    protected PositionMode positionMode;
    protected int simulationSpeed;
    protected String sensorLogName;

    /**
     * Holds the source installed most recently by one of the start*Position methods or the
     * simulation branch.
     */
    protected PositionSource positionSource;
    /**
     * Serial returned by gpsProvider.setPositionDevice when a source is installed. Updates
     * carrying another serialSourceId are dropped as stale, and scheduleUpdate only trusts a fix
     * whose serial matches.
     */
    protected int sourceSerial;
    /**
     * Mutated both by caller threads and by executor and listener callbacks; none of these
     * accesses are synchronized here.
     */
    RequestState requestState = RequestState.IDLE;
    StatusCallback statusCallback;
    /**
     * Private copy made by startGuidance; scheduleUpdate reads its origin, route and options when
     * the route is finally requested.
     */
    GuidanceRequest request;
    /**
     * Latest fix accepted from the current source. It is kept even while IDLE, so a later request
     * can start from it.
     */
    GpsFix gpsFix;
    /**
     * Set to wall-clock millis by markRequestStart and raised to a fix's timestamp when that is
     * larger. The timeout check compares it with System.currentTimeMillis().
     */
    long lastRequestTime;
    /**
     * Set at most once per baseline; cleared by markRequestStart and by each newer fix.
     */
    boolean routeTimeoutFired;

    /**
     * Only stores the provider; nothing is started until configure. The field itself is declared
     * further down.
     */
    protected GuidanceApi(ContainerProvider containerProvider) {
        traceEnter("<init>() ");
        this.containerProvider = containerProvider;
    }

    /**
     * Configure or reconfigure the GuidanceApi with the specified properties.
     * Any of the Config values may be specified in the override map, but the following have required values:
     * <ul>
     * <li> application.dir
     * <li> data.dir
     * <li> log.dir
     * <li> config.dir
     * <li> guidance.host
     * <li> guidance.port
     * </ul>
     *
     * @param appConfig the required configuration values
     * @param override Map containing any of the configuration values
     * @param task callback receiving the guidance events
     */
    public final void configure(SearchResultAdapter appConfig, Map<String,String> override, SearchTask task) {
        traceEnter("configure()");
        // Required fields are checked first and the map is filled afterwards, so any validation
        // failure throws ConfigurationException before config, task or the lifecycle change.
        final Map<String,String> map = new HashMap<String,String>();

        if (appConfig.getApplicationDir() == null) throw new ConfigurationException("\napplication.dir = null");
        if (appConfig.getDataDir() == null) throw new ConfigurationException("\ndat.dir = null");
        if (appConfig.getLogDir() == null) throw new ConfigurationException("\nlog.dir = null");
        if (appConfig.getConfigDir() == null) throw new ConfigurationException("\nconfig.dir = null");
        try {
            // The port only has to parse as an int: "8080" passes, while "80a" throws
            // NumberFormatException and is rethrown as a ConfigurationException quoting the value.
            Integer.parseInt(appConfig.getGuidancePort());
        } catch (NumberFormatException e) {
            throw new ConfigurationException("\nguidance.port = '" + appConfig.getGuidancePort() + "' is invalid.");
        }
        if (!HostValidator.matchesHost(appConfig.getGuidanceHost())) throw new ConfigurationException("\nguidance.host = '" + appConfig.getGuidanceHost() + "' is invalid.");

        map.put(Config.APPLICATION_DIR.key, appConfig.getApplicationDir().getPath());
        map.put(Config.DATA_DIR.key, appConfig.getDataDir().getPath());
        map.put(Config.LOG_DIR.key, appConfig.getLogDir().getPath());
        map.put(Config.CONFIG_DIR.key, appConfig.getConfigDir().getPath());
        // The resource dir is optional; when absent, no key is put unless the override map
        // supplies one.
        if (appConfig.getResourceDir() != null)
            map.put(Config.RESOURCE_DIR.key, appConfig.getResourceDir().getPath());
        map.put(Config.GUIDANCE_HOST.key, appConfig.getGuidanceHost());
        map.put(Config.GUIDANCE_PORT.key, appConfig.getGuidancePort());
        map.put(Config.TTS_ONBOARD_PROVIDER.key, appConfig.getTtsOnboardProvider());
        // Stored as the string "true" or "false". startGuidance later reads a "tts.disable" entry
        // from this map to set the player's silent flag.
        map.put(Config.TTS_DISABLE.key, appConfig.isTtsDisabled() ? "true" : "false");
        map.put(Config.LICENSE_ISPEECH.key, appConfig.getIspeechLicense());
        map.put(Config.LICENSE_RME.key, appConfig.getRmeLicense());
        // Applied last, so any override entry replaces the value built above for the same key.
        map.putAll(override);

        Log.GUIDANCE_API.info("config.dir = " + appConfig.getConfigDir());
        Log.GUIDANCE_API.info("override = " + override);
        Log.GUIDANCE_API.info("merged = " + map);

        // A changed map or task, or another registered instance, takes this path; equal config
        // with the same task on this instance skips straight to the state switch.
        if (!map.equals(config) || task != this.task || instance != null && instance != this) {

            // restart if this or another instance is already running
            if (chameleonState != ChameleonState.CREATED
                    || instance != null && chameleonState == ChameleonState.CREATED
                    || instance != null && instance.chameleonState == ChameleonState.READY) {
                // shutdown() acts on this instance only. From any state it completes without
                // throwing, it leaves this instance in CREATED, so startIOC below runs with the
                // new settings.
                Log.warn(Log.GUIDANCE_API, "The configuration has changed, shutting down and restarting");
                shutdown();
            }
            // Stored only after any shutdown, so the restart sees the new map and task.
            this.config = map;
            this.task = task;
        }

        // Only CREATED starts the container. In any other state the call ends here, so repeating
        // an identical configure on a READY instance does nothing.
        switch (chameleonState) {
            case CREATED:
                startIOC();
                break;
        }
    }

    /**
     * Shutdown the GuidanceApi and release all associated resources.
     */
    public final void shutdown() {
        traceEnter("shutdown()");

        // Runs first while the app still exists. It leaves requestState IDLE if it was IDLE, and
        // TRACKING otherwise.
        stopGuidance();

        switch (chameleonState) {
            // No app has been started in these states, so there is nothing to destroy.
            case CREATED:
            case IOC_READY:
                break;
            case STARTED:
            case SETUP_WIZARD:
                // These mid-startup states only log a warning and then fall through into the same
                // destroy path as READY.
                Log.warn(Log.GUIDANCE_API, "unsafe shutdown during init " + chameleonState);
            case SETUP_REQUIRED:
            case READY:
                // The app must have left INITIAL; otherwise IllegalStateException is thrown before
                // anything is torn down.
                if (app.getState() == ApplicationState.INITIAL)
                    throw new IllegalStateException();
                app.destroyApp2();
                // Drops back to IOC_READY so that stopIOC's requireState check passes below.
                setChameleonState(ChameleonState.IOC_READY);
                break;
            default: throw new IllegalStateException("state = " + chameleonState);
        }

        // Any state other than CREATED is IOC_READY by now, so the container and platform are
        // stopped and the static instance is cleared.
        if (chameleonState != ChameleonState.CREATED)
            stopIOC();
    }

    /**
     * Start guidance for the specified guidanceRequest.
     * The results of the guidanceRequest will be delivered asynchronously
     * on the configured callback.
     * <p>If an active guidanceRequest is already in progress, the existing guidanceRequest
     * will be canceled in anticipation of the new guidanceRequest
     * @param guidanceRequest the guidance request
     */
    public final void startGuidance(final GuidanceRequest guidanceRequest) {
        // traceEnter runs checkInvariant. The request must be non-null and have a route, since its
        // title is read for the log.
        traceEnter("startGuidance(" + guidanceRequest.getMode() + " " + guidanceRequest.getRoute().title + ")");
        // Resets the timeout baseline to now and rearms the one-shot flag for the new request.
        markRequestStart();

        // position
        switch (chameleonState) {
            // CREATED means configure has not run yet.
            case CREATED: throw new IllegalStateException("configure() not yet called in startRoute()");
            // Starts the app, which reports back later through the AppStateListener.
            case IOC_READY: startApp(); break;
            case STARTED: break;
            // Opens the setup wizard and moves to SETUP_WIZARD.
            case SETUP_REQUIRED: startSetup(); break;
            case SETUP_WIZARD: break;
            // Any guidance still running is stopped before the new request replaces it.
            case READY:
            default:
                stopGuidance();
                break;
        }

        final int speed;
        final GpsFix origin;
        // Each listed mode installs a position source and records its new serial; any other mode
        // keeps the current source.
        switch (guidanceRequest.getMode()) {
            case GPS:
                // Keeps an existing device source running instead of reinstalling it.
                startGpsPosition(guidanceRequest.getOrigin());
                break;
            case SIMULATION:
                speed = guidanceRequest.getSimulationSpeed();
                origin = guidanceRequest.getOrigin();

                positionMode = PositionMode.SIMULATION;
                simulationSpeed = speed;
                // A configured SIMULATION_SPEED replaces the requested speed for the simulator
                // only. For example, a request of 2 with a config of 5 gives the simulator 5,
                // while simulationSpeed still holds 2.
                final Integer overrideSpeed = platformConfig.getInteger(Config.SIMULATION_SPEED);
                final int sim;
                if (overrideSpeed != null) {
                    sim = overrideSpeed;
                    Log.info(Log.GUIDANCE_API, "overriding simulation speed from config: " + overrideSpeed);
                } else {
                    sim = speed;
                }
                // A null origin hands a null start to the provider.
                final LocationFix start = origin != null ? toLocationFix(origin) : null;
                positionSource = new GpsSimulator(clientRouting, sim);
                sourceSerial = gpsProvider.setPositionDevice(positionSource, start);
                break;
            case SENSORLOG:
                startSensorLog(guidanceRequest.getSensorLogName(), guidanceRequest.getOrigin());
                break;
            case EXTERNAL_GPS:
            case EXTERNAL_PLAYBACK:
                startExternalPosition(guidanceRequest.getMode(), guidanceRequest.getDevice(), guidanceRequest.getOrigin());
                break;
            default:
        }

        // keep a copy of the request
        this.request = new GuidanceRequest(guidanceRequest);
        final GuidanceRequest copy = request;

        // check unsupported locale request
        if (!StaticI18N.LOCALE_LIST.contains(copy.getLocale())) {
            Log.warn(Log.GUIDANCE_API, "unsupported guidance locale '" + copy.getLocale() + "', defaulting to '" + StaticI18N.LOCALE_LIST.get(0) + "'.");
            copy.setLocale(StaticI18N.LOCALE_LIST.get(0));
        }

        // These config flags force onboard routing or TTS whatever the request asked for.
        if (platformConfig.getBoolean(Config.GUIDANCE_ONBOARD_ONLY)) {
            Log.info(Log.GUIDANCE_API, "overriding from config: use onboard route");
            copy.setRouteHybridMode(HybridMode.ONBOARD);
        }
        if (platformConfig.getBoolean(Config.TTS_ONBOARD_ONLY)) {
            Log.info(Log.GUIDANCE_API, "overriding from config: use onboard tts");
            copy.setTtsHybridMode(HybridMode.ONBOARD);
        }

        // start guidanceRequest
        setRequestState(RequestState.PENDING);

        // Async playback is chosen only when the route is computed onboard.
        audioPlayer.setAsync(request.getRouteHybridMode() == HybridMode.ONBOARD);

        // Only the exact value "true" silences the player. Any other value, or a missing key,
        // turns sound back on.
        final String disableTTS = config.get("tts.disable");
        if (disableTTS != null)
            audioPlayer.setSilent(disableTTS.equals("true"));
        else
            // reset to default
            audioPlayer.setSilent(false);

        // No route is requested here. The executor task starts it once the app is READY and a
        // position is known, and if the app is still starting, onReady schedules it again.
        scheduleUpdate();
    }

    public final void refresh() {
        // Does nothing before startIOC has fetched the app, or while the app has no routeOptions.
        if (app != null && app.routeOptions != null)
            app.routeOptions.refreshGuidance2();
    }

    public final void search(String text) {
        // Same guard as refresh; the text is forwarded as a reroute request.
        if (app != null && app.routeOptions != null)
            app.routeOptions.requestReroute(text);
    }

    /**
     * Stop the currently active guidanceRequest, if any. If no guidanceRequest is active, this
     * function has no effect.
     */
    public final void stopGuidance() {
        traceEnter("stopGuidance()");
        // REQUESTED and ACTIVE also stop navigation in the app, then fall through. Every non-IDLE
        // state ends as TRACKING, so the position source stays installed and fixes keep arriving.
        switch (requestState) {
            case IDLE:
                break;
            case REQUESTED:
            case ACTIVE:
                app.stopNavigation2();
            case PENDING:
            case WAIT_FOR_GPS:
            default:
                setRequestState(RequestState.TRACKING);
                break;
        }
    }

    /**
     * Start tracking the position with the mode of the specified request.
     * <p>If an active guidanceRequest is already in progress, the existing guidanceRequest will be
     * canceled in anticipation of the new request
     * @param guidanceRequest the tracking request
     */
    public final void startTracking(final TrackingRequest guidanceRequest) {
        traceEnter("startTracking(" + guidanceRequest.getMode() + ")");
        // Same timeout reset and lifecycle handling as startGuidance, so the app may be started or
        // its setup launched even for tracking alone.
        markRequestStart();

        // position
        switch (chameleonState) {
            case CREATED: throw new IllegalStateException("configure() not yet called in startRoute()");
            case IOC_READY: startApp(); break;
            case STARTED: break;
            case SETUP_REQUIRED: startSetup(); break;
            case SETUP_WIZARD: break;
            case READY:
            default:
                stopGuidance();
                break;
        }

        switch (guidanceRequest.getMode()) {
            case GPS:
                startGpsPosition(guidanceRequest.getOrigin());
                break;
            case SIMULATION:
                // Rejected only after the lifecycle switch above has already run.
                throw new IllegalArgumentException("startTracking does not support simulation");
            case SENSORLOG:
                startSensorLog(guidanceRequest.getSensorLogName(), guidanceRequest.getOrigin());
                break;
            case EXTERNAL_GPS:
            case EXTERNAL_PLAYBACK:
                startExternalPosition(guidanceRequest.getMode(), guidanceRequest.getDevice(), guidanceRequest.getOrigin());
                break;
            default:
        }

        // start guidanceRequest
        setRequestState(RequestState.TRACKING);
    }

    /**
     * Stop the currently active guidanceRequest, if any. If no guidanceRequest is active, this
     * function has no effect.
     */
    public final void stopTracking() {
        traceEnter("stopTracking()");
        // Unlike stopGuidance, this ends in IDLE. The installed position source is not removed, so
        // fixes are still stored in gpsFix, but no guidance events reach the task.
        switch (requestState) {
            case IDLE:
                break;
            case REQUESTED:
            case ACTIVE:
                app.stopNavigation2();
            case PENDING:
            case TRACKING:
            case WAIT_FOR_GPS:
            default:
                setRequestState(RequestState.IDLE);
                break;
        }
    }

    public final void setExternalVoice(final File file) {
        // The audio manager comes from the container, so the lifecycle must be at least IOC_READY.
        if (chameleonState == ChameleonState.CREATED)
            throw new IllegalStateException("setExternalVoice() in state " + chameleonState);
        audioManager.saveAudio(file, AudioFormat.MP3);
    }

    public final void setAudioEnabled(final boolean enabled) {
        traceEnter("setAudioEnabled(" + enabled + ")");
        if (chameleonState == ChameleonState.CREATED)
            throw new IllegalStateException("setExternalVoice() in state " + chameleonState);
        // Toggles only when the current state differs, so calling twice with the same value does
        // not flip it back.
        if (audioManager.isEnabled() != enabled)
            audioManager.toggleMute();
    }

    public final boolean isAudioEnabled() {
        if (chameleonState == ChameleonState.CREATED)
            throw new IllegalStateException("setExternalVoice() in state " + chameleonState);
        return audioManager.isEnabled();
    }

    /** True while no guidance request runs (none, or position tracking only). */
    public final boolean isIdle() {
        return requestState == RequestState.IDLE || requestState == RequestState.TRACKING;
    }

    private void startIOC() {
        // Must be called from CREATED; configure guarantees this through its switch.
        requireState("startIOC()", ChameleonState.CREATED);

        // Single-instance rule: a second API cannot start while another instance is registered.
        if (instance != null)
            throw new IllegalStateException("There is another instance of API in state " + instance.chameleonState);
        instance = this;
        // Runs before the container starts and before the Platform.getApi lookups below.
        Platform.initialize(createPlatformApi());

        // setup dependency injection container
        ioc = containerProvider.getContainer();
        // Started before any ioc.get lookup below.
        ioc.start();
        app = ioc.get(NavigationApp.class);
        model = ioc.get(GuidanceModel.class);

        // audio
        audioManager = ioc.get(AudioManager2.class);
        audioPlayer = ioc.get(AudioPlayer.class);
        audioPlayer2 = ioc.get(AudioPlayer2.class);
        audioPlayer2.setListener(new AudioListener() {
            @Override public final void onStart() {
                Log.GUIDANCE_API.debug("audio start");
            }

            @Override public final void onEnd() {
                Log.GUIDANCE_API.debug("audio end");
            }
        });

        settings = ioc.get(PersistentProperties.class);

        gpsProvider = ioc.get(GpsPositionProvider.class);

        // routing
        clientRouting = ioc.get(ClientRouting.class);

        // platform stuff
        platformConfig = Platform.getApi(PlatformConfig.class);
        // One executor per start; scheduleUpdate and the timeout check both post their work to it.
        executor = Platform.getApi(Dispatcher.class).createExecutor();

        statusCallback = Platform.getApi(StatusCallback.class);

        // log locale info
        Log.info(Log.LOCALE, "Constants.LANGUAGE = " + BuildConstants.language);
        Log.info(Log.LOCALE, "Constants.COUNTRY = " + BuildConstants.country);
        Log.info(Log.LOCALE, "Constants.LOCALE = " + BuildConstants.locale);
        Log.info(Log.LOCALE, "Constants.AUDIO_FORMAT = " + BuildConstants.audioFormat);
        Log.info(Log.LOCALE, "StaticI18N.LANGUAGE_LIST = " + StaticI18N.LOCALE_LIST);
        Log.info(Log.LOCALE, "available for offboard guidance: " + StaticI18N.LOCALE_LIST);
        Log.info(Log.LOCALE, "available for offboard audio: " + BuildConstants.locale);
        Log.info(Log.LOCALE, "available for onboard guidance: en-US");
        Log.info(Log.LOCALE, "available for onboard audio: en-US");

        // IOC_READY is reached only after every lookup has succeeded; the next startGuidance or
        // startTracking then calls startApp.
        setChameleonState(ChameleonState.IOC_READY);

        Log.info(Log.GUIDANCE_API, "Guidance API " + BuildInfo.INSTANCE);
    }

    private void stopIOC() {
        // Called only from shutdown, after the app has been destroyed.
        requireState("stopIOC()", ChameleonState.IOC_READY);

        ioc.shutdown();
        Platform.shutdown();
        // Cleared so that this or another instance can pass the single-instance check in startIOC.
        instance = null;
        setChameleonState(ChameleonState.CREATED);
    }

    private void startApp() {
        requireState("startOldApp()", ChameleonState.IOC_READY);
        // STARTED is set before app.start, so a state set by a listener callback fired during
        // app.start replaces it.
        setChameleonState(ChameleonState.STARTED);

        model.setListener(new RouteListener() {
            @Override public final void onRouteChanged() {
                traceExit("onGPSDenied()");
            }

            @Override
            public final void onGuidanceUpdate(GuidanceStatus guidance) {
                final GpsFix gps = guidance.getPosition();

                if (Log.fineEnabled(Log.GUIDANCE_API)) {
                    Log.fine(Log.GUIDANCE_API, "     origin = "+ (request != null ? request.getOrigin() : "null"));
                    Log.fine(Log.GUIDANCE_API, "     gps = " + gps);
                    Log.fine(Log.GUIDANCE_API, "     gps.isPulse/serialSourceId/currentSourceId = " + gps.pulse + "/" + gps.serialSourceId + "/" + sourceSerial);
                }

                // A 0/0 position is logged as an error but is still processed like any other.
                if (gps.latitudeE6 == 0 && gps.longitudeE6 == 0)
                    Log.error(Log.GUIDANCE_API, "who is sending 0 0");

                // Drops updates from a replaced source. For example, after a switch from GPS
                // (serial 2) to the simulator (serial 3), a late update with serialSourceId 2 goes
                // to the else branch.
                if (gps.serialSourceId == sourceSerial) {
                    // Stored before the IDLE check, so even idle tracking keeps the latest fix for
                    // a later request.
                    gpsFix = guidance.getFix();

                    if (requestState == RequestState.IDLE) return;
                    traceExit("onGuidanceChanged()");
                    if (Log.GUIDANCE_API.debugEnabled()) Log.GUIDANCE_API.debug("position = " + gps);

                    // The status callback brackets the task call, and onComplete runs in the
                    // finally block even if the task throws.
                    statusCallback.onError("Guidance.API.onGuidanceChanged");
                    try {
                        task.onGuidanceChanged(guidance);
                    } finally {
                        statusCallback.onComplete();
                    }
                    // Each accepted update reruns scheduleUpdate, so a request in WAIT_FOR_GPS
                    // proceeds as soon as a valid fix arrives.
                    scheduleUpdate();

                    // newer fix: remember its time and rearm the timeout
                    if (gpsFix != null && gpsFix.timestamp > lastRequestTime) {
                        lastRequestTime = gpsFix.timestamp;
                        routeTimeoutFired = false;
                    }

                    // Runs on the executor. For example, with lastRequestTime 1000 and now 32000
                    // the gap is 31000, which exceeds 30000, so the flag is set once; a newer fix
                    // or a new request clears it again.
                    executor.execute(new Runnable() {
                        @Override public void run() {
                            // flag the timeout once when no newer fix arrived for 30 seconds
                            if (requestState != RequestState.IDLE)
                                if (System.currentTimeMillis() - lastRequestTime > 30000L)
                                    if (!routeTimeoutFired) {
                                        if (positionMode != PositionMode.SIMULATION) {
                                            routeTimeoutFired = true;
                                        }
                                }
                        }
                    });
                } else {
                    if (Log.GUIDANCE_API.debugEnabled()) Log.debug(Log.GUIDANCE_API, "onGuidanceChanged() dropping old event \n\tposition =" + gps);
                }
            }
        });

        app.start(new AppStateListener() {
            @Override
            public void onSetupRequired() {
                // SETUP_REQUIRED is set first because startSetup requires exactly that state
                // before it moves on to SETUP_WIZARD.
                setChameleonState(ChameleonState.SETUP_REQUIRED);
                startSetup();
            }

            @Override
            public void onReady() {
                // True when setup just finished in the wizard, which is the only case that logs
                // the setup-finished trace.
                boolean alreadyReady = chameleonState == ChameleonState.SETUP_WIZARD;
                setChameleonState(ChameleonState.READY);

                // Runs on every onReady, whether or not the wizard was shown.
                audioManager.completeSetup();
                if (alreadyReady)
                    traceExit("onSetupFinished()");

                // run queued up requests
                scheduleUpdate();
            }

            @Override
            public void onSetupFailed2(GuidanceAPIError ex) {
                // Returning to SETUP_REQUIRED lets the next startGuidance or startTracking
                // relaunch the wizard.
                setChameleonState(ChameleonState.SETUP_REQUIRED);
                traceExit("onSetupFailed(" + ex + ")");
                task.onSetupFailed(ex);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // Forwarded as onReroute for both true and false values.
                traceExit("onReroute(" + loading + ")");
                task.onReroute();
            }

            @Override
            public void onRouteFailed2(GuidanceAPIError ex) {
                // Only the lifecycle is set to READY; the request state is left as it was.
                setChameleonState(ChameleonState.READY);
                traceExit("onRouteFailed(" + ex + ")");
                task.onRouteFailed(ex);
            }

            @Override
            public void onRouteAvailable2() {
                // Moves REQUESTED to ACTIVE before the task is told.
                setRequestState(RequestState.ACTIVE);
                traceExit("onRouteAvailable()");
                task.onRouteAvailable();
            }

            @Override
            public void onDestinationReached2() {
                // The request falls back to TRACKING, so positioning continues after arrival.
                setChameleonState(ChameleonState.READY);
                setRequestState(RequestState.TRACKING);
                traceExit("onDestinationReached()");
                task.onDestinationReached();
            }
        });
    }

    final void startSetup() {
        // Reached from the setup-required callback and from startGuidance or startTracking in
        // SETUP_REQUIRED.
        requireState("startSetup()", ChameleonState.SETUP_REQUIRED);
        setChameleonState(ChameleonState.SETUP_WIZARD);
        app.startSetup();
        traceExit("onSetupStarted()");
    }

    final void scheduleUpdate() {
        // Only PENDING and WAIT_FOR_GPS act; every other request state makes the posted task a
        // no-op. Each call posts a new task, and the state is read when the task runs, not when it
        // is posted.
        executor.execute(new Runnable() {
            @Override public void run() {
                switch (requestState) {
                    case PENDING:
                    case WAIT_FOR_GPS:
                        // routing needs an explicit origin or a valid fix from the current source
                        final boolean validGPS = (request.getOrigin() != null || (gpsFix != null && gpsFix.isValid() && gpsFix.serialSourceId == sourceSerial));
                        if (Log.fineEnabled(Log.GUIDANCE_API)) {
                            Log.fine(Log.GUIDANCE_API, "chameleonState = " + chameleonState);
                            if (gpsFix != null) {
                                Log.fine(Log.GUIDANCE_API, "gpsSerial = " + gpsFix.serialSourceId);
                                Log.fine(Log.GUIDANCE_API, "sourceSerial = " + sourceSerial);
                            }
                            Log.fine(Log.GUIDANCE_API, "validGPS = " + validGPS + " (gpsValidForRouting = " + gpsFix + ", origin = " + request.getOrigin() + ")");
                        }
                        // Nothing happens until the lifecycle is READY; onReady schedules another
                        // pass once it is.
                        if (chameleonState == ChameleonState.READY) {
                            if (validGPS) {
                                // An explicit origin in the request takes precedence over the live
                                // fix.
                                final GpsFix position = request.getOrigin() != null ? request.getOrigin() : gpsFix;
                                if (Log.fineEnabled(Log.GUIDANCE_API))
                                    Log.fine(Log.GUIDANCE_API, "real route start:" + request.getMode() + ", " + request.getSensorLogName() + ", " + request.getOrigin() + ", " + request.getSimulationSpeed());

                                final LocationFix start = toLocationFix(position);
                                app.startCarNavigation2(
                                    start, request.getRoute(),
                                    new RouteRequestKey(
                                        request.getUnits(), request.getRouteMode(), request.getRouteOptions(),
                                        request.getHybridMode(), request.getRouteHybridMode(), request.getLocale(), request.destination
                                    )
                                );
                                // REQUESTED lasts until onRouteAvailable2 sets ACTIVE, or until
                                // onRouteFailed2 reports a failure.
                                setRequestState(RequestState.REQUESTED);
                                traceExit("onRouteRequested()");
                                task.onRouteRequested();
                            } else {
                                // The task is notified of waiting only once; later updates without
                                // a valid fix stay silent.
                                if (requestState != RequestState.WAIT_FOR_GPS) {
                                    setRequestState(RequestState.WAIT_FOR_GPS);
                                    traceExit("onWaitingForGPS()");
                                    task.onWaitingForGPS();
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    private void startGpsPosition(final GpsFix origin) {
        // The mode is set even when the source is kept. In that case sourceSerial is unchanged, so
        // fixes from the running device still match.
        positionMode = PositionMode.GPS;
        // avoid duplicate setting of the device, let it run uninterupted
        if (!(positionSource instanceof DevicePositionSource)) {
            positionSource = new DevicePositionSource();
            final LocationFix start = origin != null ? toLocationFix(origin) : null;
            sourceSerial = gpsProvider.setPositionDevice(positionSource, start);
        }
    }

    private void startExternalPosition(final PositionMode mode, GpsDevice device, final GpsFix origin) {
        positionMode = mode;
        // Always installs a new source, so the serial changes. The playback flag is set only for
        // EXTERNAL_PLAYBACK.
        positionSource = new ExternalPositionSource(device, mode == PositionMode.EXTERNAL_PLAYBACK);
        final LocationFix start = origin != null ? toLocationFix(origin) : null;
        sourceSerial = gpsProvider.setPositionDevice(positionSource, start);
    }

    private void startSensorLog(final String sensorLogName, final GpsFix origin) {
        positionMode = PositionMode.SENSORLOG;
        this.sensorLogName = sensorLogName;

        // This local lookup shadows the platformConfig field.
        final PlatformConfig platformConfig = Platform.getApi(PlatformConfig.class);

        // The app is named after the log before the track source that reads it is installed.
        app.setName(sensorLogName);

        positionSource = new TrackPositionSource(platformConfig, sensorLogName);
        final LocationFix start = origin != null ? toLocationFix(origin) : null;
        sourceSerial = gpsProvider.setPositionDevice(positionSource, start);
    }

    private static LocationFix toLocationFix(final GpsFix origin) {
        // Only these eight fields are copied; any other field of the new LocationFix keeps its
        // default value.
        final LocationFix start = new LocationFix();

        // transfer core data
        start.latitudeE6 = origin.latitudeE6;
        start.longitudeE6 = origin.longitudeE6;
        start.hasHeading = origin.hasHeading;
        start.heading = origin.heading;
        start.hasFix = origin.hasFix;

        start.altitude = origin.altitude;
        start.accuracy = origin.accuracy;
        start.speedCmPerS = origin.speedCmPerS;
        return start;
    }

    /**
     * Called once by each startIOC, before the container starts.
     */
    protected abstract PlatformApi createPlatformApi();

    /**
     * Set by the constructor; startIOC asks it for a container on every start.
     */
    protected ContainerProvider containerProvider;

    private void markRequestStart() {
        // Wall-clock time, the same base the timeout check compares against.
        lastRequestTime = System.currentTimeMillis();
        routeTimeoutFired = false;
    }

    /**
     * Only logs and assigns without checking the transition; callers that need a given state use
     * requireState first.
     */
    private void setChameleonState(ChameleonState newState) {
        final ChameleonState oldState = chameleonState;

        Log.debug(Log.GUIDANCE_API, oldState + " --> " + newState);
        chameleonState = newState;
    }

    private void setRequestState(RequestState newState) {
        final RequestState oldState = requestState;

        Log.debug(Log.GUIDANCE_API, "routeState: " + oldState + " --> " + newState);
        requestState = newState;
    }

    private void requireState(final String action, final ChameleonState expected) {
        // Throws with the action name and the current state, for example "startSetup() in state
        // READY".
        if (chameleonState != expected)
            throw new IllegalStateException(action + " in state " + chameleonState);
    }

    private void traceEnter(final String method) {
        if (Log.GUIDANCE_API.debugEnabled()) Log.debug(Log.GUIDANCE_API, chameleonState + ": >> " + method);
        // Every public entry point traced this way also checks the state invariant.
        checkInvariant();
    }

    final void traceExit(final String method) {
        if (Log.GUIDANCE_API.debugEnabled()) Log.debug(Log.GUIDANCE_API, chameleonState + ": << " + method);
        checkInvariant();
    }

    private void checkInvariant() {
        // REQUESTED, ACTIVE and WAIT_FOR_GPS require READY, and a mismatch is logged and then
        // thrown. IDLE, PENDING and TRACKING pass in any lifecycle state.
        switch (requestState) {
            case IDLE: break;
            case REQUESTED: case ACTIVE: case WAIT_FOR_GPS:
                if (chameleonState != ChameleonState.READY) {
                    Log.warn(Log.GUIDANCE_API, "invariant failed" + "\n   routeState = " + requestState + "\n   chameleonState = " + chameleonState);
                    throw new IllegalStateException();
                }
            case PENDING:
        }
    }
}
