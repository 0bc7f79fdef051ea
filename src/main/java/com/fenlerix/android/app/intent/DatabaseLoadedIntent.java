/*
 * Reports a loaded alert database: the model goes in the "model" extra under a fixed action and
 * getModel reads it back.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.library.common.model.alert.AlertDatabaseModel;

public class DatabaseLoadedIntent extends Intent {

    public DatabaseLoadedIntent(AlertDatabaseModel alertDatabaseModel) {
        super("DatabaseLoadedIntent");
        putExtra("model", alertDatabaseModel);
    }// end constructor

    public final AlertDatabaseModel getModel() {
        // Returns null when no "model" extra is present.
        return (AlertDatabaseModel) getSerializableExtra("model");
    }

}// end class
