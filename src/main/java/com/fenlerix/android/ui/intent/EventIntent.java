/*
 * Wraps a state machine Event under the "event" extra of action "EventIntent", and getEvent reads
 * it back with a cast.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

import eu.rennorex.android.statemachine.Event;

public class EventIntent extends Intent {
    public EventIntent(Event e) {
        super("EventIntent");
        putExtra("event", e);
    }

    public final Event getEvent() {
        return (Event)this.getSerializableExtra("event");
    }
}
