package com.fenlerix.android.n3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteStartupActivity;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.android.n3.app.N3Activity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class StartupStateMachineTest {

    private static Object state() {
        CoyoteStateIntent sticky = (CoyoteStateIntent) CustomLocalBroadcastManager.getInstance().getStickyIntent("CoyoteStateIntent");
        return sticky == null ? null : sticky.getState();
    }

    @Test
    public void serviceStartupChecksInternetAndDatabaseThenWaitsForTheGpsFix() throws Exception {
        ICoyoteNewApplication application = (ICoyoteNewApplication) RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(application.getPackageManager()).installPackage(downloads);
        // the splash installs the themes and marks the application ready
        Robolectric.buildActivity(ICoyoteStartupActivity.class).setup();
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(application).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // the main screen initialises the engine and starts the service, which the host creates
        Robolectric.buildActivity(N3Activity.class).create().start().resume();
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(ICoyoteService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ICoyoteService.class, start).create().startCommand(0, 1);
        end = System.currentTimeMillis() + 30000;
        while (state() != N3State.STATE_CHECK_GPS && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // GPS is on: the machine waits in the GPS check for the first fix
        assertEquals(N3State.STATE_CHECK_GPS, state());
        // the database check copied the bundled static database
        assertTrue(new File(CoyoteApplication.getDatabaseDir(), "Static.db").isFile());
    }
}
