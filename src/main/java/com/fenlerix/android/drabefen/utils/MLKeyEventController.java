/*
 * Turns raw key events into short, long and rotate actions, but only while ICoyoteNewApplication
 * reports isDrabeFenConnected. dispatchKeyEvent follows one press across its down and up events
 * using pressCount and longPressSent. It calls mapKeyEvent to choose the action and dispatchAction
 * to hand it to the most recently added listener. The public methods synchronize on the one shared
 * instance.
 */
package com.fenlerix.android.drabefen.utils;

import android.view.KeyEvent;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.util.ArrayList;

public final class MLKeyEventController {

    private static MLKeyEventController instance;

    public enum MLAction {
        MLActionRotateLeft,
        MLActionRotateRight,
        MLActionShortUp,
        MLActionLongUp,
        MLActionShortDown,
        MLActionLongDown,
        MLActionShortRight,
        MLActionLongRight,
        MLActionShortLeft,
        MLActionLongLeft,
        MLActionShortEnter,
        MLActionLongEnter,
        MLActionUnknown
    }

    /**
     * Counts ACTION_DOWN events in the current press, key repeats included; reset on ACTION_UP.
     */
    private int pressCount = 0;
    /**
     * Set once the long action for the held key has been sent, so each hold yields at most one
     * long action.
     */
    private boolean longPressSent;
    private ArrayList<KeyEventListener> listeners = new ArrayList<>();


    public final synchronized void addListener(KeyEventListener newEntry) {
        if(!listeners.contains(newEntry)) {
            // Inserted at the front, so the newest listener shadows earlier ones; adding a
            // listener already present does nothing.
            listeners.add(0, newEntry);
        }
    }

    public final synchronized void removeListener(KeyEventListener newEntry) {
        if(listeners.contains(newEntry)) {
            listeners.remove(newEntry);
        }
    }

    /**
     * Returns true, consuming the event, for every event while connected, even when no action is
     * sent; otherwise returns false.
     */
    public final synchronized boolean dispatchKeyEvent(KeyEvent event)  {
        boolean result = false;
        if(ICoyoteNewApplication.getInstance().isDrabeFenConnected()) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // The first repeat of a held key sends the long action. For example, down with
                    // repeat 0 makes pressCount 1, down with repeat 1 sends the long action and
                    // makes it 2, and the following up sends nothing.
                    if(event.getRepeatCount() > 0 && !longPressSent) {
                        dispatchAction(mapKeyEvent(event, true));
                        longPressSent = true;
                    }
                    ++pressCount;
                    break;
                case KeyEvent.ACTION_UP:
                    // A tap is one down then one up with pressCount 1, so the short action fires;
                    // any hold reaches a pressCount of at least 2 and is skipped here.
                    if(!longPressSent && pressCount < 2) {
                        dispatchAction(mapKeyEvent(event, false));
                    }
                    pressCount = 0;
                    longPressSent = false;
                    break;
            }
            result = true;
        }
        return result;
    }

    private synchronized void dispatchAction(MLAction action) {
        if(listeners.size() > 0) {
            // Only the front listener is told; its boolean result is ignored, and nothing falls
            // through to older listeners.
            listeners.get(0).onAction(action);
        }
    }

    public static MLKeyEventController getInstance() {
        if(instance == null) {
            instance = new MLKeyEventController();
        }
        return instance;
    }


    private static MLAction mapKeyEvent(KeyEvent event, boolean longpress) {
        MLAction action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                action = longpress ? MLAction.MLActionLongUp : MLAction.MLActionShortUp;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                action = longpress ? MLAction.MLActionLongDown : MLAction.MLActionShortDown;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                action = longpress ? MLAction.MLActionLongRight : MLAction.MLActionShortRight;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                action = longpress ? MLAction.MLActionLongLeft : MLAction.MLActionShortLeft;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                action = longpress ? MLAction.MLActionLongEnter : MLAction.MLActionShortEnter;
                break;
            case KeyEvent.KEYCODE_TAB:
                // TAB ignores the long-press flag: Shift selects left rotation, otherwise right. A
                // tap and a hold of TAB therefore each produce exactly one rotate action.
                action = event.isShiftPressed() ? MLAction.MLActionRotateLeft : MLAction.MLActionRotateRight;
                break;
            default:
                action = MLAction.MLActionUnknown;
                break;
        }
        return action;
    }
}
