package com.fenlerix.android.icoyote.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.LocationConfig;
import com.fenlerix.android.app.StorageLocator;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.android.jump.activity.ActivityCounter;
import com.fenlerix.android.jump.service.CrashHandler;
import com.fenlerix.android.jump.utils.DirectoryUtils;
import com.fenlerix.android.drabefen.MLDisplayObserver;
import com.fenlerix.android.drabefen.MLDisplayStateMonitor;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.n3.app.N3Application;
import com.fenlerix.android.parameter.PreferencesParameters;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.tracking.TrackingSetup;
import com.fenlerix.app.Parameters;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.transport.android.ConnectivityChecker;

public class ICoyoteNewApplication extends N3Application {

    // Current shutdown mode
    private ShutdownMode shutdownMode = ShutdownMode.NONE;

    private MLDisplayStateMonitor drabeFen;

    // Id waiting to be delivered to the callback
    private String mPendingId;

    private StringCallback mCallback;

    /**
     * Shutdown mode
     */
    public enum ShutdownMode {
        NONE,       // Default shutdown mode
        SHUTDOWN,   // Application shutdown
        RESTART     // Application restart
    }


    /**
     * Enumeration to specify, from getVersionString, the information to have about current
     * version
     */
    public enum VersionInfo {
        // Get only the version name like "2.4.5"
        NAME,
        // Get only the version code like "2445"
        CODE,
        // Get the version name AND code like "2.4.5 (2445)"
        NAME_CODE
    }

    public ICoyoteNewApplication() {
        super(N3Activity.class, ICoyoteStartupActivity.class, ICoyoteService.class,
                new LocationConfig("GPS", 3L));
    }


    public static ICoyoteNewApplication getInstance() {
        // The cast holds only while this class is the registered application instance.
        return (ICoyoteNewApplication) CoyoteApplication.getInstance();
    }

    @Override
    protected final StorageLocator createStorage() {
        // iCoyote needs its own StorageLocator
        return new CoyoteStorageDirectory(this);
    }

    @Override
    protected final PreferencesParameters createParameters() {
        return new RtServerParameters(this);
    }

    @Override
    protected final SharedPreferencesSettings createPreferences() {
        return new AppSettings(this);
    }

    @Override
    protected final void onStorageUnavailable() {
        // Unavailable storage is handled the same way as ready storage, so startup continues
        // either way.
        onStorageReady();
    }

