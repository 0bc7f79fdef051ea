/*
 * Turns overspeed intents into calls on a weakly held AlertStatusListener. The two static filters
 * pick the beep or the flash family of actions, and both include PAUSE_OVERSPEED, so either
 * registration also receives pauses. onReceive maps the intent action name to an OverspeedAction
 * constant and dispatches on it, reading integer extras where a callback needs them.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.ChangeOverspeedIntent;
import com.fenlerix.android.app.intent.ChangeOverspeedIntent.OverspeedAction;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class ChangeOverspeedBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Held weakly so this receiver does not keep the listener reachable; once it has been
     * collected, every broadcast is ignored.
     */
    private WeakReference<AlertStatusListener> overspeedListener;

    /**
     * Covers the beep alert start, update and stop actions, the beep map start and stop actions,
     * and the shared pause action.
     */
    public static IntentFilter getBeepAlertIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OverspeedAction.START_BEEP_ALERT_OVERSPEED.name());
        filter.addAction(OverspeedAction.UPDATE_BEEP_ALERT_OVERSPEED.name());
        filter.addAction(OverspeedAction.STOP_BEEP_ALERT_OVERSPEED.name());
        filter.addAction(OverspeedAction.START_BEEP_MAP_OVERSPEED.name());
        filter.addAction(OverspeedAction.STOP_BEEP_MAP_OVERSPEED.name());
        filter.addAction(OverspeedAction.PAUSE_OVERSPEED.name());
        return filter;
    }

    /**
     * Same layout as the beep filter but for the flash actions; PAUSE_OVERSPEED sits in both
     * filters.
     */
    public static IntentFilter getFlashAlertIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OverspeedAction.START_FLASH_ALERT_OVERSPEED.name());
        filter.addAction(OverspeedAction.UPDATE_FLASH_ALERT_OVERSPEED.name());
        filter.addAction(OverspeedAction.STOP_FLASH_ALERT_OVERSPEED.name());
        filter.addAction(OverspeedAction.START_FLASH_MAP_OVERSPEED.name());
        filter.addAction(OverspeedAction.STOP_FLASH_MAP_OVERSPEED.name());
        filter.addAction(OverspeedAction.PAUSE_OVERSPEED.name());
        return filter;
    }

    /**
     * The ThreadCallback goes to the base class; a null listener gives a reference whose get
     * always returns null, so nothing is ever dispatched.
     */
    public ChangeOverspeedBroadcastReceiver(ThreadCallback threadCallback, AlertStatusListener listener) {
        super(threadCallback);
        this.overspeedListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertStatusListener listener = this.overspeedListener.get();
        if (listener != null) {
            // Enum.valueOf needs the action to be exactly a constant name such as
            // START_BEEP_ALERT_OVERSPEED; any other string throws IllegalArgumentException and a
            // null action throws NullPointerException.
            OverspeedAction action = OverspeedAction.valueOf(intent.getAction());
            // The intent must be a ChangeOverspeedIntent or this cast throws ClassCastException.
            ChangeOverspeedIntent changeOverspeedIntent = (ChangeOverspeedIntent) intent;
            switch (action) {
                case START_BEEP_ALERT_OVERSPEED:
                case START_FLASH_ALERT_OVERSPEED:
                    // Missing extras fall back to a delay of 0 and a mode of 1, so an intent
                    // carrying only OverspeedDelay=30 yields onAlertUpdated(alert, 30, 1).
                    listener.onAlertUpdated(changeOverspeedIntent.getOverspeedAlert(), changeOverspeedIntent.getIntExtra("OverspeedDelay", 0), changeOverspeedIntent.getIntExtra("OverspeedMode", 1));
                    return;
                case UPDATE_BEEP_ALERT_OVERSPEED:
                case UPDATE_FLASH_ALERT_OVERSPEED:
                    changeOverspeedIntent.getOverspeedAlert();
                    int delay = changeOverspeedIntent.getIntExtra("OverspeedDelay", 0);
                    listener.onSpeedChanged(delay);
                    return;
                case STOP_BEEP_ALERT_OVERSPEED:
                case STOP_FLASH_ALERT_OVERSPEED:
                    changeOverspeedIntent.getOverspeedAlert();
                    listener.onStarted();
                    return;
                case START_BEEP_MAP_OVERSPEED:
                case START_FLASH_MAP_OVERSPEED:
                    // The map start actions pass the OverspeedDelay extra, default 0, to
                    // onDistanceChanged.
                    int speed = changeOverspeedIntent.getIntExtra("OverspeedDelay", 0);
                    changeOverspeedIntent.getIntExtra("OverspeedMode", 1);
                    listener.onDistanceChanged(speed);
                    return;
                case PAUSE_OVERSPEED:
                    listener.onReset();
                    return;
                case STOP_BEEP_MAP_OVERSPEED:
                case STOP_FLASH_MAP_OVERSPEED:
                    listener.onStopped();
                    return;
                default:
                    return;
            }
        }
    }
}
