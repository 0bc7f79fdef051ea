package com.fenlerix.android.jump.activity;

/**
 * Spinner entries; their names are compared against the selected spinner text.
 */
public enum ProfileActivity$Profil {
    UNLOCK, MAP_DISPLAY, ALERT_DISPLAY, ALERT_AUDIO, APP, DECLARATION
}
