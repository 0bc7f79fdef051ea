/*
 * Background task that imports four bundled profile JSON files into the application unless a flag
 * in the default preferences says they are already loaded. It then starts Couchbase sync with the
 * app version, whether or not the profiles were loaded.
 */
package com.fenlerix.android.n3.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fenlerix.android.couchbase.CouchbaseSync;

final class DefaultProfilesLoader extends AsyncTask<Void, Void, Void> {

    final N3Application application;

    DefaultProfilesLoader(N3Application application){
        this.application = application;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.application.getApplicationContext());
        // An absent key reads as false, so a fresh install takes the loading branch.
        boolean defaultDataConfigured = preferences.getBoolean("isAlertProfileDefaultAssetFileLoaded", false);
        if (!defaultDataConfigured) {
            // The four loads run in this fixed order through N3Application's static helper, and
            // each is given a profiles/ path.
            N3Application.loadDefaultAlertProfile(this.application, "profiles/app_profiles_default.json");
            N3Application.loadDefaultAlertProfile(this.application, "profiles/unlocks_default.json");
            N3Application.loadDefaultAlertProfile(this.application, "profiles/declaration_profiles_default.json");
            N3Application.loadDefaultAlertProfile(this.application, "profiles/alert_profiles_default.json");
        }
        // Init CouchBase
        CouchbaseSync.getInstance().start(this.application.getApplicationContext(), N3Application.getAppVersion());

        return null;
    }
}
