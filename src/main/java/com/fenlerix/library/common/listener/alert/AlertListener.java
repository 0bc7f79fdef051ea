/*
 * Per-alert lifecycle callbacks for start, update and stop, plus one callback that hands over the
 * current alerts as a list.
 */
package com.fenlerix.library.common.listener.alert;

import com.fenlerix.library.common.model.alert.AlertModel;

import java.util.List;

public interface AlertListener {
    void onAlertStarted(AlertModel alertModel);
    void onAlertUpdated(AlertModel alertModel);
    void onAlertStopped(AlertModel alertModel);
    void onCurrentAlerts(List<AlertModel> alertModels);
}
