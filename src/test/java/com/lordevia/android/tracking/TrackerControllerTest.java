/*
 * Checks, under Robolectric, that alert start and stop broadcasts and a menu broadcast sent on the
 * local bus reach a registered jump tracker in a fixed order, with one alert tracked at a time and
 * later alerts waiting their turn. startController initializes the bus, starts the controller
 * thread and blocks until that thread's looper has run a posted task, so broadcasts sent after it
 * returns are handled. addTracker reads the controller the application keeps in its trackingThread
 * field and runs JumpTrackerProxy.init on that looper. The test registers a Recorder through the
 * proxy, sends the broadcasts, polls until five events arrive and compares the whole list.
 */
package com.lordevia.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.AlertIntent;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.tracking.NoOpJumpTracker;
import com.fenlerix.android.ui.intent.MenuDisplayIntent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerControllerTest {

    /**
     * Turns each tracked call into a short string in call order; every other tracker callback
     * keeps NoOpJumpTracker's behavior. The copy-on-write list lets the polling loop below read
     * the list while tracking calls add to it.
     */
    public static final class Recorder extends NoOpJumpTracker {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void trackAlertStart(int poiType) { events.add("start " + poiType); }

        @Override
        public void trackAlertStop(int poiType) { events.add("stop " + poiType); }

        @Override
        public void trackMenuShown() { events.add("menu"); }
    }

    /**
     * Only the id and POI type are set. Each stop broadcast builds a new model, so a stop can only
     * be matched to its start through the id, not the object.
     */
    private static AlertModelOld alert(String id, int poiType) {
        AlertModelOld alert = new AlertModelOld();
        alert.setUniqueId(id);
        alert.setPoiType(poiType);
        return alert;
    }

    /** Starts the tracker controller as the application does, once its thread listens to the bus. */
    public static TrackerController startController(Application app) throws InterruptedException {
        CustomLocalBroadcastManager.init(app);
        TrackerController controller = new TrackerController(app);
        controller.start();
        final CountDownLatch ready = new CountDownLatch(1);
        // The latch is counted down only once the controller's looper runs the posted task, which
        // shows the thread is looping; the assert fails if that takes over five seconds.
        new Handler(controller.getLooper()).post(ready::countDown);
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        return controller;
    }

    /**
     * Adds a tracker beside the application's, on the thread of the application's tracker controller,
     * which dispatches the start's tracking: the proxy's list is not changed while it is walked.
     */
    public static void addTracker(Application app, NoOpJumpTracker tracker) throws InterruptedException {
        // ReflectionHelpers reads the application's private field, which gives the controller the
        // application itself started.
        TrackerController controller = ReflectionHelpers.getField(app, "trackingThread");
        CountDownLatch added = new CountDownLatch(1);
        new Handler(controller.getLooper()).post(() -> {
            JumpTrackerProxy.init(app, Collections.singletonList(tracker));
            added.countDown();
        });
        assertTrue(added.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void alertsAndMenuReachTheTrackersOneAlertAtATime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackerController controller = startController(app);
        Recorder recorder = new Recorder();
        // Registered after the controller is ready and before any broadcast, so the recorder sees
        // every event.
        JumpTrackerProxy.init(app, Collections.<NoOpJumpTracker>singletonList(recorder));

        CustomLocalBroadcastManager bus = CustomLocalBroadcastManager.getInstance();
        // A1 (type 201) starts and is tracked at once; B2 (type 108) starts while A1 is tracked,
        // so the expected list shows start 108 only after stop 201.
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.START, alert("A1", 201)));
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.START, alert("B2", 108)));
        // a waiting alert that ends is forgotten, and the tracked one stays tracked
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.START, alert("C3", 150)));
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.STOP, alert("C3", 150)));
        // the end of an alert comes in another model with the same id
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.STOP, alert(new String("A1"), 201)));
        // As with A1 above, new String yields a distinct string object, so this stop matches its
        // start only if ids are compared by equality and not by reference.
        bus.sendBroadcast(new AlertIntent(AlertIntent.AlertAction.STOP, alert(new String("B2"), 108)));
        bus.sendBroadcast(new MenuDisplayIntent(MenuDisplayIntent.MenuDisplayAction.SHOW));

        // Polls at most 100 times, 20 ms apart (about two seconds), stopping once five events are
        // recorded. C3 never appears because it started and stopped while waiting.
        for (int i = 0; i < 100 && recorder.events.size() < 5; i++) Thread.sleep(20);
        assertEquals("[start 201, stop 201, start 108, stop 108, menu]", recorder.events.toString());
        // Ends the controller's looper so its thread does not outlive the test.
        controller.quit();
    }
}
