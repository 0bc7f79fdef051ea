/*
 * Callbacks delivering the map POIs of one alert set, identified by an int id, either as current
 * or as updated.
 */
package com.fenlerix.library.common.listener.mappoi;

import com.fenlerix.library.common.model.mappoi.MapPoiModel;

import java.util.List;

public interface AlertSetListener {
    void onCurrentAlertset(int alertsetId, List<MapPoiModel> mapPoiModels);
    void onAlertsetUpdated(int alertsetId, List<MapPoiModel> mapPoiModels);
}
