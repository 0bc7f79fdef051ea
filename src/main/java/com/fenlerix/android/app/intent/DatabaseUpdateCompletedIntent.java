/*
 * Reports a finished alert database update with two models under one fixed action.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;

public class DatabaseUpdateCompletedIntent extends Intent {

    public DatabaseUpdateCompletedIntent(AlertDatabaseModel alertDatabaseUpdate, AlertDatabaseUpdateModel alertDatabase) {
        super("DatabaseUpdateCompletedIntent");
        // The AlertDatabaseModel goes under "AlertDbUpdate" and the AlertDatabaseUpdateModel under
        // "alertDb", so receivers must read each key as the matching type.
        putExtra("AlertDbUpdate", alertDatabaseUpdate);
        putExtra("alertDb", alertDatabase);
    }// end constructor
}// end class
