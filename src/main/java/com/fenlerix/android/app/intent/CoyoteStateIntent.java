/*
 * Carries a state machine State in the "state" extra; getState casts it back when the intent is
 * received.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import eu.rennorex.android.statemachine.State;

public class CoyoteStateIntent extends Intent {

    public CoyoteStateIntent(final State gpsState) {
        super("CoyoteStateIntent");
        putExtra("state",gpsState);
    }

    public final State getState() {
        return (State)getSerializableExtra("state");
    }
}
