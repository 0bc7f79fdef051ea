/*
 * Application base class that sets up app-wide services and runs a two-stage startup. The
 * constructor creates the local broadcast bus and the location provider manager and fills in the
 * relative storage path names. onCreate then builds the storage, theme, preference, sound and
 * telephony objects and starts identifier polling. When polling finishes, DeviceIdListener calls
 * back into onStorageReady or onStorageUnavailable, and onStorageReady builds the parameter
 * provider and sends the startup intent again with init.done true. initialize, called separately,
 * builds the engine and background services, and a "destroy" name change tears them down through
 * shutdown. The static directory getters go through the shared StorageLocator, so they work only
 * after onCreate has set it.
 */
package com.fenlerix.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lordevia.config.ConfigSource;
import com.lordevia.service.android.DimWakeLock;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.service.android.TelephonyManager;
import com.lordevia.sound.CoyoteSoundManager;
import com.lordevia.sound.CoyoteSoundManager.Type;
import com.fenlerix.android.app.broadcast.CoyoteServiceBroadcastReceiver;
import com.fenlerix.android.app.broadcast.NameListener;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.download.DownloadServiceImpl;
import com.fenlerix.android.jump.service.DrivingModeController;
import com.fenlerix.android.jump.service.ProfileCache;
import com.fenlerix.android.jump.utils.MapLaunchStateFactory;
import com.fenlerix.android.logging.StatusLogger;
import com.fenlerix.android.parameter.ParameterManager;
import com.fenlerix.android.parameter.PreferencesParameters;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.clock.TimeSyncStarter;
import com.rennorex.location.Location;

import eu.rennorex.android.location.LocationProvider;
import eu.rennorex.android.location.LocationProviderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Locale;

public abstract class CoyoteApplication extends Application implements NameListener {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static CoyoteApplication instance;
    /**
     * Package-visible so DeviceIdListener can read it. It is assigned from createStorage in
     * onCreate, and every static directory getter dereferences it.
     */
    static StorageLocator storage;
    private static MapLaunchStateFactory appUtils;

    private DeviceIdListener deviceIdListener;
    private TelephonyManager telephony;
    private SharedPreferencesSettings preferences;
    /**
     * Becomes true only in onStorageReady. Its value is sent as the init.done extra of each
     * startup broadcast.
     */
    private boolean initDone = false;
    /**
     * Null until onStorageReady creates it, which is why initialize, shutdown, getParameters and
     * onNameChanged all check it.
     */
    private ParameterManager parameters;
    private final HashSet<Object> listeners = new HashSet<>();

    private CoyoteServiceFacade engine;

    private ConfigSource runtime;

    private ProfileCache guidanceService;

    /**
     * Guards initialize and shutdown so each body runs once per cycle. It is separate from
     * initDone, which tracks storage readiness.
     */
    private boolean initialized;

    private DrivingModeController workerThread;

    /**
     * Changed only by setReady; within this class only isReady reads it.
     */
    private boolean ready = false;

    private DownloadServiceImpl dataManager;

    private LocationProviderManager locationManager;

    private Locale currentLocale;

    private StatusLogger logger;

    private ThemeManager themeManager;

    private DimWakeLock androidService;

