/*
 * Single callback receiving a SpeedLimitModel when the speed limit is updated.
 */
package com.fenlerix.library.common.listener.speedLimit;

import com.fenlerix.library.common.model.speedLimit.SpeedLimitModel;

public interface SpeedLimitListener {
    void on_speed_limit_updated(SpeedLimitModel speedLimitModel );
}
