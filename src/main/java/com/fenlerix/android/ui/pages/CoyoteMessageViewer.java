/*
 * Hosts message displays and decides which of them is on screen, holding at most one pending
 * display per message type. A static instance, set in onAttach and cleared in onDetach, lets
 * dispatchMessage and removeMessage reach the attached viewer; messages that arrive while no
 * viewer is attached are dropped. Server messages come through a receiver registered between
 * onStart and onStop. Each goes to enqueueMessage, which stores a display from createDisplay in
 * the slot for its type and shows it unless something outranks it. Alert broadcasts track how many
 * alerts are open; while any are, non-blocking displays are hidden, and showNext restores one when
 * the count returns to zero. Fragment work is posted to the UI thread under the single tag
 * "MESSAGE_FRAGMENT".
 */
package com.fenlerix.android.ui.pages;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.AlertBroadcastReceiver;
import com.fenlerix.android.app.broadcast.AlertEventListener;
import com.fenlerix.android.app.broadcast.CoyoteServerMessageBoxBroadcastReceiver;
import com.fenlerix.android.app.broadcast.ServerMessageListener2;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.ui.message.MessageDisplay;
import com.fenlerix.app.message.Message;
import com.fenlerix.app.message.ServerMessage;
import com.fenlerix.app.message.SystemMessage;

import eu.rennorex.fragment.FragmentTransactions;
import eu.rennorex.fragment.RennoRexFragment;

import java.util.ArrayList;

public abstract class CoyoteMessageViewer extends RennoRexFragment implements AlertEventListener, ServerMessageListener2 {

    /**
     * Array index is the priority: ServerMessage is 0 (highest) and SystemMessage is 1. Only these
     * exact classes match; a subclass gets -1 from priorityOf.
     */
    private final static Class[] messageTypes = new Class[] {ServerMessage.class, SystemMessage.class};
    private final boolean active = true;
    /**
     * Non-null only while a viewer is attached; read by the static dispatchMessage and
     * removeMessage.
     */
    private static CoyoteMessageViewer instance;
    private CoyoteServerMessageBoxBroadcastReceiver serverMessageReceiver = new CoyoteServerMessageBoxBroadcastReceiver(this);

    private AlertBroadcastReceiver alertReceiver = new AlertBroadcastReceiver(this);

    /**
     * One slot per message type, indexed by priority; null means nothing is pending for that type.
     */
    private ArrayList<MessageDisplay> displays = new ArrayList<>(messageTypes.length);

    /**
     * Alerts shown but not yet hidden; raised by showAlert2 and lowered by hideAlert.
     */
    private int alertCount = 0;


