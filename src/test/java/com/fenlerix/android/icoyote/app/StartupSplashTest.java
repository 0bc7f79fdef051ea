package com.fenlerix.android.icoyote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.jump.activity.migration.JumpEndService;

import java.io.File;
import java.time.Duration;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash from a cold start: themes installed from the assets, the date checked, the next
 * screen chosen. The service end date has passed, so the end-of-service screen follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class StartupSplashTest {

    private ICoyoteNewApplication application;

    @Before
    public void setUp() throws Exception {
        // the date check is kept per process, and the process ends with each test here
        java.lang.reflect.Field checked = DateCheckThread.class.getDeclaredField("transportChecked");
        checked.setAccessible(true);
        // Cleared so every test runs the date check again.
        checked.set(null, false);
        application = (ICoyoteNewApplication) RuntimeEnvironment.getApplication();
        // the host's part: the manifest's permissions and the system download provider
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Makes the package manager report the downloads provider package as installed.
        shadowOf(application.getPackageManager()).installPackage(downloads);
    }

    /**
     * Runs the main looper while the install threads and the splash timer work, in real time,
     * until the splash finishes: it starts the next screen and then finishes, both on the splash
     * timer's thread, so the started screen alone does not mean the splash is done.
     */
    private Intent runUntilSplashFinishes(ActivityController<ICoyoteStartupActivity> splash, int seconds) throws InterruptedException {
        // Wall-clock deadline, because the install threads and the splash timer are real threads.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!splash.get().isFinishing() && System.currentTimeMillis() < end) {
            // Each round advances the main looper 100 ms of simulated time and then sleeps 50 ms
            // of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Null if nothing was started by the deadline.
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void coldStartInstallsTheThemesChecksTheDateAndEndsOnTheServiceEndScreen() throws Exception {
        ActivityController<ICoyoteStartupActivity> splash = Robolectric.buildActivity(ICoyoteStartupActivity.class).setup();
        // Thirty seconds covers asset installation plus the date check.
        Intent next = runUntilSplashFinishes(splash, 30);
        assertNotNull(next);
        assertEquals(JumpEndService.class.getName(), next.getComponent().getClassName());
        // Present only if the themes were copied from the assets.
        assertTrue(new File(CoyoteApplication.getThemeDir(), "default/1.0/Theme.properties").exists());
        assertTrue(new File(CoyoteApplication.getCoyoteAudioThemeDir(), "default/1.0/beep.wav").exists());
        assertTrue(splash.get().isFinishing());
        // the application's startup: storage prepared, parameters stored in the preferences with their defaults
        assertTrue(application.isInitDone());
        assertFalse(application.getParameters().getAllValues().isEmpty());
    }

    @Test
    public void offlineColdStartWaitsPastTheSplashTimerForTheFirstGpsFix() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityController<ICoyoteStartupActivity> splash = Robolectric.buildActivity(ICoyoteStartupActivity.class).setup();
        // the splash timer (4 s) passes without a date: nothing is launched and nothing is marked so
        assertNull(runUntilSplashFinishes(splash, 6));
        assertFalse(splash.get().launched);
        // Still listening for a first fix, since no date was obtained.
        assertNotNull(splash.get().locationListener);

        // the location provider hands the splash its first GPS fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Stamped with the current time. Only after this fix does the next screen follow.
        fix.setTime(System.currentTimeMillis());
        splash.get().locationListener.onLocationChanged(fix);

        Intent next = runUntilSplashFinishes(splash, 5);
        assertNotNull(next);
        assertEquals(JumpEndService.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftOfflineBeforeTheFirstGpsFixStopsListeningForIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<ICoyoteStartupActivity> splash = Robolectric.buildActivity(ICoyoteStartupActivity.class).setup();
        assertNull(runUntilSplashFinishes(splash, 6));
        Object listener = splash.get().locationListener;
        // Read by reflection: the provider's registered listeners.
        Collection<?> listeners = ReflectionHelpers.getField(application.getLocationProvider(), "listeners");
        assertTrue(listeners.contains(listener));

        // Tearing the splash down must take its listener out of the provider.
        splash.pause().stop().destroy();
        assertFalse(listeners.contains(listener));
    }
}
