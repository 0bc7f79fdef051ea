/*
 * Callback that receives an alert database model together with its matching
 * AlertDatabaseUpdateModel.
 */
package com.fenlerix.android.app.broadcast;

import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;

public interface AlertDatabaseUpdateListener {
    void onAlertDatabaseUpdated(AlertDatabaseModel model, AlertDatabaseUpdateModel updateModel);

}