    public CoyoteMessageViewer () {
        // Filled with nulls because ArrayList.set needs an existing index; the capacity alone
        // leaves size 0 and set would throw IndexOutOfBoundsException.
        for (int i = 0; i < messageTypes.length; i++) {
            displays.add(null);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instance = this;
    }

    @Override
    public void onDetach () {
        super.onDetach();
        instance = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_viewer, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // Both receivers are live only between onStart and onStop.
        broadcastManager.registerReceiver(serverMessageReceiver, CoyoteServerMessageBoxBroadcastReceiver.getIntentFilter());
        broadcastManager.registerReceiver(alertReceiver, AlertBroadcastReceiver.createIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        broadcastManager.unregisterReceiver(serverMessageReceiver);
        broadcastManager.unregisterReceiver(alertReceiver);
    }

    /**
     * Synchronized because calls can come from broadcasts and, through removeDisplay, from a
     * display's timer thread.
     */
    private synchronized void enqueueMessage(Message message) {

        if (active) {
            // A new display is built on every call, including a re-dispatch from removeDisplay,
            // and replaces whatever object sat in that slot.
            MessageDisplay display = createDisplay(message);
            int priority = priorityOf(message);

            if (priority != -1) {
                // A newer message of the same type overwrites the pending one of that type.
                displays.set(priority, display);

                // Check si affichage de ce message peut être interrompu
                boolean blocking = false;
                // The scan includes the slot just filled, so a blocking new message finds itself
                // here and is then shown by the isBlocking branch below.
                for (int i = 0; i < displays.size(); i++) {
                    MessageDisplay displayed = displays.get(i);
                    if (displayed != null && displayed.isBlocking2()) {
                        blocking = true;
                        break;
                    }
                }

                if (!blocking && canShowMessages()) {
                    // Check si un message de priorité supérieure est déjà affiché
                    boolean hasHighestPriori = false;
                    // Only slots of higher priority are checked. Example: a SystemMessage (slot 1)
                    // that arrives while slot 0 holds a ServerMessage waits in slot 1. A
                    // ServerMessage (slot 0) runs this loop zero times and shows at once.
                    for (int i = priority - 1; i >= 0; i--) {
                        if (displays.get(i) != null) {
                            hasHighestPriori = true;
                            break;
                        }
                    }

                    if (!hasHighestPriori) {
                        // Affichage de ce nouveau message
                        showDisplay(display);
                        return;
                    }
                }
                // A blocking message is shown even while alerts are open or higher slots are
                // filled.
                if (message.isBlocking()) {
                    showDisplay(display);
                }
            } else {
                String.format("internShowMessage wrong priority %d", priority);
            }
        }
    }

    /**
     * Returns whether an attached viewer took the message; otherwise the message is dropped.
     */
    private static boolean dispatchMessage(Message message) {
        CoyoteMessageViewer viewer = instance;
        boolean dispatched = false;
        if (viewer != null) {
            viewer.enqueueMessage(message);
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * Matching uses the exact runtime class, so the result is 0, 1 or -1.
     */
    private static int priorityOf(Message message) {
        for (int i = 0; i < messageTypes.length; i++) {
            if (messageTypes[i].equals(message.getClass())) {
                return i;
            }
        }
        return -1;
    }

    private void showDisplay(final MessageDisplay display) {
        // May be called from a background thread; the fragment work is posted to the UI thread,
        // and nothing happens if the viewer has no activity at call time.
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                final boolean animate = true;

                @Override
                public final void run() {

                    // Ensure this fragment is still attached
                    if (getFragmentManager() != null) {

                        // Because every display uses the same tag, at most one current display is
                        // found and taken off in the same transaction that adds the next.
                        MessageDisplay current = (MessageDisplay) getFragmentManager().findFragmentByTag("MESSAGE_FRAGMENT");

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        if (animate) {
                            transaction.setCustomAnimations(R.anim.open_message, R.anim.close_message);
                        }

                        // Hide the current message, if any
                        if (getActivity() != null && current != null) {
                            current.setDisplayed(false);
                            transaction.remove(current);
                        }

                        // Show the next message, if any
                        if (getActivity() != null && display != null) {
                            // Blocking displays go to the full-screen container and others to the
                            // regular one. commitAllowingStateLoss lets this run after the
                            // activity state is saved, though such a transaction can be lost if
                            // the activity is restored.
                            transaction.replace(display.isBlocking2()
                                    ? R.id.messagePlaceHolderFullScreen : R.id.messagePlaceHolder,
                                    display, "MESSAGE_FRAGMENT").commitAllowingStateLoss();

                            // The flag is set once the transaction is committed.
                            display.setDisplayed(true);
                            display.isBlocking2();
                            display.isBackgroundClickable();
                            display.isCloseable();
                            onShow();
                        }

                        FragmentTransactions.executePendingTransactions(getFragmentManager());
                    }
                }
            });
        }
    }

    protected boolean canShowMessages () {
        // Default rule: messages may show only while no alert is open; subclasses may override it.
        return alertCount == 0;
    }

    private synchronized void removeDisplay(MessageDisplay display) {
        // A display whose message type is not listed leaves all state untouched.
        int priority = priorityOf(display.getMessage());
        if (priority != -1) {
            // After clearing, the highest-priority remaining slot is re-dispatched, and the
            // replacement display removes the tagged current one when shown. Only when every slot
            // is empty is the removed display taken off here. Example: with slots [Server,
            // System], dismissing Server re-dispatches System, which has no higher slot and shows.
            displays.set(priority, null);
            for (int i = 0; i < displays.size(); i++) {
                MessageDisplay displayed = displays.get(i);
                if (displayed != null) {
                    dispatchMessage(displayed.getMessage());
                    return;
                }
            }
            hideDisplay(display);
        }
    }

    public static void removeMessage (MessageDisplay display) {
        // Does nothing when no viewer is attached.
        CoyoteMessageViewer viewer = instance;
        if (viewer != null) {
            viewer.removeDisplay(display);
        }
    }

    private void hideDisplay(final MessageDisplay display) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Cleared even if the fragment manager is gone, so hideAllDisplays will not
                    // pick this display again.
                    display.setDisplayed(false);
                    // Skipped when this fragment is no longer attached.
                    FragmentManager fm = getFragmentManager();
                    if (fm == null) {
                        return;
                    }
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.open_message, R.anim.close_message)
                            .remove(display).commitAllowingStateLoss();
                    FragmentTransactions.executePendingTransactions(fm);
                    // Runs after each hidden display, whether it came from removeDisplay or from
                    // hideAllDisplays.
                    onHideViewer();
                }
            });
        }
    }

    /**
     * Slots stay filled so showNext can bring a display back after the alerts close; blocking
     * displays stay on screen.
     */
    private synchronized void hideAllDisplays () {
        for (int i = 0; i < displays.size(); i++) {
            MessageDisplay display = displays.get(i);
            if (display != null && !display.isBlocking2() && display.isDisplayed()) {
                hideDisplay(display);
            }
        }
    }

    /**
     * A blocking display wins whatever its slot; otherwise the lowest index wins.
     */
    private synchronized void showNext() {
        if (canShowMessages()) {
            // Chercher un éventuel message bloquant
            MessageDisplay display = null;
            for (int i = 0; i < displays.size(); i++) {
                display = displays.get(i);
                if (display != null && display.isBlocking2()) {
                    break;
                }
                display = null;
            }

            if (display != null) {
                showDisplay(display);
            } else {
                // Afficher le message de priorité la plus haute (s'il y en a un)
                for (int i = 0; i < displays.size(); i++) {
                    display = displays.get(i);
                    if (display != null) {
                        showDisplay(display);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The display returned must carry the message in its arguments under "message"; priority and
     * blocking checks read it from there.
     */
    protected abstract MessageDisplay createDisplay(Message message);

    @Override
    public final void onServerMessage(final ServerMessage message) {
        dispatchMessage(message);
    }

    @Override
    public final void showAlert2(final AlertModelOld alert) {
        // Alerts can nest: after two showAlert2 calls and one hideAlert, the count is 1 and
        // showNext shows nothing.
        alertCount++;
        hideAllDisplays();
    }

    @Override
    public final void hideAlert(final AlertModelOld alert) {
        // The count has no floor; a hideAlert without a matching showAlert2 takes it below zero,
        // and canShowMessages then stays false until it returns to zero.
        alertCount--;
        showNext();
    }

    /**
     * Called on the UI thread after each display is committed.
     */
    protected void onShow () {
        // Placeholder method
    }

    /**
     * Called on the UI thread after each display is removed by hideDisplay.
     */
    protected void onHideViewer() {}
}
