/*
 * Keeps the event URLs waiting to be sent, backed by the "TMPersistedURLS" list in the
 * PreferenceStore. removeUrl and clear write the list back through persist, so the stored copy
 * matches the list in memory after each change. EventDispatcher reads the head with peekUrl and
 * removes that entry by value once it has been delivered.
 */
package com.melnovio.tracking.core.dispatch;

import android.content.Context;

import com.melnovio.tracking.core.TrackingConfig;
import com.melnovio.tracking.core.storage.PreferenceStore;

import java.util.Vector;

public final class EventQueue {
    private ConfigHolder holder;
    private Context context;
    private Vector<String> urls;
    private PreferenceStore store;

    public EventQueue(PreferenceStore preferences, Context context) {
        this.store = preferences;
        this.context = context;
        this.holder = new ConfigHolder(this.store, this.context);
        this.urls = this.store.getStringList("TMPersistedURLS");
        // A single entry without "SDKVersion=1.7.0" discards the whole stored queue, not only that
        // entry.
        for (String url : this.urls) {
            if (!url.contains("SDKVersion=1.7.0")) {
                clear();
                break;
            }
        }
    }

    /**
     * The referrer goes under its own key and is not added to the URL list.
     */
    public final void storeReferrer(String referrer) {
        this.store.putString2("TMStoredReferrrerData", referrer);
        boolean debugMode = TrackingConfig.debugMode;
    }

    public final String peekUrl() {
        if (this.urls.size() > 0) {
            return this.urls.elementAt(0);
        }
        return null;
    }

    /**
     * Removes the first equal entry; a URL that is not in the list leaves storage unchanged.
     */
    public final void removeUrl(String url) {
        if (this.urls.contains(url)) {
            synchronized (this) {
                this.urls.remove(url);
                persist();
            }
        }
    }

    public final int size() {
        return this.urls.size();
    }

    /**
     * Fifty entries is the point at which EventDispatcher starts counting failures in a row.
     */
    public final boolean isFull() {
        return this.urls.size() >= 50;
    }

    public final void clear() {
        this.urls.clear();
        persist();
    }

    private void persist() {
        StringBuilder sb = new StringBuilder("Currently ");
        sb.append(this.urls.size()).append(" Events in the Queue");
        boolean debugMode = TrackingConfig.debugMode;
        this.store.putStringList("TMPersistedURLS", this.urls);
    }
}
