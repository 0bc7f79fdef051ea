/*
 * Callback that receives an AlertDatabaseModel once it is available.
 */
package com.fenlerix.android.monitoring;

import com.fenlerix.library.common.model.alert.AlertDatabaseModel;

public interface AlertDatabaseListener2 {
    void onAlertDatabaseReady(AlertDatabaseModel database);
}
