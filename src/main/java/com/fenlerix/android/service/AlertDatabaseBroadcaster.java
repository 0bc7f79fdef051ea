/*
 * Turns alert database callbacks into local broadcasts. The current and activated callbacks send
 * the same pair of intents: country and service level first, then the loaded database. An update
 * instead sends the loaded database followed by an update-completed intent carrying both models,
 * with no country intent.
 */
package com.fenlerix.android.service;

import android.content.Context;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.intent.DatabaseLoadedIntent;
import com.fenlerix.android.app.intent.DatabaseUpdateCompletedIntent;
import com.fenlerix.library.common.listener.alert.AlertDatabaseListener;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;

public final class AlertDatabaseBroadcaster implements AlertDatabaseListener {
    private Context context;

    public AlertDatabaseBroadcaster(Context c) {
        super();

        context = c;
    }

    @Override
    public final void onCurrentAlertDatabase(AlertDatabaseModel alertDatabase) {
        // Delegating means the current database is announced exactly like a newly activated one.
        onAlertDatabaseActivated(alertDatabase);
    }

    @Override
    public final void onAlertDatabaseActivated(AlertDatabaseModel alertDatabaseModel) {
        final CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
        // Country and service level are sent before the loaded-database intent.
        final CountryServerUpdateIntent countryServerUpdateIntent = new CountryServerUpdateIntent(alertDatabaseModel.getCountry(), alertDatabaseModel.getServiceLevel());
        localBroadcastManager.sendBroadcastSticky(countryServerUpdateIntent);

        final DatabaseLoadedIntent databaseLoadedIntent = new DatabaseLoadedIntent(alertDatabaseModel);
        localBroadcastManager.sendBroadcastSticky(databaseLoadedIntent);
    }

    @Override
    public final void onAlertDatabaseUpdated(AlertDatabaseModel alertDatabaseModel, AlertDatabaseUpdateModel alertDatabaseUpdateModel) {
        final CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();

        final DatabaseLoadedIntent databaseLoadedIntent = new DatabaseLoadedIntent(alertDatabaseModel);
        localBroadcastManager.sendBroadcastSticky(databaseLoadedIntent);

        // Sent after the loaded-database intent and carries the update model along with the
        // database.
        final DatabaseUpdateCompletedIntent databaseUpdateCompletedIntent = new DatabaseUpdateCompletedIntent(alertDatabaseModel, alertDatabaseUpdateModel);
        localBroadcastManager.sendBroadcastSticky(databaseUpdateCompletedIntent);
    }
}
