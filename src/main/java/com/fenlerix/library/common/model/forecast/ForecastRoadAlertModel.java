/*
 * Immutable value describing one alert along a forecast route: an identifier and type, start and
 * end distance values, a speed limit, an at-end flag, a duration, and the location and heading
 * where the alert begins. The constructor sets every field once, and the getters return those
 * values without any check or conversion.
 */
package com.fenlerix.library.common.model.forecast;

import com.rennorex.location.LatLon;

public class ForecastRoadAlertModel {
    private final String _poiUniqueID;
    private final int _poiType;
    private final int _start_km;
    private final LatLon _startAlertLatLon;
    private final int _startAlertHeading;
    private final int _end_km;
    private final int _speed_limit;
    private final boolean _at_end;
    private final int _duration;
    /**
     * Constant -1. Nothing in this class compares a duration against it, so getDuration returns
     * that value unchanged when it is passed in.
     */
    public static final int INVALID_DURATION = -1;

    /**
     * The argument order differs from the field order. end_km and at_end come before speed_limit
     * and duration, and the location and heading come last, so positional calls must follow this
     * list and not the field list.
     */
    public ForecastRoadAlertModel(String poiID, int poiType, int start_km, int end_km, boolean at_end, int speed_limit, int duration, LatLon start_alert_latlon, int start_alert_heading) {
        _poiUniqueID = poiID;
        _poiType = poiType;
        _start_km = start_km;
        _end_km = end_km;
        _speed_limit = speed_limit;
        _at_end = at_end;
        _duration = duration;
        _startAlertLatLon = start_alert_latlon;
        _startAlertHeading = start_alert_heading;
    }


    public final String getPoiUniqueID() {
        return _poiUniqueID;
    }

    public final int getPoiType() {
        return _poiType;
    }

    public final int getStartKm() {
        return _start_km;
    }

    public final LatLon getStartAlertLatLon() {
        return _startAlertLatLon;
    }

    public final int getStartAlertHeading() {
        return _startAlertHeading;
    }

    public final int getEndKm() {
        return _end_km;
    }

    public final int getSpeedLimit() {
        return _speed_limit;
    }

    public final boolean isAtEnd() {
        return _at_end;
    }

    public int getDuration() {
        return _duration;
    }
}
