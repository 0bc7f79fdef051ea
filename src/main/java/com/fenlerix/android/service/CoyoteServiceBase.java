/*
 * Runs the Android service's looper thread. When the looper is prepared, it builds the state
 * machine, receivers, broadcasters, GPS trackers and worker threads, and registers them with the
 * engine facade and the local broadcast manager. It then relays engine callbacks (location, GPS
 * level, network status, user info, drowsiness, tunnel mode) to the app as local broadcasts, most
 * of them sticky. The first onRunLoop call tears everything down through onSettingsChanged,
 * guarded by the destroyed flag. lastLocation, lastCourse and lastFix are shared by the location
 * and GPS status callbacks, and the handler schedules GpsDisplayRunnable after a GPS loss.
 */
package com.fenlerix.android.service;

import static com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD;

import android.app.Service;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.text.format.DateFormat;

import com.lordevia.android.AlertTracker;
import com.lordevia.android.OverspeedController;
import com.lordevia.android.OverSpeedController;
import com.lordevia.sound.CoyoteSoundManager;
import com.lordevia.service.SettingsBase;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.time.Clock;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.AlertBroadcastReceiver;
import com.fenlerix.android.app.broadcast.AlertEventListener;
import com.fenlerix.android.app.broadcast.CartoUpdatesListener;
import com.fenlerix.android.app.broadcast.CoyoteStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.InstallCartoUpdatesBroadcastReceiver;
import com.fenlerix.android.app.broadcast.ParametersUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.ParametersUpdateListener;
import com.fenlerix.android.app.broadcast.SaveSpeedLimitBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitResetListener;
import com.fenlerix.android.app.broadcast.StateListener;
import com.fenlerix.android.app.broadcast.TunnelSpeedBroadcastReceiver;
import com.fenlerix.android.app.broadcast.TunnelSpeedListener;
import com.fenlerix.android.app.intent.CoyoteServiceIntent;
import com.fenlerix.android.app.intent.GpsProblemIntent;
import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.app.intent.GpsStatusIntent;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.intent.NetworkStatusIntent;
import com.fenlerix.android.app.intent.ParametersUpdateIntent;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.service.level.GpsLevel;
import com.fenlerix.android.service.level.GpsLevelListener;
import com.fenlerix.android.service.level.GpsLevelTracker;
import com.fenlerix.android.ui.broadcast.DrowsinessBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.DrowsinessListener2;
import com.fenlerix.android.ui.intent.DisplayModeIntent;
import com.fenlerix.android.ui.intent.DrowsinessIntent;
import com.fenlerix.android.ui.intent.TunnelModeIntent;
import com.fenlerix.android.ui.intent.UserInfoIntent;
import com.fenlerix.library.common.listener.CoyoteServiceListener;
import com.fenlerix.library.common.listener.NetworkStatusListener;
import com.fenlerix.library.common.listener.drowsiness.DrowsinessListener;
import com.fenlerix.library.common.listener.location.LocationListener;
import com.fenlerix.library.common.listener.user.UserInfoListener;
import com.fenlerix.library.common.model.CoyoteServiceErrorModel;
import com.fenlerix.library.common.model.CoyoteServiceSuccessModel;
import com.fenlerix.library.common.model.NetworkStatusModel;
import com.fenlerix.library.common.model.display.CoyoteDisplayModel;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.fenlerix.library.common.model.user.UserInfoModel;
import com.rennorex.location.BasicLocation;
import com.rennorex.location.Location;

import eu.rennorex.android.statemachine.StateMachine;
import eu.rennorex.android.thread.WatchdogThread;

import java.util.Date;

/**
 * Thread du service Android.
 * Enregistre les listeners de l'engine et relaie leurs événements à l'application par broadcast local.
 */
