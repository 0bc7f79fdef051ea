/*
 * Single callback receiving a GuidanceForecastModel when the guidance forecast is updated.
 */
package com.fenlerix.library.common.listener.guidance;

import com.fenlerix.library.common.model.guidance.GuidanceForecastModel;

public interface GuidanceForecastListener {
    void onGuidanceForecastUpdated(GuidanceForecastModel guidanceForecastModel);
}
