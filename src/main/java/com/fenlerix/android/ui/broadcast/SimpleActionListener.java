/*
 * Callback interface with one argument-free method, onTrigger, used to signal an event.
 */
package com.fenlerix.android.ui.broadcast;

public interface SimpleActionListener {
    void onTrigger();
}
