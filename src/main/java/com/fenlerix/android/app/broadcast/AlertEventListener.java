/*
 * Callback pair that shows or hides a given AlertModelOld alert.
 */
package com.fenlerix.android.app.broadcast;

import com.fenlerix.android.alert.AlertModelOld;

public interface AlertEventListener {
    public void showAlert2(AlertModelOld currentAlert);
    public void hideAlert(AlertModelOld currentAlert);
}
