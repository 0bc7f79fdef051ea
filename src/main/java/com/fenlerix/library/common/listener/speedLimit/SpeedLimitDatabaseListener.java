/*
 * Callbacks for the speed limit database that cover its activation, its current state and its
 * updates.
 */
package com.fenlerix.library.common.listener.speedLimit;

import com.fenlerix.library.common.model.speedLimit.SpeedLimitDatabaseModel;
import com.fenlerix.library.common.model.speedLimit.SpeedLimitDatabaseUpdateModel;

public interface SpeedLimitDatabaseListener {
    void onSpeedlimitDatabaseActivated(SpeedLimitDatabaseModel speedLimitDatabaseModel);
    /**
     * Unlike the activation and current-state callbacks, an update passes only the update model
     * and not the database model.
     */
    void onSpeedlimitDatabaseUpdated(SpeedLimitDatabaseUpdateModel speedLimitDatabaseUpdateModel);
    void onCurrentSpeedlimitDatabase(SpeedLimitDatabaseModel speedLimitDatabaseModel);
}
