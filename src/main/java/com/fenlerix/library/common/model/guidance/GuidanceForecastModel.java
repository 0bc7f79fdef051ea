/*
 * Pairs a list of forecast points of interest with the length of the track they lie on.
 */
package com.fenlerix.library.common.model.guidance;

import java.util.List;

public class GuidanceForecastModel {
    private final List<ForecastPoi> _list;
    private final double _track_length;

    public GuidanceForecastModel(List<ForecastPoi> list, double track_length) {
        // The list is kept by reference, so later changes made by the caller show through getList.
        _list = list;
        _track_length = track_length;
    }

    public List<ForecastPoi> getList() {
        return _list;
    }

    public double getTrackLength() {
        return _track_length;
    }

}
