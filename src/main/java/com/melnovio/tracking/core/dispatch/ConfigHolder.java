/*
 * Keeps the PreferenceStore and Context that EventQueue passes in; this class stores them and does
 * nothing more with them.
 */
package com.melnovio.tracking.core.dispatch;

import android.content.Context;

import com.melnovio.tracking.core.storage.PreferenceStore;

final class ConfigHolder {
    private Context context;
    private PreferenceStore store;

    public ConfigHolder(PreferenceStore preferences, Context context) {
        this.store = preferences;
        this.context = context;
    }
}
