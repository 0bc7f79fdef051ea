package com.fenlerix.android.n3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.ui.intent.EventIntent;

import eu.rennorex.android.statemachine.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialogs the main screen shows for the service's startup states (N3StateDialogController),
 * and the event each one's positive button hands back to the state machine. The states arrive as
 * the machine broadcasts them, on the service's thread; the host shows dialogs on its main thread
 * only, so here that thread stands for the service's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class StartupStateDialogTest {

    @After
    public void tearDown() {
        // the guidance the main screen started is a process singleton: it stops with the test
        CoyoteGuidance.destroy();
        // This runs the stop that destroy() posts on the main thread before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The events the machine receives, on the main thread that stands for the service's here. */
    private static List<Event> answers() {
        CustomLocalBroadcastManager broadcasts = CustomLocalBroadcastManager.getInstance();
        // The main looper stands in for the service thread, so events addressed to the machine are
        // delivered here.
        broadcasts.registerThread(CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD, Looper.getMainLooper());
        final List<Event> answers = new ArrayList<>();
        // Every delivery happens on the main thread, so a plain list is enough.
        broadcasts.registerReceiver(new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(((EventIntent) intent).getEvent());
            }
        }, new android.content.IntentFilter("EventIntent"));
        return answers;
    }

    @Test
    public void eachStartupStateShowsItsDialogWhoseButtonAnswersTheMachine() throws Exception {
        ICoyoteNewApplication application = StartupStateMachineTest.splashDone();
        // the main screen registers its dialog controller; the service it asks for is not created
        N3Activity mainScreen = Robolectric.buildActivity(N3Activity.class).create().start().resume().get();
        CustomLocalBroadcastManager broadcasts = CustomLocalBroadcastManager.getInstance();
        List<Event> answers = answers();

        // Each state's positive button must give the event at the same index in expected, in this
        // order.
        N3State[] states = {N3State.STATE_GPS_DISABLED, N3State.STATE_INTERNET_RETRY_QUESTION,
                N3State.STATE_ASK_TUTORIAL, N3State.STATE_SUBSCRIPTION_FINISHED, N3State.STATE_SERVER_WELCOME};
        N3Event[] expected = {N3Event.EVENT_EDIT_GPS, N3Event.EVENT_INTERNET_KO_RETRY,
                N3Event.EVENT_SHOW_TUTORIAL, N3Event.EVENT_SUBSCRIPTION_ACCEPTED, N3Event.EVENT_DIALOG_ACKNOWLEDGE};
        Dialog previous = null;
        for (N3State state : states) {
            // Being sticky, the state also reaches a receiver registered after it was sent.
            broadcasts.sendBroadcastSticky(new CoyoteStateIntent(state));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each state must open a new dialog, not leave the previous one on top. The message
            // names the failing state.
            assertNotSame(state.getState(), previous, dialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.alert_dialog_positive_btn).performClick();
            // This delivers the event the click sent before the next state.
            shadowOf(Looper.getMainLooper()).idle();
            previous = dialog;
        }
        assertEquals(List.of(expected), answers);
        // turning the GPS on opens the system's location settings
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mainScreen).getNextStartedActivity().getAction());
    }

    @Test
    public void mainScreenEndsOnTheAcceptedSubscriptionAndChecksTheGpsAgainBackFromItsSettings() throws Exception {
        StartupStateMachineTest.splashDone();
        ActivityController<N3Activity> mainScreen = Robolectric.buildActivity(N3Activity.class).create().start().resume();
        CustomLocalBroadcastManager broadcasts = CustomLocalBroadcastManager.getInstance();
        List<Event> answers = answers();
        // nothing but the screen keeps its subscription handler
        System.gc();
        broadcasts.sendBroadcastSticky(new CoyoteStateIntent(N3State.STATE_SUBSCRIPTION_ACCEPTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(N3Event.EVENT_TERMINATE), answers);

        // the machine waits while the user turns the GPS on in the location settings
        broadcasts.sendBroadcastSticky(new CoyoteStateIntent(N3State.STATE_EDIT_GPS));
        // Pausing and stopping, then restarting and resuming, stands for leaving to the location
        // settings and coming back. The retry event is sent on that return.
        mainScreen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        mainScreen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(N3Event.EVENT_TERMINATE, N3Event.EVENT_GPS_DISABLED_RETRY), answers);
    }
}
