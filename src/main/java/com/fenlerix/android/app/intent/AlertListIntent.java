/*
 * Sends a list of alert models under the "alert" extra with the fixed action "AlertListIntent".
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

import java.util.ArrayList;

public class AlertListIntent extends Intent {

    public AlertListIntent(ArrayList<AlertModelOld> alertModel) {
        super("AlertListIntent");
        // ArrayList is Serializable, so the whole list is stored as one serializable extra.
        putExtra("alert", alertModel);
    }// end constructor

}// end class
