/*
 * Replaces the stored configuration with the current version code and, when a configuration is
 * given, its name as app id. It then reapplies the app id, taking the stored value first and the
 * package metadata second.
 */
package com.evriza.capptain;

import android.content.SharedPreferences;

import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.util.PreferencesHelper;

final class ConfigurationTask implements Runnable {

    final SessionBinder binder;
    final CapptainConfiguration configuration;

    ConfigurationTask(SessionBinder binder, CapptainConfiguration capptainConfiguration) {
        this.binder = binder;
        this.configuration = capptainConfiguration;
    }

    @Override
    public final void run() {
        SharedPreferences.Editor editor = binder.configPrefs.edit();
        // clear() drops any earlier app id, so a null configuration makes updateAppId fall back to
        // the metadata value.
        editor.clear();
        // The stored version code lets open() keep these preferences while the package version
        // stays the same.
        editor.putInt("versionCode", binder.versionCode);
        if (configuration != null) {
            editor.putString("appId", configuration.getName());
        }
        editor.commit();
        binder.updateAppId(PreferencesHelper.getMetaData(AppContext.getContext(), binder.packageName));
    }
}
