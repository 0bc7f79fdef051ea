/*
 * Callbacks delivering an AlertLiveModel, either as the current value or after an update.
 */
package com.fenlerix.library.common.listener.alert;

import com.fenlerix.library.common.model.alert.AlertLiveModel;

public interface AlertLiveListener {
    void onAlertLiveUpdated(AlertLiveModel alertLiveModel);
    void onCurrentAlertLive(AlertLiveModel alertLiveModel);
}
