package com.fenlerix.android.n3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteStartupActivity;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.android.n3.app.N3Activity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.VendorServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class StartupStateMachineTest {

    private ICoyoteNewApplication application;

    /**
     * This is null until the machine has broadcast a state.
     */
    private static Object state() {
        CoyoteStateIntent sticky = (CoyoteStateIntent) CustomLocalBroadcastManager.getInstance().getStickyIntent("CoyoteStateIntent");
        return sticky == null ? null : sticky.getState();
    }

    /** Runs the main looper, in real time, while the service's threads work. */
    public static void runUntil(N3State expected) throws InterruptedException {
        // The wait is bounded at 30 s of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (state() != expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // After a timeout the assertion reports the expected state against the last one broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, state());
    }

    /** The host's part, then the splash, which installs the themes and marks the application ready. */
    public static ICoyoteNewApplication splashDone() throws InterruptedException {
        ICoyoteNewApplication application = (ICoyoteNewApplication) RuntimeEnvironment.getApplication();
        // The device id needs READ_PHONE_STATE, and the location source needs fine location.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(application.getPackageManager()).installPackage(downloads);
        Robolectric.buildActivity(ICoyoteStartupActivity.class).setup();
        long end = System.currentTimeMillis() + 30000;
        // The splash is done once it has started the next activity. On a 30 s timeout this returns
        // without failing.
        while (shadowOf(application).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return application;
    }

    /** The main screen initialises the engine and starts the service, which the host creates. */
    static N3Activity startMainScreenAndService(ICoyoteNewApplication application) {
        // Only create, start and resume run, as in StartupStateDialogTest.
        N3Activity mainScreen = Robolectric.buildActivity(N3Activity.class).create().start().resume().get();
        startService(application);
        return mainScreen;
    }

    /** The host creates the worker service the main screen started. */
    public static void startService(ICoyoteNewApplication application) {
        // past the Capptain service that the app's tracker binds
        Intent start;
        // This pops started services until ICoyoteService. If it was never started, start becomes
        // null and the loop throws instead of spinning.
        do {
            start = shadowOf(application).getNextStartedService();
        } while (!ICoyoteService.class.getName().equals(start.getComponent().getClassName()));
        // The start intent is delivered with flags 0 and start id 1.
        Robolectric.buildService(ICoyoteService.class, start).create().startCommand(0, 1);
    }

    @Before
    public void setUp() throws Exception {
        application = splashDone();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void serviceStartupRunsOnTheStandInsOnceTheTrackGivesItsFirstFix() throws Exception {
        int vendorPort = Uri.parse(application.getString(R.string.vendor_subscribe_device_url)).getPort();
        try (VendorServerStandIn vendor = new VendorServerStandIn(vendorPort)) {
            vendor.addEligibleSerial(application.getTelephony().getDeviceId());
            startMainScreenAndService(application);
            // internet and database checked; the application's location source (the bundled
            // traj.bin track) gives the first fix, which reaches the service back from the engine;
            // the phone, eligible by the test's own record, gets the manufacturer
            // offer, the email check finds no account, the disclaimer is skipped and the engine started
            runUntil(N3State.STATE_RUNNING);
            assertTrue(vendor.isSubscribed(application.getTelephony().getDeviceId()));
            // the database check copied the bundled static database
            assertTrue(new File(CoyoteApplication.getDatabaseDir(), "Static.db").isFile());
        }
    }
}