public abstract class CoyoteServiceBase extends WatchdogThread implements
		GpsStatus.Listener,
		AlertEventListener,
		SpeedLimitResetListener,
		TunnelSpeedListener,
        StateListener,
		CartoUpdatesListener,
		ParametersUpdateListener,
		GpsLevelListener,
		DrowsinessListener2,
        CoyoteServiceListener,
        NetworkStatusListener,
        DrowsinessListener,
        LocationListener,
        UserInfoListener {
    /**
     * Main service.
     */
    protected Service service;

    /**
     * Stores the latest limit and tolerance delivered by speedLimitReceiver, which is built around
     * this holder in onLooperPrepared.
     */
    private final SpeedLimitHolder speedLimitState = new SpeedLimitHolder();

    private DrowsinessBroadcastReceiver drowsinessReceiver;

    private ParametersUpdateBroadcastReceiver parametersUpdateReceiver;

    /** indiquer si le Service a été détruit */
    private boolean destroyed = false;

    /** indiquer la survenue d'une perte de GPS. */
    private boolean gpsLost = false;

    /**
	 * Extended coyote application reference (application context).
	 */
	public ICoyoteNewApplication application;
	
	/**
	 * Main state machine.
	 */
	public StateMachine stateMachine;

	/**
	 * Worker thread.
	 */
	protected OverSpeedController workerThread;
	
	/**
	 * Auxiliary worker thread.
	 */
	protected OverspeedController auxThread;
	
	/**
	 * Coyote state broadcast receiver.
	 */
	protected CoyoteStateBroadcastReceiver stateReceiver;

    /**
     * Receiver for speed limit changes.
     */
    private SpeedLimitBroadcastReceiver speedLimitReceiver;

    /**
     * Accelerometer speed.
     */
    private AccelerometerSpeed accelerometerSpeed;

    /**
	 * Coyote tunnel speed receiver.
	 */
	private TunnelSpeedBroadcastReceiver tunnelSpeedReceiver;
	
	private SaveSpeedLimitBroadcastReceiver saveSpeedLimitReceiver;
	
	private InstallCartoUpdatesBroadcastReceiver installCartoUpdatesReceiver;
	
	private AlertBroadcastReceiver alertReceiver;
	
	/**
	 * GPS level tracker.
	 */
	private GpsLevelTracker gpsLevelTracker;
	
	private GpsStateMonitor gpsStateMonitor;
	
	private SpeedLimitBroadcaster speedLimitBroadcaster;
	
	/**
	 * Reused across status events, because LocationManager.getGpsStatus fills a non-null object
	 * instead of allocating one; it is null before the first event.
	 */
	private GpsStatus gpsStatus;

    private AlertDatabaseBroadcaster alertDatabaseBroadcaster;

    private SpeedLimitAuthorizationBroadcaster speedLimitAuthorizationBroadcaster;

    private MapEncryptionStorer mapEncryptionStorer;

    private AlertLiveBroadcaster alertLiveBroadcaster;

    private CartographyBroadcaster cartographyBroadcaster;

    /**
     * Null while no session runs; startSession creates and starts it once, and stopSession stops
     * it and resets it to null so it can be started again.
     */
    private AlertTracker dataSession;

    /**
     * Null until the engine reports a status; getNetworkStatus returns 3 in that case.
     */
    private NetworkStatusModel networkStatus;

    /**
     * Created in onLooperPrepared on this thread, so runnables posted to it run on the service
     * looper; null before setup.
     */
    private Handler handler;

    /**
     * Posted by onGPSLost with a profile delay and removed when a fix returns, so DISPLAY is
     * broadcast only if the loss lasts the whole delay.
     */
    private Runnable gpsDisplayRunnable;

    private DisplayModeBroadcaster locationHolder;

    /**
     * Holds at most one pending server message and its acknowledgement receiver; it is registered
     * at setup and unregistered at teardown.
     */
    private ServerMessageBoxController gpsLossTimer;

    /**
     * Last location received from the engine; it is replaced in onLocationChanged and rebuilt in
     * onGpsStatusChanged when the satellite count yields fix 0.
     */
    private LocationModel lastLocation;

    /**
     * Course of the last location, -1 until the first one arrives; it is copied into the location
     * rebuilt in onGpsStatusChanged.
     */
    private float lastCourse = -1F;

    /**
     * Fix value of the previous location, starting at 3; onLocationChanged compares it with the
     * new fix to detect a gain (6 or 9 to 2 or 3) or a loss (any change into 6 or 9).
     */
    private int lastFix = 3;

    /**
     * Only stores the service; all setup waits until the looper is prepared on the new thread.
     */
    public CoyoteServiceBase(Service service) {
        super("COYOTE-SERVICE", 10);
        this.service = service;
    }

    /**
	 * The service starts here.
	 */
	@Override
	protected final void onLooperPrepared() {
		// Lets WatchdogThread finish its own looper setup before anything is built on this thread.
		super.onLooperPrepared();

        // With a null service nothing is set up, so stateMachine stays null and onRunLoop skips
        // teardown.
        if (service != null) {
            // The application context must implement ICoyoteNewApplication, or this cast throws
            // ClassCastException.
            application = (ICoyoteNewApplication) service.getApplicationContext();

            // Register the service thread as an intent dispatch thread.
            CustomLocalBroadcastManager.getInstance().registerThread(SERVICE_THREAD, getLooper());

		// The state machine and subclass dependencies are created before stopWatchdog;
		// stateMachine must be non-null here because onSettingsChanged later calls unregister on
		// it.
		stateMachine = createStateMachine();
		initDependencies();
		stopWatchdog();


        // This block only constructs the helper objects; registering and starting them come
        // further down, once all of them exist.
        locationHolder = new DisplayModeBroadcaster();

        gpsLossTimer = new ServerMessageBoxController();

        stateReceiver = new CoyoteStateBroadcastReceiver(this);
		// Receivers built with SERVICE_THREAD are tied to the thread registered above with this
		// looper.
		tunnelSpeedReceiver = new TunnelSpeedBroadcastReceiver(SERVICE_THREAD, this);
		saveSpeedLimitReceiver = new SaveSpeedLimitBroadcastReceiver(this);
		installCartoUpdatesReceiver = new InstallCartoUpdatesBroadcastReceiver(this);
        drowsinessReceiver = new DrowsinessBroadcastReceiver(SERVICE_THREAD, this);
        parametersUpdateReceiver = new ParametersUpdateBroadcastReceiver(SERVICE_THREAD, this);
        // This receiver writes into speedLimitState rather than calling back into this service.
        speedLimitReceiver = new SpeedLimitBroadcastReceiver(speedLimitState);

        alertDatabaseBroadcaster = new AlertDatabaseBroadcaster(application);
        cartographyBroadcaster = new CartographyBroadcaster(application);
        alertLiveBroadcaster = new AlertLiveBroadcaster(application);
        mapEncryptionStorer = new MapEncryptionStorer(application.getPreferences());
        speedLimitAuthorizationBroadcaster = new SpeedLimitAuthorizationBroadcaster(application);

        speedLimitBroadcaster = new SpeedLimitBroadcaster();
		gpsLevelTracker = new GpsLevelTracker(this);
		gpsStateMonitor = new GpsStateMonitor();

		alertReceiver = new AlertBroadcastReceiver(SERVICE_THREAD, this);
        // getAppContext is non-null here because service was checked above.
        accelerometerSpeed = new AccelerometerSpeed(getAppContext());

        // Created now but sent as a sticky broadcast only after the receivers below are
        // registered.
        DisplayModeIntent displayModeIntent = new DisplayModeIntent(CoyoteDisplayModel.CoyoteDisplayMode.ZONE);

		// ServerMessageBoxController guards register with a flag, so a second call changes
		// nothing.
		gpsLossTimer.register();
		locationHolder.registerListener();
		speedLimitBroadcaster.register();

		gpsStateMonitor.startMonitoring();
		gpsLevelTracker.start();
		
		// Both start methods are synchronized and create their thread only while the field is
		// still null.
		startWorkerThread();
		startAuxThread();

		// Uses service.getApplicationContext, which is non-null for the whole setup.
		stateMachine.register(service.getApplicationContext());

		// A no-argument Handler binds to the current thread's looper, which is this service
		// thread.
		handler = new Handler();
		gpsDisplayRunnable = new GpsDisplayRunnable(this);

        // The engine may be null; every engine registration here and at teardown is then skipped.
        CoyoteServiceFacade coyoteServiceFacade = application.getEngine();
        if (coyoteServiceFacade != null) {
            coyoteServiceFacade.registerAlertDatabaseListener(alertDatabaseBroadcaster);
            coyoteServiceFacade.registerCartographyListener(cartographyBroadcaster);
            coyoteServiceFacade.registerAlertLiveListener(alertLiveBroadcaster);
            coyoteServiceFacade.registerMapEncryptionListener(mapEncryptionStorer);
            coyoteServiceFacade.registerSpeedLimitAuthorizationListener(speedLimitAuthorizationBroadcaster);
            coyoteServiceFacade.registerDrowsinessListener(this);
        }

        // Location service support.
        ICoyoteNewApplication coyoteNewApplication = (ICoyoteNewApplication)service.getApplication();
        // The GPS status listener is added only when the location feature is active; teardown
        // checks the same flag through CoyoteApplication before removing it.
        if (coyoteNewApplication != null && coyoteNewApplication.isLocationActive()) {
            LocationManager locationManager = (LocationManager) service.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.addGpsStatusListener(this);
        }
		// onFinish runs after the broadcaster listeners are registered with the engine but before
		// the local receivers below, so subclass code here cannot rely on those receivers yet.
		onFinish();
		
		CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
		localBroadcastManager.registerReceiver(stateReceiver, CoyoteStateBroadcastReceiver.getIntentFilter());
		localBroadcastManager.registerReceiver(tunnelSpeedReceiver, TunnelSpeedBroadcastReceiver.createIntentFilter());
		localBroadcastManager.registerReceiver(saveSpeedLimitReceiver, SaveSpeedLimitBroadcastReceiver.createIntentFilter());
        localBroadcastManager.registerReceiver(installCartoUpdatesReceiver, InstallCartoUpdatesBroadcastReceiver.createIntentFilter());
        // Only ANSWER drowsiness intents are routed to this service.
        localBroadcastManager.registerReceiver(drowsinessReceiver, DrowsinessBroadcastReceiver.createIntentFilter(DrowsinessIntent.DrowsinessIntentType.ANSWER));
        localBroadcastManager.registerReceiver(alertReceiver, AlertBroadcastReceiver.createIntentFilter());

        localBroadcastManager.registerReceiver(speedLimitReceiver, SpeedLimitBroadcastReceiver.createIntentFilter());
        // Sticky, so components that register later still receive the ZONE display mode.
        localBroadcastManager.sendBroadcastSticky(displayModeIntent);

        localBroadcastManager.registerReceiver(parametersUpdateReceiver, ParametersUpdateBroadcastReceiver.createIntentFilter(ParametersUpdateIntent.Type.UPDATE));

        // Announces creation before the location, network, user info and service listeners are
        // registered with the engine.
        CustomLocalBroadcastManager.getInstance().sendBroadcast(new CoyoteServiceIntent("create"));

        // Register for location, network, user info and service updates.
        if (coyoteServiceFacade != null) {
            // Registered last, once the handler, trackers and receivers exist, because
            // onLocationChanged uses gpsLevelTracker and handler.
            coyoteServiceFacade.registerLocationListener(this);
            coyoteServiceFacade.registerNetworkStatusListener(this);
            coyoteServiceFacade.registerUserInfoListener(this);
            coyoteServiceFacade.registerCoyoteServiceListener(this);
        }
        }
	}
	
	@Override
	public final void onRunLoop() {
		// super runs first; the teardown below then happens at most once.
		super.onRunLoop();

        // stateMachine is non-null only if onLooperPrepared got past the service check, so this
        // tells whether there is anything to tear down.
        boolean running = stateMachine != null;

		if (!destroyed) {
			// Set before teardown, so only the first pass runs it.
			destroyed = true;

			if (running) {
                onSettingsChanged();
            }
			
			// Cleared after teardown, which still reads service; afterwards getAppContext returns
			// null and onGpsStatusChanged ignores events.
			service = null;
		}
	}

	/**
	 * Unregister all listeners and stop threads before service is stopped.
	 */
	protected void onSettingsChanged() {
        // Location service support.
        ICoyoteNewApplication coyoteNewApplication = (ICoyoteNewApplication) CoyoteApplication.getInstance();
        // Mirrors the setup check; service must still be non-null here, which holds because
        // onRunLoop clears it only after this method returns.
        if (coyoteNewApplication.isLocationActive()) {
            LocationManager locationManager = (LocationManager)service.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeGpsStatusListener(this);
        }

        // The stop methods quit the threads but keep the fields, so a later start call on this
        // instance would not create new threads.
        stopAuxThread();
        stopWorkerThread();
        // Resets dataSession to null if a session was started.
        stopSession();
        stateMachine.unregister();
        gpsLossTimer.unregister();
        // Engine services are paused here, but this class's listeners are removed from the engine
        // only at the end of this method.
        CoyoteServiceFacade coyoteServiceFacade = application.getEngine();
        if (coyoteServiceFacade != null) {
            coyoteServiceFacade.pauseServices();
        }

        gpsStateMonitor.stopMonitoring();
        gpsLevelTracker.stop();
        accelerometerSpeed.stop();

        locationHolder.unregisterListener();
        speedLimitBroadcaster.unregister();

        // Each receiver registered in onLooperPrepared is unregistered here, including
        // speedLimitReceiver and parametersUpdateReceiver.
        CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
        localBroadcastManager.unregisterReceiver(stateReceiver);
        localBroadcastManager.unregisterReceiver(tunnelSpeedReceiver);
        localBroadcastManager.unregisterReceiver(saveSpeedLimitReceiver);
        localBroadcastManager.unregisterReceiver(installCartoUpdatesReceiver);
        localBroadcastManager.unregisterReceiver(drowsinessReceiver);
        localBroadcastManager.unregisterReceiver(alertReceiver);

        localBroadcastManager.unregisterReceiver(parametersUpdateReceiver);
        localBroadcastManager.unregisterReceiver(speedLimitReceiver);
        getLooper();
        // The service thread is unregistered only after every receiver bound to it has been
        // removed.
        localBroadcastManager.unregisterThread(SERVICE_THREAD);

        // Removes each engine listener added during setup, both the broadcasters and this service.
        if (coyoteServiceFacade != null) {
            coyoteServiceFacade.unregisterNetworkStatusListener(this);
            coyoteServiceFacade.unregisterUserInfoListener(this);
            coyoteServiceFacade.unregisterAlertDatabaseListener(alertDatabaseBroadcaster);
            coyoteServiceFacade.unregisterSpeedLimitAuthorizationListener(this.speedLimitAuthorizationBroadcaster);
            coyoteServiceFacade.unregisterCartographyListener(cartographyBroadcaster);
            coyoteServiceFacade.unregisterAlertLiveListener(this.alertLiveBroadcaster);
            coyoteServiceFacade.unregisterMapEncryptionListener(mapEncryptionStorer);
            coyoteServiceFacade.unregisterDrowsinessListener(this);
            coyoteServiceFacade.unregisterCoyoteServiceListener(this);
            coyoteServiceFacade.unregisterLocationListener(this);
        }
	}
	
	/**
	 * Called at the end of the service setup.
	 */
	abstract protected void onFinish();

	@Override
	public final boolean quit() {
		// The looper is asked to quit first; the destroy notice goes out afterwards with
		// sticky-or-queue delivery, and the result of super.quit is returned unchanged.
		boolean result = super.quit();

        CustomLocalBroadcastManager.getInstance().sendBroadcastStickyOrQueue(new CoyoteServiceIntent("destroy"));

		return result;
	}
	
    /**
     * Rebuilds the last location with the last course when the satellites used in fix give no fix.
     */
	@Override
	public void onGpsStatusChanged(int event) {
        // Events that arrive after teardown, when service is null, are ignored.
        if (service != null) {
            LocationManager locationManager = (LocationManager)service.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Passes the previous GpsStatus so it is refilled rather than replaced.
            gpsStatus = locationManager.getGpsStatus(gpsStatus);
	        switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX :
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS :
                    // Counts only satellites whose usedInFix flag is set; for example, 7 visible
                    // satellites with 4 used give 4.
                    int usedInFixCount = 0;
                    for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                        if (satellite.usedInFix()) {
                            usedInFixCount++;
                        }
                    }
                    // When the fix computed from that count is 0 and a location exists,
                    // lastLocation becomes a copy with lastCourse, the constant 3 and Clock.now()
                    // passed in alongside the copied fields; nothing is broadcast here.
                    if (Location.getFixFromSatellitesCount(usedInFixCount) == 0 && lastLocation != null) {
                        lastLocation = new LocationModel(
                                lastLocation.getLatitude(),
                                lastLocation.getLongitude(),
                                lastLocation.getAltitude(),
                                lastCourse,
                                lastLocation.getSpeed(),
                                lastLocation.getTime(),
                                3,
                                lastLocation.getAccuracy(),
                                Clock.now(),
                                lastLocation.getSatUsed());
                    }
                    break;
                case GpsStatus.GPS_EVENT_STARTED :
                    break;
                case GpsStatus.GPS_EVENT_STOPPED :
                    break;
                default :
                    break;
	        }
        }
	}

    @Override
    public void onLocationChanged(LocationModel androidLocation) {
        // Converts the engine model to a BasicLocation with the same fields and sends it sticky,
        // so receivers that register later get the latest position.
        BasicLocation location = new BasicLocation(androidLocation.getLatitude(), androidLocation.getLongitude(), androidLocation.getAltitude(),
                androidLocation.getCourse(), androidLocation.getSpeed(), androidLocation.getAccuracy(), androidLocation.getTime(), androidLocation.getFix(), androidLocation.getSatUsed());
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new LocationIntent(location));
        // lastCourse and lastLocation are updated before the level tracker sees the location and
        // before fix transitions are checked.
        lastCourse = location.getCourse();
        lastLocation = androidLocation;
        gpsLevelTracker.onLocationUpdate(lastLocation);
        // A move from 6 or 9 to 2 or 3 broadcasts FIX and cancels the pending DISPLAY. Otherwise
        // any change into 6 or 9 broadcasts LOST, for example 3 to 9 or 9 to 6, while 9 to 9 sends
        // nothing. Because lastFix starts at 3, a first location with fix 6 reports LOST.
        if ((lastFix == 6 || lastFix == 9) && (androidLocation.getFix() == 2 || androidLocation.getFix() == 3)) {
            // We have just obtained GPS.
            CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.FIX));
            handler.removeCallbacks(gpsDisplayRunnable);
        }
        else if (lastFix != androidLocation.getFix() && (androidLocation.getFix() == 6 || androidLocation.getFix() == 9)) {
            // We have just lost GPS.
            CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.LOST));
        }

        // Stored last so the next call compares against this fix.
        lastFix = androidLocation.getFix();
    }

    @Override
    public void onGPSFix() {
		// Cancels a DISPLAY broadcast scheduled by onGPSLost if the fix returns within the delay;
		// removeCallbacks drops every pending post of this runnable.
		CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.FIX));
        handler.removeCallbacks(gpsDisplayRunnable);
    }

    @Override
    public void onGPSLost() {
		CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.LOST));

		// déterminer le délai selon que le guidage est actif ou non
        AppProfileModel profile;
        // The delay comes from the guidance service's app profile: the guidance-on value while
        // CoyoteGuidance is RUNNING, the guidance-off value in any other state.
        boolean onGuidance = CoyoteGuidance.getInstance().getState() == CoyoteGuidance.GuidanceState.RUNNING;
        profile = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
        int stateDelay;
        if (onGuidance) {
            stateDelay = profile.getGpsLossGuidanceOnMs();
        }
        else {
            stateDelay = profile.getGpsLossGuidanceOffMs();
        }
		// Posts DISPLAY on the service handler after stateDelay milliseconds; onGPSFix and a fix
		// gain in onLocationChanged remove it.
		handler.postDelayed(gpsDisplayRunnable, stateDelay);
    }
	
	@Override
	public void onTunnelActivation(boolean activation) {
        // Sticky, so the tunnel mode is replayed to receivers that register later.
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new TunnelModeIntent(activation));
	}

    public final int getNetworkStatus() {
        // Returns 3 before the first network status callback, otherwise the last status received.
        if (networkStatus == null) {
            return 3;
        }
        return networkStatus.getStatus();
    }

    @Override
    public void onCurrentNetworkStatus(NetworkStatusModel status) {
        // The initial status and later changes share one path, so both update the cached value and
        // send the sticky intent.
        onNetworkStatusChanged(status);
    }

    @Override
    public void onNetworkStatusChanged(NetworkStatusModel status) {
        networkStatus = status;
        NetworkStatusIntent networkStatusIntent = new NetworkStatusIntent(status);
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(networkStatusIntent);
    }

    @Override
    public void onUserInfoUpdated(UserInfoModel userInfo) {
        // Does nothing before setup assigns application or when no preferences are available.
        if (application != null) {
            SharedPreferencesSettings preferences = application.getPreferences();
            if (preferences != null) {
                boolean subscription;
                String alertHour = "";

                // Subscribed when an end date is set (not -1), or when authorization was processed
                // and granted; for example, end date -1 with a processed, granted authorization
                // still counts as subscribed.
                if ((userInfo.getEndDateSubscription() != -1) || (userInfo.hasProcessedAuthorization() && userInfo.getAuthorizationStatus())){
                    subscription = true;
                }
                else {
                    subscription = false;
                }
                // The stored credit end date prefers the authorization's string; otherwise it is
                // the end date formatted with the device's locale date format, or it stays empty
                // when the end date is -1.
                if(userInfo.hasProcessedAuthorization()){
                    alertHour = userInfo.getAuthorizationEndDateSubscription();
                }
                else{
                    if(userInfo.getEndDateSubscription() != -1){
                        java.text.DateFormat format = DateFormat.getDateFormat(CoyoteApplication.getInstance());
                        // End dates are in seconds and Date takes milliseconds, so 1,000,000
                        // becomes 1,000,000,000 ms.
                        Date expirationDate = new Date(userInfo.getEndDateSubscription() * 1000);
                        alertHour = format.format(expirationDate);
                    }
                }

                preferences.setString("coyoteId", userInfo.getCoyoteID());
                // The end date is narrowed to int for storage; -1 is stored as -1.
                preferences.setInt("subscriptionEndDate", (int) (userInfo.getEndDateSubscription()));
                preferences.setBoolean("subscriptionStatus", subscription);
                preferences.setInt("userQuality", userInfo.getQuality());
                preferences.setString("creditEndDate", alertHour);

                UserInfoIntent intent = new UserInfoIntent();
                // With a processed authorization the intent first gets the combined flag, then an
                // end date other than -1 sets it to true; with neither authorization nor end date
                // it is false.
                if (userInfo.hasProcessedAuthorization()) {
                    intent.putExtra("creditEndDate", userInfo.getAuthorizationEndDateSubscription());
                    intent.setSubscriptionStatus(subscription);
                }
                intent.putExtra("coyoteID", userInfo.getCoyoteID());
                intent.putExtra("reliability", userInfo.getQuality());
                if (userInfo.getEndDateSubscription() != -1) {
                    intent.putExtra("subscriptionEnd", new Date(userInfo.getEndDateSubscription() * 1000));
                    intent.setSubscriptionStatus(true);
                }
                else if (!userInfo.hasProcessedAuthorization()){
                    intent.setSubscriptionStatus(false);
                }
                // Sent sticky so screens opened later still receive the user info.
                intent.putExtra("firstStart", userInfo.isFirstStart());
                CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(intent);
            }
        }
    }

	public final GpsLevel getGpsLevel() {
		// Delegates to the tracker, which is null before setup.
		return gpsLevelTracker.getLevel();
	}
	
	@Override
	public final void onGpsLevelChanged(GpsLevel level) {
		// Each level change is sent sticky, so a receiver registered later gets the latest level.
		GpsStatusIntent gpsStatusIntent = new GpsStatusIntent(level);
		CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(gpsStatusIntent);
	}

	@Override
	public final void onGpsLost() {
		// Unlike the GPS state intents, the problem intent is not sticky, and the sound plays only
		// when the preference enables it.
		gpsLost = true;
		GpsProblemIntent gpsProblemIntent = new GpsProblemIntent();
		CustomLocalBroadcastManager.getInstance().sendBroadcast(gpsProblemIntent);
        SettingsBase preferences = application.getPreferences();
		if (preferences != null && preferences.isGpsProblemSound()) {
			CoyoteSoundManager.sendSoundAction(SoundIntent.SoundAction.PLAY_GPS_PROBLEM);
		}
	}
	
	public final Context getAppContext() {
		// Null once onRunLoop has cleared service.
		return service != null ? service.getApplicationContext() : null;
	}

	/**
	 * Start worker thread if not already created.
	 */
	protected synchronized void startWorkerThread() {
		// Synchronized and null-checked, so repeated calls create one OverSpeedController per
		// instance.
		if (workerThread == null) {
			workerThread = new OverSpeedController(getAppContext());
			workerThread.start();
		}
	}
	
	/**
	 * Stop worker thread.
	 */
	protected synchronized void stopWorkerThread() {
		// Quits the thread but keeps the reference, so startWorkerThread will not create another
		// one afterwards.
		if (workerThread != null) {
			workerThread.quit();
		}
	}
	
	/**
	 * Start auxiliary worker thread if not already created.
	 */
	private synchronized void startAuxThread() {
		// Synchronized and null-checked like startWorkerThread, so at most one OverspeedController
		// is created per instance.
		if (auxThread == null) {
			getAppContext();
			auxThread = new OverspeedController();
			auxThread.start();
		}
	}
	
	/**
	 * Stop auxiliary worker thread.
	 */
	private synchronized void stopAuxThread() {
		// As in stopWorkerThread, the field is kept after quit.
		if (auxThread != null) {
			auxThread.quit();
		}
	}

	@Override
	public final void onSpeedLimitReset() {
        // A speed limit reset only asks the engine for its status; nothing happens before setup or
        // without an engine.
        if (application != null) {
            CoyoteServiceFacade coyoteServiceFacade = application.getEngine();
            if (coyoteServiceFacade != null) {
                coyoteServiceFacade.getStatus();
            }
        }
	}

	/**
	 * launch drowsiness activity from UI thread
	 */
	@Override
	public void onDrowsinessStart() {
		// Not sticky; it uses the same queue-capable send as the other one-off notices.
		CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new DrowsinessIntent());
    }

	/**
	 *
	 * @param answer the answer from the user
	 */
	@Override
	public final void onDrowsinessAnswer(DrowsinessIntent.DrowsinessAnswer answer) {
        // The answer is mapped to an engine alert level, which is passed on only when an engine
        // exists.
        int code = getCodeForAnswer(answer);
        if (application != null) {
            CoyoteServiceFacade coyoteServiceFacade = application.getEngine();
            if (coyoteServiceFacade != null) {
                coyoteServiceFacade.setAlertLevel(code);
            }
        }
	}

    private int getCodeForAnswer(DrowsinessIntent.DrowsinessAnswer answer) {
        // YES maps to 0, NO to 1 and MAY_BE to 2; any other value, including null, keeps the
        // default 5.
        int code = 5;

        if (answer == DrowsinessIntent.DrowsinessAnswer.MAY_BE) {
            code = 2;
        } else if (answer == DrowsinessIntent.DrowsinessAnswer.NO) {
            code = 1;
        } else if (answer == DrowsinessIntent.DrowsinessAnswer.YES) {
            code = 0;
        }
        return code;
    }

    public abstract void initDependencies();

    /**
     * Does nothing while a session runs; teardown stops the session through stopSession.
     */
    public final synchronized void startSession() {
        if (dataSession == null) {
            dataSession = new AlertTracker();
            dataSession.start();
        }
    }

    private synchronized void stopSession() {
        if (dataSession != null) {
            dataSession.stop();
            dataSession = null;
        }
    }

    public abstract void stopWatchdog();
    public abstract StateMachine createStateMachine();

    /**
     * Alert display callbacks are accepted and ignored here.
     */
    @Override
    public void showAlert2(AlertModelOld alert) {
    }

    @Override
    public void hideAlert(AlertModelOld alert) {
    }

	/**
	 * The service start, success and error callbacks have no action in this class.
	 */
	@Override
	public void onCoyoteServiceStarted() {
	}

	@Override
	public void onCoyoteServiceSuccess(CoyoteServiceSuccessModel successMessage) {
	}

	@Override
	public void onCoyoteServiceError(CoyoteServiceErrorModel error) {
	}

    @Override
    public void onCoyoteServiceStopped(int error) {
        switch(error) {
            case 0:
            case 4:
                break;
            default:
                String.format("onCoyoteServiceStopped : reason %d", error);
                break;
        }
    }
}
