/*
 * Drives a small state machine with event intents sent through the local broadcast manager, then
 * checks the current state, the sticky state intent and the listener on the final state. The
 * service thread's callbacks are run on the main looper, so idling that looper delivers each
 * broadcast before the assertions.
 */
package eu.rennorex.android.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.ui.intent.EventIntent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    private static final class S extends State {
        S(String name) {
            super(name);
        }
    }

    private static final class E extends Event {
        E(String name) {
            super(name);
        }
    }

    @Test
    public void eventIntentsDriveTransitionsAndLeaveTheStateSticky() {
        Application app = RuntimeEnvironment.getApplication();
        CustomLocalBroadcastManager.init(app);
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        // Mapping the service thread to the main looper lets the idle calls below deliver the
        // event broadcasts before the state is checked.
        manager.registerThread(ThreadCallback.SERVICE_THREAD, Looper.getMainLooper());

        S idle = new S("idle"), checking = new S("checking"), ready = new S("ready"), done = new S("done");
        StateMachine machine = new StateMachine(idle) { };
        machine.addTransition(idle, new E("start"), checking);
        // The true flag marks this transition as one taken on entering checking without a further
        // event, as the later assertion on ready shows.
        machine.addTransition(checking, new E("checked"), ready, true);
        machine.addTransition(ready, new E("finish"), done);
        final List<String> entered = new ArrayList<String>();
        machine.setListener(done, new TransitionListener() {
            @Override
            public void onTransition(Event event) {
                entered.add(event.getEvent());
            }
        });
        machine.register(app);

        // The events travel in intents, so equal names must match the registered ones.
        manager.sendBroadcast(new EventIntent(new E("finish")));
        manager.sendBroadcast(new EventIntent(new E("start")));
        // One idle runs both broadcasts in order, and within it the automatic step from checking
        // to ready.
        shadowOf(Looper.getMainLooper()).idle();

        // "start" leads to checking, whose automatic transition goes on to ready; "finish" came too
        // early and was ignored.
        assertSame(ready, machine.getCurrentState());
        assertEquals(ready, ((CoyoteStateIntent) manager.getStickyIntent("CoyoteStateIntent")).getState());

        manager.sendBroadcast(new EventIntent(new E("finish")));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(done, machine.getCurrentState());
        // Only the move into done reaches the listener, and only once, carrying the name of the
        // event that caused it.
        assertEquals(1, entered.size());
        assertEquals("finish", entered.get(0));
    }
}
