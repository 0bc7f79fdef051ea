/*
 * Single callback that receives the updated forecast road alerts as a list of models.
 */
package com.fenlerix.library.common.listener.forecast;

import com.fenlerix.library.common.model.forecast.ForecastRoadAlertModel;

import java.util.List;

public interface ForecastRoadAlertListener {
    void onForecastroadalertUpdated(List<ForecastRoadAlertModel> forecastRoadAlertModels);
}
