/*
 * Hosts an N3MessageViewer in a plain activity and feeds it alert and server-message intents over
 * the application's local broadcast bus, reading back which message is shown and where. Each send
 * idles the main looper so that delivery and fragment changes finish before the next assertion.
 * The sequence checks that a plain message waits until the running alert stops and then leaves
 * after its duration. It also checks that a blocking message shows full screen at once and ignores
 * BACK, and that a following message replaces it and closes on BACK.
 */
package com.fenlerix.android.n3.view.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.AlertIntent;
import com.fenlerix.android.app.intent.CoyoteServerMessageBoxIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.ui.message.MessageDisplay;
import com.fenlerix.app.message.Message;
import com.fenlerix.app.message.ServerMessage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server messages on the main screen's message viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class N3MessageViewerTest {

    private Activity activity;
    private final CustomLocalBroadcastManager bus = CustomLocalBroadcastManager.getInstance();

    private void send(android.content.Intent intent) {
        bus.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the text, the duration in seconds and the blocking flag vary between the test's
     * messages; the timestamp is the current time.
     */
    private static ServerMessage message(String text, int seconds, boolean blocking) {
        return new ServerMessage(1, 0, 0, Message.GREEN, seconds, blocking, text, System.currentTimeMillis(), "");
    }

    /** The shown message's text and the place it is shown in, or null. */
    private String shown() {
        MessageDisplay display = (MessageDisplay) activity.getFragmentManager().findFragmentByTag("MESSAGE_FRAGMENT");
        // A fragment that is absent or already removed counts as nothing shown.
        if (display == null || !display.isAdded()) {
            return null;
        }
        // The id of the container holding the fragment's view tells the full-screen placeholder
        // apart from the normal one.
        int place = ((View) display.getView().getParent()).getId();
        return display.getMessage().getText() + (place == R.id.messagePlaceHolderFullScreen ? " (full screen)" : "");
    }

    private void pressBack() {
        MessageDisplay display = (MessageDisplay) activity.getFragmentManager().findFragmentByTag("MESSAGE_FRAGMENT");
        // BACK is dispatched to the message's own view, so the viewer's key handling decides
        // whether the message closes.
        display.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesWaitForAlertsUnlessBlockingAndLeaveWithTimeOrBack() throws Exception {
        // the main screen shows once the application has started its engine and the startup screen set the theme
        TrackedCoyoteServiceTest.initializedApplication().getThemeManager().setTheme("default");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new N3MessageViewer()).commit();
        // Runs the add at once, so the viewer is attached before the first intent is sent.
        activity.getFragmentManager().executePendingTransactions();
        AlertModelOld alert = new AlertModelOld();
        alert.setUniqueId("radar-1");

        send(new AlertIntent(AlertIntent.AlertAction.START, alert));
        send(new CoyoteServerMessageBoxIntent(message("Traffic jam", 1, false), CoyoteServerMessageBoxIntent.EventType.NEW));
        assertNull(shown());
        send(new AlertIntent(AlertIntent.AlertAction.STOP, alert));
        assertEquals("Traffic jam", shown());
        // dismissed by itself after its duration
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shown());

        // a blocking message is shown full screen even during an alert, and BACK does not close it
        send(new AlertIntent(AlertIntent.AlertAction.START, alert));
        send(new CoyoteServerMessageBoxIntent(message("Update required", 0, true), CoyoteServerMessageBoxIntent.EventType.NEW));
        assertEquals("Update required (full screen)", shown());
        send(new AlertIntent(AlertIntent.AlertAction.STOP, alert));
        // The alert has already stopped, so only the blocking flag keeps the message up after
        // BACK.
        pressBack();
        assertEquals("Update required (full screen)", shown());

        // the next server message takes its place; BACK closes it
        send(new CoyoteServerMessageBoxIntent(message("Welcome", 0, false), CoyoteServerMessageBoxIntent.EventType.NEW));
        assertEquals("Welcome", shown());
        pressBack();
        assertNull(shown());
    }
}
