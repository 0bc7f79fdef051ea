/*
 * Callback with no arguments, fired when the settings configuration changes.
 */
package com.fenlerix.android.app.broadcast;

public interface SettingsChangedListener {

    void onSettingsChanged();
}
