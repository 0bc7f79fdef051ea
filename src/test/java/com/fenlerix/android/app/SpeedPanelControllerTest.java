/*
 * Checks the speed panel controller with sticky intents sent on the bus. Speed is passed on only
 * after a GPS fix, it is never shown below five, and a zero speed limit is reported as -1. send
 * waits until the listener's list shown reaches a given size, then idles once more, so an extra,
 * unexpected call is also caught by the final assertion.
 */
package com.fenlerix.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.intent.SpeedLimitIntent;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.library.common.model.overspeed.OverspeedDisplayModel.OverspeedDisplayState;
import com.rennorex.location.BasicLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The speed panel's model: speed, limit and GPS fix from the bus, handed to its listeners on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class SpeedPanelControllerTest {

    private final List<String> shown = new ArrayList<>();

    /** Sends on the bus and waits until the listener has been told the given number of things. */
    private void send(android.content.Intent intent, int told) throws InterruptedException {
        // A sticky broadcast stays on the bus after it is delivered.
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(intent);
        // Up to 20 rounds of 50 ms (about one second), stopping once shown holds told entries.
        for (int i = 0; i < 20 && shown.size() < told; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the expected count, one more sleep and idle, so a call that should not happen has
        // the chance to appear.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speedOnlyWithAFixAtLeastFiveKmhAndNoLimitShownAsMinusOne() throws Exception {
        CoyoteApplication app = TrackedCoyoteServiceTest.initializedApplication();
        SpeedPanelController.getInstance(app).addListener(new SpeedPanelListener() {
            public void onGpsFixChanged(boolean fix) { shown.add("fix " + fix); }
            public void onGpsAvailabilityChanged(boolean available) {}
            public void onOverspeedStateChanged(OverspeedDisplayState state) {}
            public void onSpeedChanged(int speedKmh) { shown.add(speedKmh + " km/h"); }
            public void onSpeedLimitChanged(int limit, int type) { shown.add("limit " + limit); }
        });
        shown.clear();

        // without a fix the speed is not shown
        send(new LocationIntent(new BasicLocation(48.85, 2.35, 90, 10)), 0);
        // The first location was sent before this and added nothing to shown.
        send(new GpsStateIntent(GpsStateIntent.GpsState.FIX), 1);
        // The expected 36 km/h is 10 × 3.6, so the fourth BasicLocation argument is read here as
        // metres per second.
        send(new LocationIntent(new BasicLocation(48.85, 2.35, 90, 10)), 2);
        // 1 m/s is 3.6 km/h, yet the expected entry is "5 km/h": lower speeds are shown as five.
        send(new LocationIntent(new BasicLocation(48.85, 2.35, 90, 1)), 3);
        send(new SpeedLimitIntent(50, 1), 4);
        // A limit of 0 stands for no limit and reaches the listener as -1.
        send(new SpeedLimitIntent(0, 1), 5);
        assertEquals(List.of("fix true", "36 km/h", "5 km/h", "limit 50", "limit -1"), shown);
    }
}
