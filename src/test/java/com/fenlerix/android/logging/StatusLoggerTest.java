package com.fenlerix.android.logging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.service.ICoyoteService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** With CONFIG_LOG_ACTIVATION on, the service's start opens the status log in the debug folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class StatusLoggerTest {

    /** Time, GPS time, fix 3, latitude and longitude with five decimals. */
    private static final String FIX_ROW = "\\d+;[0-9/]+ [0-9:]+;3;\\d+\\.\\d{5};\\d+\\.\\d{5};.*";

    /**
     * The flag must be set before the service is created, because the start is what opens the log.
     */
    @Test
    public void statusLogNamedAfterTheUserWritesRowsWithTheLastFix() throws Exception {
        CoyoteApplication app = TrackedCoyoteServiceTest.initializedApplication();
        app.getParameters().setInt("CONFIG_LOG_ACTIVATION", 1);
        Robolectric.buildService(ICoyoteService.class).create();
        // the log is named after the user's id, once the engine gives it
        File log = new File(CoyoteApplication.getDebugDir(), "LOG_" + app.getTelephony().getDeviceId() + ".csv");
        // The file appears asynchronously. Each round sleeps 50 ms of real time and advances the
        // main looper by 100 ms, for at most 100 rounds.
        for (int i = 0; i < 100 && !log.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Stopped before reading so that no further starts race with the checks.
        app.getEngine().stopServices();
        // the host's clock runs on the logger's thread until a row shows the location provider's fix
        HandlerThread logger = ReflectionHelpers.getField(app, "logger");
        List<String> lines = Files.readAllLines(log.toPath());
        // This expects at least the header row to be present, since an empty file throws here.
        // Each of at most 20 rounds advances the logger's looper by one second.
        for (int i = 0; i < 20 && !lines.get(lines.size() - 1).matches(FIX_ROW); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(logger.getLooper()).idleFor(Duration.ofSeconds(1));
            lines = Files.readAllLines(log.toPath());
        }

        assertTrue(lines.get(0).contains("GPS_LATITUDE"));
        // The last row is passed as the message, so a failure shows what was written.
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).matches(FIX_ROW));
    }
}
