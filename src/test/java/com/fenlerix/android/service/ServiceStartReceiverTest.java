package com.fenlerix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.service.ICoyoteService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A worker service created before the application was ready waits with this receiver (as its
 * onCreate registers it then); the startup broadcast initializes the application and starts the
 * worker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class ServiceStartReceiverTest {

    @After
    public void tearDown() {
        // Clears any default handler installed during startup so it does not leak into other
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startupBroadcastInitializesTheApplicationAndStartsTheWorker() throws Exception {
        CoyoteApplication app = CoyoteApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the application's own startup broadcast (storage ready) goes out before this receiver is
        // registered, as the service registers it only while the application is not ready
        for (int i = 0; i < 100 && new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .noneMatch(sent -> sent.getBooleanExtra("init.done", false)); i++) {
            Thread.sleep(50);
        }
        // Delivers whatever startup posted, so the receiver registered below cannot catch the
        // earlier broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // get() without create(): onCreate does not run, so the receiver is registered by hand
        // instead.
        ICoyoteService service = Robolectric.buildService(ICoyoteService.class).get();
        app.registerReceiver(new ServiceStartReceiver(service), new IntentFilter("com.fenlerix.android.START_N3_STARTUP_ACTIVITY"));
        // Precondition: the application is not yet ready, so only the broadcast below can make it
        // so.
        assertFalse(app.isInitialized());

        app.sendBroadcast(new Intent("com.fenlerix.android.START_N3_STARTUP_ACTIVITY"));
        // the worker tells the engine's user to the preferences
        for (int i = 0; i < 100 && app.getPreferences().getStringValue("coyoteId", null) == null; i++) {
            // The worker runs on its own thread, so this waits up to about 5 s of wall time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(app.isInitialized());
        // The stored coyoteId equal to the device id shows that the worker ran after
        // initialization.
        assertEquals(app.getTelephony().getDeviceId(), app.getPreferences().getStringValue("coyoteId", null));
    }
}
