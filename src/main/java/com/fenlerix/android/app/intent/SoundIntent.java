/*
 * Builds sound playback and mute control intents whose action is the name of a SoundAction
 * constant. The two constructors set the action and, when given an alert, copy its model, POI type
 * and country code into extras. The static factories add speed limit, overspeed, beep or country
 * display extras on top of that. Receivers read the country, speed limit and POI type back through
 * the getters, which fall back to defaults when an extra is missing.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

public class SoundIntent extends Intent {

    /**
     * Each constant's name() becomes the intent action, so renaming a constant changes what
     * receivers must match.
     */
    public enum SoundAction {
        PLAY_BIP_MOTO,
        PLAY_TEST_ANNOUNCE,
        PLAY_GINGLE,
        PLAY_CLICK,
        PLAY_BIP,
        PLAY_BIP_DECLARATION_SAME_WAY,
        PLAY_BIP_DECLARATION_OPPOSITE_WAY,
        PLAY_BIP_QUESTION,
        PLAY_BIP_QUESTION_REMINDER,
        PLAY_BIP_NO_ANSWER,
        PLAY_BIP_THX,
        PLAY_BIP_REMINDER,
        PLAY_BIP_REPORT_SPEED_LIMIT_CHANGED,
        PLAY_BIP_SPEED_LIMIT_CHANGED,
        PLAY_BIP_ALERT_ANNOUNCE,
        PLAY_ALERT_ANNOUNCE,
        PLAY_ALERT_SPEED_LIMIT_CHANGED_ANNOUNCE,
        PLAY_BIP_SECURITY_MESSAGE,
        PLAY_BIP_SERVER_MESSAGE,
        PLAY_BIP_QUICK_MENU,
        PLAY_BIP_DROWSINESS,
        PLAY_DROWSINESS_ANNOUNCE,
        CHANGE_OVERSPEED,
        MUTE_OVERSPEED,
        UNMUTE_OVERSPEED,
        MUTE_GENERAL,
        UNMUTE_GENERAL,
        PAUSE,
        RESUME,
        PLAY_BIP_GPS_RECOVERED,
        PLAY_BIP_GPS_LOST,
        PLAY_GPS_PROBLEM,
        PLAY_BIP_JUMP_ON,
        PLAY_BIP_JUMP_OFF,
        PLAY_BIP_ARRIVED_AT_DESTINATION,
        PLAY_BIP_MODIFICATION_CONDITION,
        PLAY_BIP_BAD_NEWS
    }

    /**
     * Every other constructor and factory starts from this one; PLAY_BIP, for example, gives the
     * action "PLAY_BIP".
     */
    public SoundIntent(SoundAction action) {
        super(action.name());
    }

    /**
     * Calls getPoiType and getCountryCode on the alert, so a null alertModel throws
     * NullPointerException; both values are copied so receivers can read them without unpacking
     * the model.
     */
    public SoundIntent(SoundAction action, AlertModelOld alertModel) {
        this(action);
        putExtra("ALERT_MODEL_KEY", alertModel);
        putExtra("POI_TYPE_KEY", alertModel.getPoiType());
        putExtra("COUNTRY_KEY", alertModel.getCountryCode());
    }

    /**
     * Adds the limit under "SPEED_LIMIT_KEY" on top of the alert extras, and getSpeedLimit reads
     * it back.
     */
    public static SoundIntent createSpeedLimitSound(SoundAction action, AlertModelOld alert, int limit) {
        SoundIntent sound = new SoundIntent(action, alert);
        sound.putExtra("SPEED_LIMIT_KEY", limit);
        return sound;
    }

    /**
     * No alert model is attached, so getPoiType returns its default and getCountryCode returns an
     * empty string.
     */
    public static SoundIntent createOverspeedSound(SoundAction action, int overspeed, int alertType, String alertId) {
        SoundIntent sound = new SoundIntent(action);
        sound.putExtra("OVERSPEED_KEY", overspeed);
        sound.putExtra("OVERSPEED_ALERT_TYPE_KEY", alertType);
        sound.putExtra("OVERSPEED_ALERT_ID_KEY", alertId);
        return sound;
    }

    /**
     * Beep count and progress go under separate keys next to the alert extras, e.g.
     * createBeepSound(a, m, 3, 50) stores 3 and 50.
     */
    public static SoundIntent createBeepSound(SoundAction action, AlertModelOld alertModelOld, int numberBeep, int progress) {
        SoundIntent sound = new SoundIntent(action, alertModelOld);
        sound.putExtra("BEEP_NUMBER_KEY", numberBeep);
        sound.putExtra("PROGRESS_KEY", progress);
        return sound;
    }

    /**
     * Créé un intent de lecture du son du pays.
     *
     * @param action : Action à réaliser.
     * @param countryCode : Code du pays dont le son est annoncé.
     * @param cameraDisplayed : Affiche-on les caméras en overlay ?
     * @return Le {@link SoundIntent} correspondant.
     */
    public static SoundIntent createCountrySound(SoundAction action, String countryCode, boolean cameraDisplayed) {
        SoundIntent sound = new SoundIntent(action);
        // Uses the same key as the alert constructor, so getCountryCode works for both kinds of
        // intent.
        sound.putExtra("COUNTRY_KEY", countryCode);
        sound.putExtra("CAN_DISPLAY_CAMERA_KEY", cameraDisplayed);
        return sound;
    }

    public final String getCountryCode() {
        // Reads the extra twice; a missing country yields an empty string, never null.
        return getStringExtra("COUNTRY_KEY") != null ? getStringExtra("COUNTRY_KEY") : "";
    }

    public final int getSpeedLimit() {
        // Returns -111 when no speed limit extra was set, as for intents not built by
        // createSpeedLimitSound.
        return getIntExtra("SPEED_LIMIT_KEY", -111);
    }

    public final int getPoiType() {
        // Returns 225 when no POI type extra was set, which is the case for every intent built
        // without an alert model.
        return getIntExtra("POI_TYPE_KEY", 225);
    }

}// end class
