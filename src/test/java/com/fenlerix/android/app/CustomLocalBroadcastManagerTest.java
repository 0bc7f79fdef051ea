/*
 * Checks the application's local broadcast bus: sticky intents, intents queued until a receiver
 * exists, the thread each receiver is called on, unregistering, and GPS state intents reaching a
 * PhaseListener. setUp initialises the singleton with the Robolectric application and keeps it in
 * bus. Recorder is the probe: it stores each intent and the thread that ran onReceive. The
 * ThreadCallback given to its constructor picks the looper the bus delivers on, so each test idles
 * that looper before asserting.
 */
package com.fenlerix.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.GpsStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.PhaseListener;
import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomLocalBroadcastManagerTest {

    private CustomLocalBroadcastManager bus;

    /** Records each intent it gets and the thread it got it on. */
    static final class Recorder extends CustomBroadcastReceiver {
        final List<Intent> intents = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        Recorder(ThreadCallback callback) {
            super(callback);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            intents.add(intent);
            threads.add(Thread.currentThread());
        }
    }

    @Before
    public void setUp() {
        CustomLocalBroadcastManager.init(RuntimeEnvironment.getApplication());
        bus = CustomLocalBroadcastManager.getInstance();
    }

    @Test
    public void stickyAndQueuedIntentsReachLateReceiversOnTheirThread() throws Exception {
        Intent sticky = new Intent("StickyIntent");
        // All three are sent before any receiver exists. Afterwards the sticky and the queued
        // intent reach the late receiver, while LostIntent, sent with plain sendBroadcast, never
        // does.
        bus.sendBroadcastSticky(sticky);
        Intent queued = new Intent("QueuedIntent");
        bus.sendBroadcastOrQueue(queued);
        bus.sendBroadcast(new Intent("LostIntent"));

        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        // The worker looper is registered for SERVICE_THREAD before the receiver that asks for
        // that thread is registered.
        bus.registerThread(ThreadCallback.SERVICE_THREAD, worker.getLooper());
        Recorder late = new Recorder(ThreadCallback.SERVICE_THREAD);
        IntentFilter filter = new IntentFilter("StickyIntent");
        filter.addAction("QueuedIntent");
        filter.addAction("LostIntent");
        bus.registerReceiver(late, filter);
        // Delivery is posted to the worker looper, so nothing arrives until that looper is idled.
        shadowOf(worker.getLooper()).idle();

        assertEquals(2, late.intents.size());
        assertTrue(late.intents.contains(sticky) && late.intents.contains(queued));
        // Both deliveries ran on the worker thread, not on the test's thread.
        assertEquals(List.of(worker, worker), late.threads);

        // A delivered queued intent is gone; the sticky one stays for the next receiver.
        Recorder next = new Recorder(ThreadCallback.MAIN_THREAD);
        bus.registerReceiver(next, filter);
        // next asked for MAIN_THREAD, so this time it is the main looper that is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, next.intents.size());
        assertSame(sticky, next.intents.get(0));
        // Quitting the worker ends its thread so that it does not outlive the test.
        worker.quit();
    }

    @Test
    public void receiverRegisteredForTwoFiltersHearsNeitherOnceUnregistered() {
        Recorder recorder = new Recorder(ThreadCallback.MAIN_THREAD);
        bus.registerReceiver(recorder, new IntentFilter("FirstIntent"));
        bus.registerReceiver(recorder, new IntentFilter("SecondIntent"));
        // One unregister call removes the receiver from both filters it was registered with.
        bus.unregisterReceiver(recorder);
        bus.sendBroadcast(new Intent("FirstIntent"));
        bus.sendBroadcast(new Intent("SecondIntent"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), recorder.intents);
    }

    @Test
    public void gpsStateIntentsReachThePhaseListener() {
        final List<String> calls = new ArrayList<>();
        PhaseListener listener = new PhaseListener() {
            public void onBegin() { calls.add("lost"); }
            public void onSuspend() { calls.add("fix"); }
            public void onFinish() { calls.add("display"); }
        };
        // getIntentFilter supplies the actions this receiver handles. The test expects LOST, FIX
        // and DISPLAY to call onBegin, onSuspend and onFinish in that order.
        bus.registerReceiver(new GpsStateBroadcastReceiver(listener), GpsStateBroadcastReceiver.getIntentFilter());
        bus.sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.LOST));
        bus.sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.FIX));
        bus.sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.DISPLAY));
        shadowOf(Looper.getMainLooper()).idle();

        // The listener is called in the order the three sticky intents were sent.
        assertEquals(List.of("lost", "fix", "display"), calls);
    }
}
