/*
 * Single callback receiving the updated SettingsConfiguration whenever it is delivered.
 */
package com.fenlerix.library.common.listener.settings;

import com.fenlerix.library.common.model.settings.SettingsConfiguration;

public interface SettingsListener {
    void on_settings_updated(SettingsConfiguration settingsConfiguration );
}
