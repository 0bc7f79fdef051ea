package com.fenlerix.android.jump.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;
import com.priretia.routing.model.Waypoint;
import com.vellavex.guidance.GuidanceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class CoyoteGuidanceTest {

    private final List<GuidanceState> states = new CopyOnWriteArrayList<>();
    private final List<Object> tracks = new CopyOnWriteArrayList<>();

    @Before
    public void initializedApplication() throws InterruptedException {
        for (int i = 0; i < 500 && CoyoteApplication.getInstance().getParameters() == null; i++) {
            Thread.sleep(10);
        }
        CoyoteApplication.getInstance().initialize();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the host plays every prompt in 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stop() {
        CoyoteGuidance.destroy();
        ShadowLooper.idleMainLooper();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("states: " + states, condition.getAsBoolean());
    }

    @Test
    public void routeWaitsForAPositionThenRunsOnTheGuidanceServer() throws Exception {
        int port = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.config_guidance_port));
        GuidanceServerStandIn server = new GuidanceServerStandIn(port);
        try {
            CoyoteGuidance guidance = CoyoteGuidance.getInstance();
            guidance.addStateListener(states::add);
            guidance.addTrackListener(tracks::add);
            guidance.start();
            // ahead on the recorded track that the application plays (traj.bin, heading north-east)
            guidance.startRoute(new Waypoint(2.3576, 48.8620, "Destination"), null);
            assertEquals(GuidanceState.WAITING_FOR_POSITION, guidance.getState());
            waitFor(() -> states.contains(GuidanceState.RUNNING));
            assertEquals(1, server.accounts.size());
            assertTrue(states.toString(), states.indexOf(GuidanceState.CALCULATING_ROUTE) < states.indexOf(GuidanceState.RUNNING));
            waitFor(() -> !tracks.isEmpty());
            assertTrue(guidance.isNavigating());
        } finally {
            server.stop();
        }
    }
}