    @Override
    public void onCreate() {
        // Skip initialization when the Capptain SDK check says so
        if (com.evriza.capptain.android.sdk.f.a(this)) {
            return;
        }

        ConnectivityChecker.context = this;

        super.onCreate();
      
        StorageLocator storage = CoyoteApplication.getStorage();

        // Check if application must be reset
        if (CoyoteApplication.getInstance().getPreferences().getBoolean("reset_application")) {
            // Application must be reset to its first startup state : delete all files and folders inside coyote directory
            DirectoryUtils.delete(storage.resolveDirectory("coyote"));

            // Also remove private files directory
            DirectoryUtils.delete(this.getFilesDir());
        }

        // Replaces the process-wide default handler, so uncaught exceptions on any thread without
        // its own handler reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        registerActivityLifecycleCallbacks(new ActivityCounter());

        // The flag is stored in its own "trackerPref" file, separate from the application
        // settings; after the first run it stays false.
        SharedPreferences sharedPreferences = getSharedPreferences("trackerPref", Context.MODE_PRIVATE);
        boolean isFirstLaunch =
                sharedPreferences.getBoolean("isFirstLaunch", true);
        if (isFirstLaunch) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstLaunch", false);
            // Written with commit, so the flag is on disk before onCreate returns.
            editor.commit();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Skip when the Capptain SDK check says so
        if (com.evriza.capptain.android.sdk.f.a(this)) {
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void saveCapptainAppId(String countryId) {
        ((AppSettings) getPreferences()).setString("capptain_appid", countryId);
        TrackingSetup.setCapptainId(this, countryId);
    }

    public final void shutdown() {
        // Runs initialization first so that parameters and preferences are available before they
        // are edited below.
        initialize();

        final Parameters iParameters = this.getParameters();
        if (iParameters != null) {
            iParameters.remove("CONFIG_FIRST_START");
        }
        ((AppSettings)getPreferences()).markLocationChosen();

        // Settings are synced after the first-start flag is removed and the location is marked as
        // chosen, so the synced state holds both changes.
        syncSettings();

        String defaultCountryCode = getDefaultCountryCode();

        Resources res = getResources();
        String[] countryValues = res.getStringArray(R.array.lst_values_country_preference);
        // Index 0 is the fallback when the default country code matches no entry; comparison
        // ignores case, so "fr" matches "FR".
        int pos = 0;
        for (int i = 0; i < countryValues.length; i++) {
            if (countryValues[i].equalsIgnoreCase(defaultCountryCode)) {
                pos = i;
                break;
            }
        }
        // The two arrays are read as parallel: the position found in the country values selects
        // the tracking id at the same position.
        String[] capptainAppIds = res.getStringArray(R.array.lst_capptain_id_preference);
        // The id array may be shorter than the country list; then the first id is used, and with
        // an empty id array nothing is saved.
        if (pos < capptainAppIds.length) {
            this.saveCapptainAppId(capptainAppIds[pos]);
        } else if (capptainAppIds.length > 0) {
            this.saveCapptainAppId(capptainAppIds[0]);
        }
    }

    /**
     * Sets the tracker id before storing the country code; the same code is used for both.
     */
    public final void isSupportedLanguage(String countryCode) {
        // Initialize tracker
        JumpTrackerProxy.getTracker().setTrackingId(countryCode);

        // Set country code
        ((AppSettings)this.getPreferences()).setCountryCode(countryCode);
    }

    /*****************************************
     *  other utility functions
     *****************************************/
    /**
     * Version information (<major_number>.<minor_number>.<revision_number>)
     *
     * @return the version name and code of the application, like "4.4.0 (4234)"
     */
    public static String getVersionNameCode() {
        return getVersionString(VersionInfo.NAME_CODE);
    }

    /**
     * Version information (<major_number>.<minor_number>.<revision_number>)
     *
     * @param pVersionInfo the version information to get, see enum {@link VersionInfo} for
     *                     specifications
     * @return the information about version, given by param, to have from the application
     */
    public static String getVersionString(final VersionInfo pVersionInfo) {
        // Stays empty if the package info cannot be found, so callers may receive "" instead of a
        // version.
        String version = "";

        PackageManager manager = ICoyoteNewApplication.getInstance().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    ICoyoteNewApplication.getInstance().getPackageName(), 0);
            switch (pVersionInfo) {
                case NAME:
                    version = String.format("%s", info.versionName);
                    break;
                case CODE:
                    version = String.format("%d", info.versionCode);
                    break;
                case NAME_CODE:
                    // For version name "4.4.0" and code 4234 this gives "4.4.0 (4234)".
                    version = String.format("%s (%d)", info.versionName, info.versionCode);
                    break;
                default:
                    throw new UnsupportedOperationException("Fail to getVersionString because the " +
                                                                    "VersionInfo \"" + pVersionInfo.name() + "\" is not managed.");
            }
        } catch (PackageManager.NameNotFoundException ignored) {}

        return version;
    }

    // -------------- DrabeFen ------------------------------------------

    /**
     * Register for DrabeFen activation/deactivation status
     */
    public final void registerDrabeFenListener(MLDisplayObserver mLDisplayObserver) {
        // drabeFen is never assigned in this class, so without an assignment elsewhere these
        // DrabeFen methods do nothing or return false.
        if (null != drabeFen)
            drabeFen.addObserver(mLDisplayObserver);
    }


    /**
     * Unregister from DrabeFen activation/deactivation status
     */
    public final void unregisterDrabeFenListener(MLDisplayObserver mLDisplayObserver) {
        if (null != drabeFen)
            drabeFen.removeObserver(mLDisplayObserver);
    }

    /**
     * Returns DrabeFen's compatibility status
     *
     * @return bool
     */
    public final boolean isDrabeFenConnected() {
        // False when no DrabeFen monitor is set.
        return (null != drabeFen) ? drabeFen.getCompatible() : false;
    }

    /**
     * Returns DrabeFen's active status
     *
     * @return bool
     */
    public final boolean isDrabeFenAvailable() {
        return (null != drabeFen) ? drabeFen.getActive() : false;
    }

    // -------------- Pending id ------------------------------------------
    public final void setPendingId(String id) {
        mPendingId = id;
        flushPending();
    }


    public final void setCallback(StringCallback cb) {
        mCallback = cb;
        flushPending();
    }

    /**
     * Delivers the id once both sides are present, whichever of setPendingId or setCallback comes
     * second, then clears it so it is delivered only once. A newer id set before a callback exists
     * replaces the older one.
     */
    private void flushPending() {
        if (mCallback != null && mPendingId != null) {
            mCallback.onString(mPendingId);
            mPendingId = null;
        }
    }


    /**
     * Set shutdown mode
     */
    public final void setShutdownMode(ShutdownMode pShutdownMode) {
        shutdownMode = pShutdownMode;
    }

    /**
     * Get shutdown mode
     */
    public final ShutdownMode getShutdownMode() {
        return shutdownMode;
    }
}
