/*
 * Base for the country update intents: it sets the given action and stores the country code and
 * service level as extras under fixed keys.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public abstract class ACountryUpdateIntent extends Intent {

    public ACountryUpdateIntent(String action, String countryCode, int serviceLevel) {
        // Chains to the private constructor, which sets the action and the country code, then adds
        // the service level.
        this(action,countryCode);
        putExtra("serviceLevel", serviceLevel);
    }

    private ACountryUpdateIntent(String action, String countryCode) {
        super(action);
        putExtra("countryCode",countryCode);
    }


}
