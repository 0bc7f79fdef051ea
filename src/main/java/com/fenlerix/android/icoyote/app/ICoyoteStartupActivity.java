/*
 * Shows a splash screen while the app starts, then opens exactly one next screen and finishes. If
 * the application is already initialized and ready, the current clock time becomes the reference
 * date and the next screen opens at once. Otherwise a date check thread starts, and three
 * installers run one after another: UI theme, then audio theme, then guidance audio assets. After
 * each of the first two installs, older versioned directories are pruned. Only a successful asset
 * install marks the application ready, schedules the splash timer and registers the startup
 * receiver. Launching needs both readiness and a reference date, which comes from the date check
 * or a GPS fix; any install failure shows a dialog and exits the process.
 */
package com.fenlerix.android.icoyote.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.sound.CoyoteSoundManager;
import com.lordevia.time.Clock;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.StorageLocator;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.migration.JumpEndService;
import com.fenlerix.android.jump.alertoverlay.AssetInstaller;
import com.fenlerix.android.jump.install.AudioThemeInstallListener;
import com.fenlerix.android.jump.install.AudioThemeInstaller;
import com.fenlerix.android.jump.alertoverlay.InstallListener;
import com.fenlerix.android.jump.alertoverlay.ThemeInstallListener;
import com.fenlerix.android.jump.alertoverlay.ThemeInstaller;
import com.fenlerix.android.jump.utils.DirectoryUtils;
import com.fenlerix.android.drabefen.MLDisplayObserver;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.n3.app.N3Application;
import com.fenlerix.android.n3.app.N3WakeLockFragmentActivity;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.app.Parameters;
import com.fenlerix.theme.ThemeManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import eu.rennorex.android.location.LocationProvider;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Definition of ICoyote startup activity.
 *
 */
public class ICoyoteStartupActivity extends N3WakeLockFragmentActivity implements MLDisplayObserver {

    /**
     * Launches the next activity after a delay once initialization is done.
     */
	Timer splashTimer = null;
    private Timer scheduleTimer = null;
	/**
	 * Read in onCreate only, for the reset_application flag.
	 */
	private SharedPreferencesSettings settings;
	/**
	 * Registered only after the asset install succeeds, so onDestroy unregisters it only when
	 * non-null.
	 */
	StartupBroadcastReceiver startupReceiver;

	/**
	 * 'theme' ThemeInstaller instance.
	 */
	ThemeInstaller themeInstaller;
    /**
     * Each installer is held only while its install runs and is set back to null in its success
     * callback.
     */
    AudioThemeInstaller audioInstaller;
    AssetInstaller assetInstaller;

	private boolean wasInitialized = false;
	/**
	 * Set on the splash path; together with wasInitialized it lets startIfReady launch once a
	 * reference date exists.
	 */
	private boolean needsInit = false;
	/**
	 * Set by launchNextActivity once it has a date to work with; the splash timer and startIfReady
	 * check it so the next screen opens only once.
	 */
	boolean launched = false;
    /**
     * Set in onDestroy so a late asset install callback skips scheduling the timer and registering
     * the receiver on a dead activity.
     */
    private boolean destroyed = false;
    private ImageView splashImage;
    /**
     * Kept in a field and handed to the DateCheckThread started on the splash path.
     */
    private StartupDateCallback dateCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        setResult(RESULT_OK);

		N3Application application = N3Application.getInstance2();

		settings = CoyoteApplication.getInstance().getPreferences();


