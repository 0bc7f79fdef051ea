package com.fenlerix.android.app.broadcast;

import eu.rennorex.android.statemachine.State;

/**
 * Callback invoked when the state machine's State changes.
 */
public interface StateListener {
    /**
     * The method to be overrided to handle state change
     * @param state the new State
     */
    void onStateChanged(State state);
}
