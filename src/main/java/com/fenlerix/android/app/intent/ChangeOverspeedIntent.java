/*
 * Builds overspeed control intents whose action string is the name of an OverspeedAction constant,
 * so receivers match on names such as "PAUSE_OVERSPEED". Only the static factories are public.
 * Alert variants attach an AlertModelOld under "OverspeedAlert" and map variants attach no alert.
 * Start variants add two ints under "OverspeedDelay" and "OverspeedMode", update variants add only
 * the delay, and stop and pause variants add neither. getOverspeedAlert reads the alert back on
 * the receiving side.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

public class ChangeOverspeedIntent extends Intent {

    /**
     * Each constant also serves as an action string through name(), so renaming one changes the
     * action a receiver must filter on.
     */
    public enum OverspeedAction {
        START_BEEP_ALERT_OVERSPEED,
        UPDATE_BEEP_ALERT_OVERSPEED,
        STOP_BEEP_ALERT_OVERSPEED,
        START_FLASH_ALERT_OVERSPEED,
        UPDATE_FLASH_ALERT_OVERSPEED,
        STOP_FLASH_ALERT_OVERSPEED,
        START_BEEP_MAP_OVERSPEED,
        STOP_BEEP_MAP_OVERSPEED,
        START_FLASH_MAP_OVERSPEED,
        STOP_FLASH_MAP_OVERSPEED,
        PAUSE_OVERSPEED
    }

    /**
     * Used by the map and pause factories, which have no alert to attach.
     */
    private ChangeOverspeedIntent(OverspeedAction action) {
        super(action.name());
    }

    /**
     * Used by the alert factories; the alert stored here is what getOverspeedAlert returns.
     */
    private ChangeOverspeedIntent(OverspeedAction action, AlertModelOld alertModel) {
        super(action.name());
        putExtra("OverspeedAlert", alertModel);
    }

    /**
     * The type argument goes under "OverspeedDelay" and value under "OverspeedMode", so
     * startBeepAlertOverspeed(alert, 2, 5) yields a delay extra of 2 and a mode extra of 5.
     */
    public static ChangeOverspeedIntent startBeepAlertOverspeed(AlertModelOld alertModel, int type, int value) {
        ChangeOverspeedIntent intent = new ChangeOverspeedIntent(OverspeedAction.START_BEEP_ALERT_OVERSPEED, alertModel);
        intent.putExtra("OverspeedDelay", type);
        intent.putExtra("OverspeedMode", value);
        return intent;
    }

    /**
     * Carries the alert and a new delay but no mode, so a receiver reading "OverspeedMode" gets
     * its own default value.
     */
    public static ChangeOverspeedIntent updateBeepAlertOverspeed(AlertModelOld alertModel, int type) {
        ChangeOverspeedIntent intent = new ChangeOverspeedIntent(OverspeedAction.UPDATE_BEEP_ALERT_OVERSPEED, alertModel);
        intent.putExtra("OverspeedDelay", type);
        return intent;
    }

    /**
     * A stop intent needs only the alert, with no delay or mode.
     */
    public static ChangeOverspeedIntent stopBeepAlertOverspeed(AlertModelOld alertModel) {
        return new ChangeOverspeedIntent(OverspeedAction.STOP_BEEP_ALERT_OVERSPEED, alertModel);
    }

    /**
     * Same extras as startBeepAlertOverspeed; only the action differs.
     */
    public static ChangeOverspeedIntent startFlashAlertOverspeed(AlertModelOld alertModel, int type, int value) {
        ChangeOverspeedIntent intent = new ChangeOverspeedIntent(OverspeedAction.START_FLASH_ALERT_OVERSPEED, alertModel);
        intent.putExtra("OverspeedDelay", type);
        intent.putExtra("OverspeedMode", value);
        return intent;
    }


    public static ChangeOverspeedIntent updateFlashAlertOverspeed(AlertModelOld alertModel, int type) {
        ChangeOverspeedIntent intent = new ChangeOverspeedIntent(OverspeedAction.UPDATE_FLASH_ALERT_OVERSPEED, alertModel);
        intent.putExtra("OverspeedDelay", type);
        return intent;
    }

    public static ChangeOverspeedIntent stopFlashAlertOverspeed(AlertModelOld alertModel) {
        return new ChangeOverspeedIntent(OverspeedAction.STOP_FLASH_ALERT_OVERSPEED, alertModel);
    }

    /**
     * Map variants carry no alert, so getOverspeedAlert returns null on intents built here.
     */
    public static ChangeOverspeedIntent startBeepMapOverspeed(int type, int value) {
        ChangeOverspeedIntent intent = new ChangeOverspeedIntent(OverspeedAction.START_BEEP_MAP_OVERSPEED);
        intent.putExtra("OverspeedDelay", type);
        intent.putExtra("OverspeedMode", value);
        return intent;
    }

    public static ChangeOverspeedIntent stopBeepMapOverspeed() {
        return new ChangeOverspeedIntent(OverspeedAction.STOP_BEEP_MAP_OVERSPEED);
    }

    public static ChangeOverspeedIntent startFlashMapOverspeed(int type, int value) {
        ChangeOverspeedIntent intent = new ChangeOverspeedIntent(OverspeedAction.START_FLASH_MAP_OVERSPEED);
        intent.putExtra("OverspeedDelay", type);
        intent.putExtra("OverspeedMode", value);
        return intent;
    }

    public static ChangeOverspeedIntent stopFlashMapOverspeed() {
        return new ChangeOverspeedIntent(OverspeedAction.STOP_FLASH_MAP_OVERSPEED);
    }

    /**
     * The pause intent carries no extras at all.
     */
    public static ChangeOverspeedIntent pauseOverspeed() {
        return new ChangeOverspeedIntent(OverspeedAction.PAUSE_OVERSPEED);
    }

    /**
     * Returns null for the map and pause intents, which never set "OverspeedAlert".
     */
    public final AlertModelOld getOverspeedAlert() {
        return (AlertModelOld) getSerializableExtra("OverspeedAlert");
    }

}// end class
