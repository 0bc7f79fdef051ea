/*
 * Country update intent with the fixed action "CountryServerUpdateIntent" that carries a
 * caller-supplied country code and service level.
 */
package com.fenlerix.android.app.intent;

public class CountryServerUpdateIntent extends ACountryUpdateIntent {

    public CountryServerUpdateIntent(String countryCode, int serviceLevel) {
        super("CountryServerUpdateIntent", countryCode, serviceLevel);
    }

}// end class
