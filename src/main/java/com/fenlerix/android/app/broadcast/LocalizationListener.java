package com.fenlerix.android.app.broadcast;

import com.fenlerix.localization.Localization;

/**
 * Callback invoked when the Localization changes.
 */
public interface LocalizationListener {
    /**
     * The method to be overrided to handle localization change
     * @param localization the new Localization
     */
    void onLocalizationChanged(Localization localization);
}
