/*
 * Callbacks for the alert database that cover its activation, its current state and its updates.
 */
package com.fenlerix.library.common.listener.alert;

import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;

public interface AlertDatabaseListener {
    void onAlertDatabaseActivated(AlertDatabaseModel alertDatabaseModel);
    /**
     * An update passes both the database model and a separate model that describes the update
     * itself.
     */
    void onAlertDatabaseUpdated(AlertDatabaseModel alertDatabaseModel, AlertDatabaseUpdateModel alertDatabaseUpdateModel);
    void onCurrentAlertDatabase(AlertDatabaseModel alertDatabaseModel);
}
