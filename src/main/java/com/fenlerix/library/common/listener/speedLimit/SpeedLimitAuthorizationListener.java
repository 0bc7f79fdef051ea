/*
 * Single callback receiving a SpeedLimitAuthorizationModel when the speed limit authorization
 * changes.
 */
package com.fenlerix.library.common.listener.speedLimit;

import com.fenlerix.library.common.model.speedLimit.SpeedLimitAuthorizationModel;

public interface SpeedLimitAuthorizationListener {
    void onSpeedLimitAuthorizationChanged(SpeedLimitAuthorizationModel speedLimitAuthorizationModel);
}
