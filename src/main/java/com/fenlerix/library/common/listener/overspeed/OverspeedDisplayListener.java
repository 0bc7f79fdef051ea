/*
 * Callbacks delivering an OverspeedDisplayModel, either as the current display state or when that
 * state changes.
 */
package com.fenlerix.library.common.listener.overspeed;

import com.fenlerix.library.common.model.overspeed.OverspeedDisplayModel;

public interface OverspeedDisplayListener {
    void onCurrentOverspeedDisplay(OverspeedDisplayModel overspeedDisplayModel);
    void onOverspeedDisplayChanged(OverspeedDisplayModel overspeedDisplayModel);
}
