/*
 * Callback that receives the AlertDatabaseModel each time the alert database changes.
 */
package com.fenlerix.android.app.broadcast;

import com.fenlerix.library.common.model.alert.AlertDatabaseModel;

public interface AlertDatabaseListener2 {
    void onAlertDatabaseChanged(AlertDatabaseModel model);
}
