/*
 * Immutable record of one point of interest in a guidance forecast. It carries start and end
 * distances, the same distances as ratios, the total track length, highlight start and end
 * positions with their bearings, an exit-zone position, a country code and two display types. The
 * package-private constructor takes flat primitive arguments and builds a LatLon from each
 * latitude/longitude pair. It also turns the two integer display codes into enum values through
 * the alert profile classes. The getters then return the stored values.
 */
package com.fenlerix.library.common.model.guidance;

import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile.ForecastDisplayType;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile.IconDisplayType;
import com.rennorex.location.LatLon;

public class ForecastPoi {
    private final int _poiType;
    private final int _distanceStart;
    private final int _distanceEnd;
    private final double _distanceStartRatio;
    private final double _distanceEndRatio;
    private final double _totalTrackDistance;
    private final boolean _isAtEnd;
    private final String _poiId;
    private final LatLon _highlight;
    private final double _highlightBearing;
    private final LatLon _highlightEnd;
    private final double _highlightEndBearing;
    private final LatLon _exitZone;
    private final String _countryCode;
    private final IconDisplayType _iconDisplayType;
    private final ForecastDisplayType _forecastDisplayType;

    /**
     * Only classes in this package can call this constructor. Many neighbouring parameters share
     * the type double: highlight_bearing follows highlight_lon, and countryCode sits between the
     * highlight end coordinates and the exit-zone coordinates. Swapping two of them still
     * compiles, so callers must keep this exact order.
     */
    ForecastPoi(String poiId,
                int poiType,
                int distance_start,
                int distance_end,
                double distance_start_ratio,
                double distance_end_ratio,
                double track_distance,
                boolean at_end,
                double highlight_lat,
                double highlight_lon,
                double highlight_bearing,
                double highlight_end_lat,
                double highlight_end_lon,
                double highlight_end_bearing,
                String countryCode,
                double exit_zone_lat,
                double exit_zone_lon,
                int iconDisplayType,
                int forecastDisplayType) {
        _poiId = poiId;
        _poiType = poiType;
        _distanceStart = distance_start;
        _distanceEnd = distance_end;
        _distanceStartRatio = distance_start_ratio;
        _distanceEndRatio = distance_end_ratio;
        _totalTrackDistance = track_distance;
        _isAtEnd = at_end;
        _highlightBearing = highlight_bearing;
        // Each pair is wrapped once here, so getHighlightLatLon, getHighlightEndLatLon and
        // getExitZoneLatLon return the same object on every call rather than building a new one.
        _highlight = new LatLon(highlight_lat, highlight_lon);
        _highlightEndBearing = highlight_end_bearing;
        _highlightEnd = new LatLon(highlight_end_lat, highlight_end_lon);
        _exitZone = new LatLon(exit_zone_lat, exit_zone_lon);
        _countryCode = countryCode;
        // Only the converted enum is stored. The raw integers passed in are not kept, so they
        // cannot be read back from this object.
        _iconDisplayType = AlertMapDisplayProfile.iconDisplayTypeFromInteger(iconDisplayType);
        _forecastDisplayType = AlertDisplayProfile.forecastDisplayTypeFromInteger(forecastDisplayType);
    }

    public int getPoiType() { return _poiType; }

    public int getDistanceStart() { return _distanceStart;}

    public int getDistanceEnd() { return _distanceEnd; }

    public double get_distanceStartRatio() { return _distanceStartRatio; }

    public double get_distanceEndRatio() { return _distanceEndRatio; }

    public double get_totalTrackDistance() { return _totalTrackDistance; }

    public boolean isAtEnd() {return _isAtEnd;}

    public String get_poiId() { return _poiId; }

    public LatLon getHighlightLatLon() { return _highlight; }

    public double getHighlightBearing() { return _highlightBearing; }

    public LatLon getHighlightEndLatLon() { return _highlightEnd; }

    public LatLon getExitZoneLatLon() { return _exitZone; }

    public double getHighlightEndBearing() { return _highlightEndBearing; }

    public String getCountryCode() {
        return _countryCode;
    }

    public IconDisplayType getIconDisplayType() {
        return _iconDisplayType;
    }

    public ForecastDisplayType getForecastDisplayType() {
        return _forecastDisplayType;
    }
}