    /**
     * Runs before onCreate, so the broadcast bus already exists when onCreate registers a receiver
     * with it.
     */
    public CoyoteApplication(LocationConfig config) {
        super();
        CustomLocalBroadcastManager.init(this);
        locationManager = new LocationProviderManager(
                this,
                config.providerName,
                config.bufferSize,
                config.intervalMillis,
                config.timeoutMillis,
                config.enabled
        );
        // These lines set process-wide static fields on StoragePaths. Each value is a relative
        // name ending in a slash, except traj.bin, destinations and native_crash_report.
        com.rennorex.storage.StoragePaths.rootDir = "coyote/";
        com.rennorex.storage.StoragePaths.themeDir = "theme/";
        com.rennorex.storage.StoragePaths.guidanceAudioThemeDir = "guidanceAudioTheme/";
        com.rennorex.storage.StoragePaths.coyoteAudioThemeDir = "coyoteAudioTheme/";
        com.rennorex.storage.StoragePaths.debugDir = "debug/";
        com.rennorex.storage.StoragePaths.tilesDir = "tiles/";
        com.rennorex.storage.StoragePaths.trajectoryFile = "traj.bin";
        com.rennorex.storage.StoragePaths.databaseDir = "database/";
        com.rennorex.storage.StoragePaths.profileDir = "profile/";
        com.rennorex.storage.StoragePaths.mapsDir = "maps/";
        com.rennorex.storage.StoragePaths.speedLimitsDir = "speedLimits/";
        com.rennorex.storage.StoragePaths.speedLimitFullPatchesDir = "speedLimits//fullUpdatePatches/";
        com.rennorex.storage.StoragePaths.speedLimitIncrementalPatchesDir = "speedLimits//incrementalUpdatePatches/";
        com.rennorex.storage.StoragePaths.pendingDatabaseDir = "download/database/pending/";
        com.rennorex.storage.StoragePaths.doneDatabaseDir = "download/database/done/";
        com.rennorex.storage.StoragePaths.pendingSpeedLimitPatchesDir = "download/speed_limit_update_patches/pending/";
        com.rennorex.storage.StoragePaths.doneSpeedLimitPatchesDir = "download/speed_limit_update_patches/done/";
        com.rennorex.storage.StoragePaths.drowsinessDir = "drowsiness/";
        com.rennorex.storage.StoragePaths.settingsDir = "settings/";
        com.rennorex.storage.StoragePaths.pendingCartoDir = "download/carto/pending/";
        com.rennorex.storage.StoragePaths.doneCartoDir = "download/carto/done/";
        com.rennorex.storage.StoragePaths.pendingThemeDir = "download/theme/pending/";
        com.rennorex.storage.StoragePaths.doneThemeDir = "download/theme/done/";
        com.rennorex.storage.StoragePaths.pendingAudioThemeDir = "download/audioTheme/pending/";
        com.rennorex.storage.StoragePaths.doneAudioThemeDir = "download/audioTheme/done/";
        com.rennorex.storage.StoragePaths.destinationsFile = "destinations";
        com.rennorex.storage.StoragePaths.nativeCrashReportDir = "native_crash_report";
    }

    public CoyoteApplication() {
        // Example: provider "GPS" and interval 2 become, through LocationConfig, buffer size 25,
        // timeout 1 and enabled true.
        this(new LocationConfig("GPS", 2));
    }

    /**
     * Overridable hook whose default roots storage at /sdcard. onCreate calls it once, before any
     * directory is resolved.
     */
    @SuppressLint("SdCardPath")
    protected StorageLocator createStorage() {
        return new DefaultPathProvider("/sdcard");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so code reached from the rest of onCreate can use getInstance.
        instance = this;
        // Must come before the ThemeManager construction below, which resolves the theme and
        // coyoteAudioTheme directories through it.
        storage = createStorage();
        themeManager = new ThemeManager(this,
                storage.resolveDirectory("theme").getPath(),
                storage.resolveDirectory("coyoteAudioTheme").getPath());
        guidanceService = new ProfileCache();
        // This first startup broadcast always carries init.done false, because onStorageReady has
        // not run yet; onStorageReady sends it again with true.
        broadcastStartup();
        preferences = createPreferences();
        appUtils = new MapLaunchStateFactory(this.getApplicationContext());
        getLanguage2();
        // start the sound manager with the default language
        CoyoteSoundManager.startManager(this, Type.THEME, "fr", preferences);

        // register to receive coyote service status broadcast
        CoyoteServiceBroadcastReceiver coyoteServiceBroadcastReceiver = new CoyoteServiceBroadcastReceiver(this);
        CustomLocalBroadcastManager.getInstance().registerReceiver(
                coyoteServiceBroadcastReceiver,
                CoyoteServiceBroadcastReceiver.getIntentFilter());

        androidService = new DimWakeLock(this);

        // telephony
        telephony = new TelephonyManager(this);
        // Polling ends in DeviceIdListener.onIdentifierResolved, which continues startup through
        // onStorageReady or onStorageUnavailable depending on whether storage is available.
        deviceIdListener = new DeviceIdListener(this);
        telephony.startPolling(deviceIdListener);
    }

