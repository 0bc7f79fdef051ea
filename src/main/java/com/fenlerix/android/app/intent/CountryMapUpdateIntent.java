/*
 * Country update intent built with a null action, a null country code and service level 0; its
 * constructor is protected.
 */
package com.fenlerix.android.app.intent;

public class CountryMapUpdateIntent extends ACountryUpdateIntent {
    protected CountryMapUpdateIntent() {
        super(null, null,0);
    }
}
