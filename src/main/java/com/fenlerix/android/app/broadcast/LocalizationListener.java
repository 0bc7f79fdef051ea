package com.fenlerix.android.app.broadcast;

import com.fenlerix.carto.Localisation;

/**
 * Callback invoked when the Localization changes.
 */
public interface LocalizationListener {
    /**
     * The method to be overrided to handle localization change
     * @param localization the new Localization
     */
    void onLocalizationChanged(Localisation localization);
}