    protected SharedPreferencesSettings createPreferences() {
        return new SharedPreferencesSettings(this);
    }

    /**
     * Uses Context.sendBroadcast, a system broadcast, rather than the CustomLocalBroadcastManager
     * bus.
     */
    private void broadcastStartup() {
        Intent intent = new Intent("com.fenlerix.android.START_N3_STARTUP_ACTIVITY");
        intent.putExtra("init.done", initDone);
        this.sendBroadcast(intent);
    }

    public final boolean isInitDone() {
        return initDone;
    }

    /**
     * If initialize has not created the engine yet, the process exits with status 0 instead of
     * returning null.
     */
    public final CoyoteServiceFacade getEngine() {
        if (this.engine == null) {
            System.exit(0);
        }
        return this.engine;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized, and repeated calls do nothing while initialized is true. The engine must exist
     * before the download service gets it as listener and before startDownload runs. initialized
     * is set only after every step returns, so an exception leaves it false.
     */
    public final synchronized void initialize() {
        if (!this.initialized) {
            if (telephony != null) {
                // telephony is assigned in onCreate, so it is null only if initialize runs before
                // onCreate.
                JumpTrackerProxy.getTracker().setIdentifierType(telephony.getIdentifierType().name());
            }
            this.runtime = new DefaultConfigSource();
            this.engine = createEngine();
            this.dataManager = new DownloadServiceImpl(getApplicationContext());
            dataManager.setListener(engine);
            engine.startDownload(new DownloadOptions(), dataManager);
            if (parameters != null) {
                parameters.register();
            }
            workerThread = new DrivingModeController();
            workerThread.start();
            // Subclass hook, run after the driving-mode controller thread has been started.
            startServices2();
            dataManager.cancelAll();
            TimeSyncStarter.startSync();
            initialized = true;
        }
    }

    /**
     * Called only from onNameChanged on "destroy". It resets initialized, so a later initialize
     * call builds a new engine, download service and controller.
     */
    private synchronized void shutdown() {
        if (this.initialized) {
            if (this.workerThread != null) {
                this.workerThread.quit();
            }
            if (this.parameters != null) {
                this.parameters.unregister();
            }
            if (engine != null) {
                engine.startServices();
            }
            initialized = false;
        }
    }

    protected PreferencesParameters createParameters() {
        return new PreferencesParameters(this);
    }

    protected abstract void startServices2();

    protected abstract ParameterManager createParameterProvider();

    public final TelephonyManager getTelephony() {
        return this.telephony;
    }

    public final SharedPreferencesSettings getPreferences() {
        return this.preferences;
    }

    /**
     * Returns the default locale's lowercased language code if it appears in
     * lst_values_language_preference, and "fr" otherwise.
     */
    public final String getLanguage2() {
        String defLanguage = "fr";
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(locale);

        if (language != null) {
            String[] languages = getResources().getStringArray(R.array.lst_values_language_preference);
            defLanguage = org.apache.commons.lang.ArrayUtils.contains(languages, language) ? language : defLanguage;
        }

        return defLanguage;
    }

    public final DimWakeLock getAndroidService() {
        return androidService;
    }

    public final LocationProvider getLocationProvider() {
        return this.locationManager.getProvider();
    }

    public static String getDebugTrackPath() {
        return storage.resolveDirectory("debugTrackFilename").getAbsolutePath();
    }

    public static CoyoteApplication getInstance() {
        return instance;
    }

    /**
     * The static getters below pass fixed key names to the StorageLocator; the File returned
     * depends entirely on its implementation.
     */
    public static File getDebugDir() {
        return storage.resolveDirectory("debug");
    }

    /**
     * true selects the full-update patch location, false the incremental one.
     */
    public static File getSpeedLimitPatchDir(boolean full) {
        return full ? storage.resolveDirectory("speedLimitFullPatch") : storage.resolveDirectory("speedLimitIncrementalPatch");
    }

    public static File getDatabaseDir() {
        return storage.resolveDirectory("database");
    }

    public static File getProfileDir() {
        return storage.resolveDirectory("profile");
    }

    public static File getMapDir() {
        return storage.resolveDirectory("map");
    }

    public static File getThemeDir() {
        return storage.resolveDirectory("theme");
    }

    public static File getGuidanceAudioThemeDir() {
        return storage.resolveDirectory("guidanceAudioTheme");
    }

    public static File getCoyoteAudioThemeDir() {
        return storage.resolveDirectory("coyoteAudioTheme");
    }

    public static File getSpeedLimitDir() {
        return storage.resolveDirectory("speedLimit");
    }

    public static File getDownloadedPatchDir() {
        return storage.resolveDirectory("downloadedPatch");
    }

    public static File getPendingPatchDir() {
        return storage.resolveDirectory("pendingPatch");
    }

    public static MapLaunchStateFactory getAppUtils() {
        return appUtils;
    }

    public static File getDownloadedCartoDir() {
        return storage.resolveDirectory("downloadedCarto");
    }

    public static File getPendingCartoDir() {
        return storage.resolveDirectory("pendingCarto");
    }

    public static File getDownloadedThemeDir() {
        return storage.resolveDirectory("downloadedTheme");
    }

    public static File getPendingThemeDir() {
        return storage.resolveDirectory("pendingTheme");
    }

    public static File getDownloadedAudioThemeDir() {
        return storage.resolveDirectory("downloadedAudioTheme");
    }

    public static File getPendingAudioThemeDir() {
        return storage.resolveDirectory("pendingAudioTheme");
    }

    public static File getSettingsDir() {
        return storage.resolveDirectory("Settings");
    }

    public static File getDrowsinessDir() {
        return storage.resolveDirectory("drowsiness");
    }

    public static File getSavedDestinationsFile() {
        return storage.resolveDirectory("savedDestinations");
    }

    public static boolean isExternalStorageReady() {
        return storage.isAvailable();
    }

    public static File getPendingDatabaseDir() {
        return storage.resolveDirectory("pendingDatabase");
    }

    public static StorageLocator getStorage() {
        return storage;
    }

    public static String getDisclaimerPage() {
        return "disclaimer.php";
    }

    /**
     * Returns false without touching the file system when storage is unavailable. Otherwise it
     * reports whether the "debugTrackFilename" entry exists.
     */
    public static boolean hasDebugTrack() {
        boolean res = false;
        if (storage.isAvailable()) {
            res = storage.resolveDirectory("debugTrackFilename").exists();
        } else {
            new StringBuilder("External storage is not ready").append(storage.toString());
        }
        return res;
    }

    public final ThemeManager getThemeManager() {
        return themeManager;
    }

    public final ProfileCache getGuidanceService() {
        return this.guidanceService;
    }

    public final String[] getProviderNames() {
        return locationManager.getSources();
    }

    public final void setProvider(String provider) {
        locationManager.setProviderName(provider);
    }

    public final String getProviderName() {
        return locationManager.getProviderName();
    }

    public final void setLocationInterval(int threshold) {
        locationManager.setPrecisionThreshold(threshold);
    }

    public final boolean isLocationActive() {
        return locationManager.isGpsUsable();
    }

    /**
     * Reads the stored "language" preference, defaulting to "fr". Unlike applyLocale, it does not
     * check the value against the supported list.
     */
    public final String getDefaultLanguage() {
        return preferences.getStringValue("language", "fr");
    }

    public final String getDefaultCountryCode() {
        return preferences.getStringValue("default_country_code", "FR");
    }

    /**
     * Picks a language in three steps: the stored preference if supported, else the system
     * language if supported, else "fr". Example: with no stored value and a system language
     * missing from the array, language becomes "fr". If the configuration's locale is already
     * "fr", nothing is updated; otherwise the default Locale and the resources configuration are
     * switched.
     */
    public final void applyLocale(Resources resources) {
        String language = preferences.getStringValue("language", null);
        if (language == null || !isSupportedLanguage(language)) {
            // use system language, or fr if system language not supported
            language = Locale.getDefault().getLanguage().toLowerCase();
            if (!isSupportedLanguage(language)) {
                language = "fr";
            }
        }
        // currentLocale is recorded even when the configuration is left unchanged.
        currentLocale = new Locale(language);
        android.content.res.Configuration config = resources.getConfiguration();
        if (!"".equals(language) && !config.locale.getLanguage().equalsIgnoreCase(language)) {
            Locale.setDefault(currentLocale);
            config.locale = currentLocale;
            resources.updateConfiguration(config,
                    resources.getDisplayMetrics());
        }
    }

    /**
     * Lowercases before the lookup, so a stored value differing only in case still matches a
     * lowercase array entry.
     */
    private boolean isSupportedLanguage(String language) {
        return (language == null) ? false : org.apache.commons.lang.ArrayUtils.contains(getResources().getStringArray(R.array.lst_values_language_preference), language.toLowerCase());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JumpTrackerProxy.getTracker().setOrientation(newConfig.orientation);
    }

    /**
     * Null until onStorageReady has created the parameter provider.
     */
    public final PreferencesParameters getParameters() {
        return this.parameters != null ? this.parameters.getParameters() : null;
    }

    @Override
    public void onNameChanged(String newName) {
        // On "create", registers parameters. It also starts a StatusLogger writing into the debug
        // directory when setBoolean("CONFIG_LOG_ACTIVATION", false) returns true.
        if ("create".equals(newName)) {
            if (parameters != null) {
                this.parameters.register();
                if (parameters.getParameters().setBoolean("CONFIG_LOG_ACTIVATION", false)) {
                    logger = new StatusLogger(storage.resolveDirectory("debug").getAbsolutePath(),this);
                    logger.start();
                }
            }
            for (Object object : listeners) {
                // no per-listener work on create
            }
        } else if ("destroy".equals(newName)) {
            for (Object object : listeners) {
                // no per-listener work on destroy
            }
            // Uses the same setBoolean condition as on create, plus a null check, because the
            // logger exists only if it was started.
            if (parameters != null && parameters.getParameters().setBoolean("CONFIG_LOG_ACTIVATION", false) && logger != null) {
                logger.quit();
            }
            this.shutdown();
        }
    }

    /**
     * Reads a serialized Location from the file "location" in the app's private "location"
     * directory. Returns null when the file is absent or reading throws IOException or
     * ClassNotFoundException.
     */
    public final Location loadLastLocation() {
        Location lastLocation = null;
        ObjectInputStream ois;
        try {
            // Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory if it does not
            // exist.
            File dir = new ContextWrapper(this).getDir("location", 0);
            File file = new File(dir, "location");
            if (file.exists()) {
                ois = new ObjectInputStream(new FileInputStream(file));
                lastLocation = (Location) ois.readObject();
                ois.close();
            } else {
                lastLocation = null;
            }
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return lastLocation;
    }

    /**
     * Called by DeviceIdListener when storage is unavailable at identifier time; onStorageReady is
     * not reached on that path.
     */
    protected abstract void onStorageUnavailable();

    protected abstract CoyoteServiceFacade createEngine();

    /**
     * Storage is prepared before the parameter provider is built, and initDone is set before the
     * rebroadcast so the intent carries true.
     */
    protected final void onStorageReady() {
        storage.prepare();
        parameters = this.createParameterProvider();
        initDone = true;
        broadcastStartup();
    }

    public final void setReady() {
        ready = true;
    }

    public final boolean isReady() {
        return ready;
    }

    public abstract Class<? extends Activity> getMainActivityClass();
}
