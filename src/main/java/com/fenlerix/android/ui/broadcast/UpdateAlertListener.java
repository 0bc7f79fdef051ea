/*
 * Callback interface that receives an AlertModelOld to display through showAlert.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.alert.AlertModelOld;

public interface UpdateAlertListener {

    void showAlert(AlertModelOld model);

}