		// Fast path: everything is installed already, so no splash layout or installers are needed
		// and the device clock serves as the reference date.
		if(application.isInitialized() && application.isReady()) {
			// add current date used for date checks
			referenceDate = new Date(Clock.now());
            launchNextActivity();
		} else {
			new StringBuilder().append("Process was not ").append(!application.isInitialized()?"running":"fully init").toString();
			needsInit = true;
			// The splash layout is inflated only on this path, so splashImage stays null on the
			// fast path.
			setContentView(R.layout.startup_splash);
			TextView v = (TextView) findViewById(R.id.version);
            splashImage = (ImageView) findViewById(R.id.splashscreen_image);

			if(v != null) {
				String name = ICoyoteNewApplication.getVersionNameCode();
				if("samsung".equalsIgnoreCase("samsung"))
					v.setText(String.format("v%s", name));
				else
					v.setText(String.format("%s(%s)", name, getResources().getString(R.string.flavor_name)));
			}

            final StorageLocator storage = CoyoteApplication.getStorage();
            // The date check runs on its own thread alongside the installers; either can finish
            // first, and startIfReady waits for both readiness and a date.
            dateCallback = new StartupDateCallback(this);
            DateCheckThread dateCheckThread = new DateCheckThread(dateCallback);
            dateCheckThread.start();

			// Both branches start the same install; the reset flag is cleared right after the
			// install is started.
			if(settings.getBoolean("reset_application")) {
                installTheme(application, storage);
                settings.setResetApplication(false);
			} else {
                installTheme(application, storage);
			}
		}
    }

    /**
     * Compares two dotted version names numerically, trailing zero components being ignored.
     */
    private static int compareVersions(String version, String otherVersion) {
        // Each version is split on dots and read one integer at a time. A token that is not an
        // integer stops reading for that string.
        Scanner scanner = new Scanner(version);
        Scanner otherScanner = new Scanner(otherVersion);
        scanner.useDelimiter("\\.");
        otherScanner.useDelimiter("\\.");
        while (scanner.hasNextInt() && otherScanner.hasNextInt()) {
            int number = scanner.nextInt();
            int otherNumber = otherScanner.nextInt();
            if (number < otherNumber) {
                return -1;
            }
            if (number > otherNumber) {
                return 1;
            }
        }
        // Leftover components count only when non-zero. For example, "2.1" against "2.1.0" gives
        // 0, and "1.2.3" against "1.2" gives 1.
        while (scanner.hasNextInt()) {
            if (scanner.nextInt() != 0) {
                return 1;
            }
        }
        while (otherScanner.hasNextInt()) {
            if (otherScanner.nextInt() != 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Starts the install chain. The UI theme callback starts the audio install, and the audio
     * callback starts the guidance asset install, so each step begins only after the previous one
     * succeeded and was pruned.
     */
    private void installTheme(final N3Application application, final StorageLocator storage) {
        themeInstaller = new ThemeInstaller(storage.resolveDirectory("theme").getPath());
        themeInstaller.start(getApplicationContext(), new ThemeInstallListener() {
            @Override
            public void onThemeSelected(String themeName) {
                String.format("onThemeInstall(%s)", themeName);
            }

            @Override
            public void onThemeInstalled() {
            /* remove outdated theme versions. */
                File themeDirectory = CoyoteApplication.getThemeDir();
                // listFiles returns null when the path is not a readable directory, so a missing
                // theme directory skips pruning.
                File files[] = themeDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        File versionedThemeDirectories[] = file.listFiles();
                        if (versionedThemeDirectories != null) {
                            // Holds the highest version seen so far in this theme folder; every
                            // other entry is deleted.
                            File versionedDirToRemove = null;

                            for (File versionedThemeDir : versionedThemeDirectories) {
                                // Entries named like "1.2" or "1.2.3" are version candidates; any
                                // other name is deleted. For example, with "1.2", "1.10" and
                                // "res", "res" goes, "1.10" beats "1.2" because 10 > 2, and only
                                // "1.10" remains.
                                if (Pattern.compile("[0-9]+\\.[0-9]+\\.{0,1}[0-9]*").matcher(versionedThemeDir.getName()).matches()) {
                                    if (versionedDirToRemove == null) {
                                        versionedDirToRemove = versionedThemeDir;
                                    } else {
                                        // On a tie (compareVersions returns 0), the entry found
                                        // later is the one deleted.
                                        if (compareVersions(versionedThemeDir.getName(), versionedDirToRemove.getName()) > 0) {
                                            DirectoryUtils.delete(versionedDirToRemove);
                                            versionedDirToRemove = versionedThemeDir;
                                        } else {
                                            DirectoryUtils.delete(versionedThemeDir);
                                        }
                                    }
                                } else {
                                    DirectoryUtils.delete(versionedThemeDir);
                                }
                            }
                        }
                    }
                }
                // Dropped before the audio install starts; the UI theme is done at this point.
                themeInstaller = null;

            // The same pruning rules are applied below to the audio theme directory after its
            // install.
            final File audioDir = storage.resolveDirectory("coyoteAudioTheme");
            audioInstaller = new AudioThemeInstaller(audioDir.getPath());
            audioInstaller.install(CoyoteApplication.getInstance(), new AudioThemeInstallListener() {
                @Override
                public void onInstalled() {
                    File audioThemeDirectory = CoyoteApplication.getCoyoteAudioThemeDir();
                    File files[] = audioThemeDirectory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            File versionedThemeDirectories[] = file.listFiles();
                            if (versionedThemeDirectories != null) {
                                File versionedDirToRemove = null;
                                for (File versionedThemeDir : versionedThemeDirectories) {
                                    if (Pattern.compile("[0-9]+\\.[0-9]+\\.{0,1}[0-9]*").matcher(versionedThemeDir.getName()).matches()) {
                                        if (versionedDirToRemove == null) {
                                            versionedDirToRemove = versionedThemeDir;
                                        } else {
                                            if (compareVersions(versionedThemeDir.getName(), versionedDirToRemove.getName()) > 0) {
                                                DirectoryUtils.delete(versionedDirToRemove);
                                                versionedDirToRemove = versionedThemeDir;
                                            } else {
                                                DirectoryUtils.delete(versionedThemeDir);
                                            }
                                        }
                                    } else {
                                        DirectoryUtils.delete(versionedThemeDir);
                                    }
                                }
                            }
                        }
                    }
                    audioInstaller = null;
                    final ThemeManager themeManager = application.getThemeManager();
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Uses the "audiopack" preference as the skin, falling back to "default".
                    themeManager.setSkin(prefs.getString("audiopack", "default"));

                    if (splashAnimation != null) {
                        splashAnimation.start();
                    }
                    // Waits 20 ms, or the first frame's length when an animation exists, before
                    // calling CoyoteSoundManager.onFinish on a separate timer thread.
                    int duration = 20;
                    if (splashAnimation != null) {
                        duration = splashAnimation.getDuration(0);
                    }
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CoyoteSoundManager.onFinish();
                        }
                    }, duration);

                    final File guidanceAudioDir = storage.resolveDirectory("guidanceAudioTheme");
                    assetInstaller = new AssetInstaller(guidanceAudioDir.getPath(), "guidance_audio_themes");
                    assetInstaller.install(CoyoteApplication.getInstance(), new InstallListener() {
                        @Override
                        public void onInstallSucceeded() {
                            // Marked ready first so that a later startIfReady call, for example
                            // from the date callback, can launch.
                            application.setReady();
                            assetInstaller = null;

                            // The visual theme comes from the "pack" preference, defaulting to
                            // "default".
                            themeManager.setTheme(prefs.getString("pack", "default"));

                            N3Application.getAppUtils().loadProperties();

                            if (destroyed) {
                                return;
                            }
                            // themes and audio themes are installed, start the splash screen timer
                            splashTimer = new Timer("splashScreenTimer");
                            // After 4000 ms the task launches only if the activity was not
                            // destroyed (splashTimer is nulled in onDestroy), init is done and
                            // nothing has launched yet. It runs on the timer thread, not the UI
                            // thread.
                            splashTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if(splashTimer != null && CoyoteApplication.getInstance().isInitDone() && !launched ) {
                                        launchNextActivity();
                                    }
                                }
                            }, 4000);

                            startupReceiver = new StartupBroadcastReceiver(ICoyoteStartupActivity.this);
                            // The receiver listens for this action string; it is unregistered in
                            // onDestroy.
                            registerReceiver(startupReceiver, new IntentFilter("com.fenlerix.android.START_N3_STARTUP_ACTIVITY"));
                        }

                        @Override
                        public void onInstallFailed() {
                            // When the activity is already finishing, no dialog can be shown, so
                            // the process exits at once; otherwise the exit waits for the dialog
                            // to be dismissed.
                            if (!isFinishing()) {
                                // Display dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(ICoyoteStartupActivity.this);
                                builder.setMessage(getString(R.string.theme_install_error));
                                builder.setPositiveButton(getString(R.string.ok), null);
                                AlertDialog dialog = builder.create();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // System.exit ends the whole process, not just this
                                        // activity.
                                        System.exit(0);
                                    }
                                });
                                dialog.show();
                            } else {
                                System.exit(0);
                            }
                        }
                    });
                }

                @Override
                public void onInstallFailed(String error) {
                    // Same error handling as the UI theme failure, but tagged with type "audio"
                    // instead of "ui".
                    Bundle trackerInfo = new Bundle();
                    trackerInfo.putString("error", error);
                    trackerInfo.putString("type", "audio");
                    JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.ThemeInstallError, trackerInfo);
                    if (!isFinishing()) {
                        // Display dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(ICoyoteStartupActivity.this);
                        builder.setMessage(getString(R.string.theme_install_error));
                        builder.setPositiveButton(getString(R.string.ok), null);
                        AlertDialog dialog = builder.create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                System.exit(0);
                            }
                        });
                        dialog.show();
                    } else {
                        System.exit(0);
                    }
                }
            });
        }

        @Override
            public void onThemeError(String error) {
                // The error is tracked with type "ui" before the dialog is shown.
                Bundle trackerInfo = new Bundle();
                trackerInfo.putString("error", error);
                trackerInfo.putString("type", "ui");
                JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.ThemeInstallError, trackerInfo);
                if (!isFinishing()) {
                    // Display dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(ICoyoteStartupActivity.this);
                    builder.setMessage(getString(R.string.theme_install_error));
                    builder.setPositiveButton(getString(R.string.ok), null);
                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            System.exit(0);
                        }
                    });
                    dialog.show();
                } else {
                    System.exit(0);
                }
                String.format("onThemeInstallError(%s)", error);
            }
        });
    }

    /**
     * The dialog, provider and listener are created only in onDateChecked when no date was
     * retrieved; onDestroy releases them only when set.
     */
    AlertDialog gpsDialog;
    LocationProvider locationProvider;
    LocationListener locationListener;
    /**
     * Stays null until the fast path, the date check or the first GPS fix sets it;
     * launchNextActivity does nothing without it.
     */
    Date referenceDate;
    AnimationDrawable splashAnimation;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The listener is removed first so that a late GPS fix cannot call startIfReady on a
        // destroyed activity.
        if (locationProvider != null && locationListener != null) {
            locationProvider.removeListener(locationListener);
        }
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
        // Nulling splashTimer also makes an already scheduled task fail its null check and skip
        // the launch.
        if(splashTimer != null) {
            splashTimer.cancel();
            splashTimer.purge();
            splashTimer = null;
        }
        if(scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer.purge();
            scheduleTimer = null;
        }

        if(startupReceiver != null) {
            unregisterReceiver(startupReceiver);
        }

        if (splashAnimation != null) {
            splashAnimation.stop();
            // Clearing the callback and the image detaches the drawable from the view.
            splashAnimation.setCallback(null);
        }
        if (splashImage != null) {
            splashImage.setImageDrawable(null);
        }
        splashAnimation = null;
        splashImage = null;
    }

    @Override
    protected void onResume() {
	    super.onResume();
        // Tracking
        JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.SplashScreen);
        // Register for DrabeFen event.
        ((ICoyoteNewApplication) getApplicationContext()).registerDrabeFenListener(this);
        // Fullscreen is applied only while the display link reports connected: a window flag below
        // API 16, the system UI visibility flag from 16 on.
        if (((ICoyoteNewApplication) getApplicationContext()).isDrabeFenConnected()) {
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }


	@Override
	protected void onPause() {
        // Mirrors onResume: tracking ends and the display listener is removed while the activity
        // is paused.
        JumpTrackerProxy.getTracker().onActivityEnd(this);
        ((ICoyoteNewApplication) getApplicationContext()).unregisterDrabeFenListener(this);
		super.onPause();
	}

    /**
     * Launch next activity once the application is ready and the reference date is known.
     */
    final void startIfReady() {

		// Three conditions are needed: the application is ready, the splash path ran, and a
		// reference date exists. The launched check keeps a second caller from reopening the next
		// screen.
		if(CoyoteApplication.getInstance().isReady()) {
			if (( wasInitialized || needsInit) && referenceDate != null) {

				if(!launched) {
					launchNextActivity();
					return;
				}
			}
		}
    }

	/**
	 * Reads the backup flag and may shut the application down, then, given a reference date, picks
	 * the next screen from an end date and opens it in a fresh task.
	 */
	final void launchNextActivity() {

		ICoyoteNewApplication application = ICoyoteNewApplication.getInstance();
		AppSettings settings = (AppSettings)application.getPreferences();
		Parameters parameters = application.getParameters();
		boolean isBackuped = settings.getBooleanValue("location_backuped", false);
		boolean firstStartFlag = !(parameters != null && (parameters == null || !parameters.setBoolean("CONFIG_FIRST_START", true)));

		String countryCode = application.getDefaultCountryCode();
		String language = application.getDefaultLanguage();
		String message = String.format("Country(%s) Language(%s) Flag(%b)", countryCode, language, isBackuped);

		// Shutdown is requested only when both the location_backuped setting and the computed
		// first-start flag are true.
		if (isBackuped && firstStartFlag) {
			application.shutdown();
		}

		// With no reference date, nothing is started yet: the first GPS fix calls startIfReady
		// again. Once a next activity is chosen, launched stops the splash timer and the date
		// callback from launching a second time.
		if (referenceDate != null) {
			launched = true;
			Date today = new Date();
			Date finPeriodeGratuite = null;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// A stored value of 0 means no end date was saved, so the date string resource is used
			// instead.
			long loadedDate = prefs.getLong("jumpEndServiceDate", 0);
			if (loadedDate == 0) {
				try {
					// The pattern is month-day-year, parsed in the default time zone, so the end
					// date is midnight at the start of that day.
					SimpleDateFormat iso8601format = new SimpleDateFormat("MM-dd-yyyy");
					finPeriodeGratuite = iso8601format.parse(getString(R.string.jump_migration_date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				finPeriodeGratuite = new Date(loadedDate);
			}
			// N3Activity is chosen only if the end date is not before both the reference date and
			// now. For example, with an end date of 1000 ms, a reference of 900 and a clock of
			// 950, it is N3Activity; with a clock of 1100, it is JumpEndService.
			Class nextActivity = finPeriodeGratuite.getTime() >= referenceDate.getTime() && finPeriodeGratuite.getTime() >= today.getTime()
					? N3Activity.class : JumpEndService.class;

            final Intent intent = new Intent(this, nextActivity);
            // These flags clear the existing task, so the splash screen is not left behind in the
            // back stack; finish() also removes this instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String.format("onActivityResult(%d, %d)", requestCode, resultCode);

        // Only request code 1 closes this activity; other results are ignored.
        if (requestCode == 1) {
                finish();
        }
    }

    /**
     * Uses the checked date, or waits for a GPS fix to get one when none was retrieved.
     */
    void onDateChecked(boolean dateRetrieved, Date date) {
        // Without a date, the code waits for a GPS fix. The dialog asking to turn on location is
        // shown at once if the provider is disabled, and is then shown or dismissed as the
        // provider changes state.
        if (!dateRetrieved) {
            gpsDialog = new AlertDialog.Builder(this).setTitle(" GPS non activ\u00e9")
                    .setMessage(R.string.dialog_gps_not_activated_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button opens the system location settings screen and leaves the
                            // dialog's lifecycle to the provider callbacks.
                            startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).create();
            locationProvider = CoyoteApplication.getInstance().getLocationProvider();
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only fixes from the "gps" provider set the date; fixes from other providers
                    // are ignored and the listener stays registered.
                    if(location.getProvider().equals("gps")) {
                        // get date from location
                        referenceDate = new Date(location.getTime());
                        // The listener removes itself after the first GPS fix, so only that fix's
                        // time is used.
                        locationProvider.removeListener(locationListener);

                        // try to start next activity
                        startIfReady();
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                    if(s.equals("gps")) {
                        if (gpsDialog.isShowing()) gpsDialog.dismiss();
                    }
                }

                @Override
                public void onProviderDisabled(String s) {
                    if(s.equals("gps")) {
                        if(!gpsDialog.isShowing()) gpsDialog.show();
                    }
                }
            };
            if (!locationProvider.isEnabled()) {
                gpsDialog.show();
            }
            locationProvider.addListener(locationListener);
        } else {
            // The retrieved date is used directly, and startIfReady still waits for the installers
            // to mark the application ready.
            referenceDate = date;
            startIfReady();
        }
    }
}
