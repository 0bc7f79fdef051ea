/*
 * Tests OverSpeedController's alert sounds through the local broadcast bus. A main-thread receiver
 * records each sound request as its action plus a number, and the tests compare the recorded list
 * after sending alert start, update and stop intents. The start helper waits for application
 * initialisation, registers the recorder, starts the controller and waits until its looper runs a
 * posted task. This ensures later broadcasts reach a running thread. Recorded sounds arrive
 * through the main looper, which the waiting loops drain.
 */
package com.lordevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.AlertIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.n3.app.N3Application;
import com.fenlerix.android.ui.intent.UpdateAlertIntent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The alert sound thread: first-showing beep, quarter reminders, no re-announce right after a stop, voice announce. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class OverSpeedControllerTest {

    /**
     * Written by the receiver and read by the test's loops; the copy-on-write list means each read
     * sees a complete snapshot.
     */
    private final List<String> sounds = new CopyOnWriteArrayList<>();

    /**
     * Returns once count sounds are recorded or after 150 rounds of about 20 ms, roughly three
     * seconds. It drains the main looper each round so queued deliveries run. On timeout it
     * returns quietly and leaves the failure to the assertion.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 150 && sounds.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The application started, the sounds asked for on the bus recorded, the alert thread running. */
    private OverSpeedController start() throws Exception {
        // the start path waits for the storage and creates the engine
        for (int i = 0; i < 500 && !CoyoteApplication.getInstance().isInitDone(); i++) Thread.sleep(10);
        CoyoteApplication.getInstance().initialize();
        IntentFilter filter = new IntentFilter("PLAY_BIP_ALERT_ANNOUNCE");
        filter.addAction("PLAY_BIP_REMINDER");
        filter.addAction("PLAY_ALERT_ANNOUNCE");
        CustomLocalBroadcastManager.getInstance().registerReceiver(new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The beep number is preferred, then the speed limit, then 0; this is why the
                // opening beep records 0 and a voice announce records its limit.
                sounds.add(intent.getAction() + " " + intent.getIntExtra("BEEP_NUMBER_KEY", intent.getIntExtra("SPEED_LIMIT_KEY", 0)));
            }
        }, filter);

        OverSpeedController controller = new OverSpeedController(RuntimeEnvironment.getApplication());
        controller.start();
        awaitThread(controller);
        return controller;
    }

    private static void awaitThread(OverSpeedController controller) throws InterruptedException {
        final CountDownLatch ready = new CountDownLatch(1);
        // A task posted to the controller's looper runs only once that thread is looping, so the
        // opened latch proves it is ready; five seconds without it fails the test.
        new Handler(controller.getLooper()).post(ready::countDown);
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void alertBeepsThenRemindsAtEachQuarter() throws Exception {
        OverSpeedController controller = start();
        CustomLocalBroadcastManager bus = CustomLocalBroadcastManager.getInstance();
        AlertModelOld camera = new AlertModelOld();
        camera.setUniqueId("C1");
        camera.setPoiType(201);
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.START, camera));
        await(1);
        // Progress 30 and then 55 each cross one more quarter, so reminders 1 and 2 are expected.
        camera.setProgress(30);
        bus.sendBroadcast(new UpdateAlertIntent(camera));
        await(2);
        camera.setProgress(55);
        bus.sendBroadcast(new UpdateAlertIntent(camera));
        await(3);
        // Stopping and at once restarting the same camera must add no sound. The fixed 200 ms
        // sleep and a final drain give a stray sound time to show up before the exact list is
        // compared.
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.STOP, camera));
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.START, camera));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("[PLAY_BIP_ALERT_ANNOUNCE 0, PLAY_BIP_REMINDER 1, PLAY_BIP_REMINDER 2]", sounds.toString());
        controller.quit();
    }

    @Test
    public void voiceSettingAnnouncesTheAlertWithItsSpeedLimit() throws Exception {
        OverSpeedController controller = start();
        // fixed cameras by voice in the alert settings: the settings reach the engine, then the alert thread
        final CountDownLatch applied = new CountDownLatch(1);
        // Delivery on OVERSPEED_THREAD means the latch opens only when the settings intent is
        // handled on the alert thread itself.
        CustomLocalBroadcastManager.getInstance().registerReceiver(new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.OVERSPEED_THREAD) {
            @Override
            public void onReceive(Context context, Intent intent) {
                applied.countDown();
            }
        }, new IntentFilter("SettingsConfigurationChangeIntent"));
        CoyoteApplication.getInstance().getPreferences().setString("radar_fixed_sound_type", "voice");
        N3Application.getInstance2().syncSettings();
        assertTrue(applied.await(5, TimeUnit.SECONDS));

        AlertModelOld camera = new AlertModelOld();
        camera.setUniqueId("C2");
        camera.setPoiType(208);
        camera.setSpeedLimit(90);
        CustomLocalBroadcastManager.getInstance().sendBroadcast(new AlertIntent(AlertIntent.AlertAction.START, camera));
        await(2);
        // With voice set, the opening beep still comes first, followed by an announce carrying the
        // camera's limit of 90.
        assertEquals("[PLAY_BIP_ALERT_ANNOUNCE 0, PLAY_ALERT_ANNOUNCE 90]", sounds.toString());
        controller.quit();
    }
}
