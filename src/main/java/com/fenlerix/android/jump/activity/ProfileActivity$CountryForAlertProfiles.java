package com.fenlerix.android.jump.activity;

/**
 * Spinner entries for the country; NONE comes first and is the default.
 */
public enum ProfileActivity$CountryForAlertProfiles {
    NONE, FR, BE, DE, ES, IT, NL
}
