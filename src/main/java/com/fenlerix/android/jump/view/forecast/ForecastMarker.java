/*
 * Marker for one end of a forecast POI. createStart and createEnd read the start or end distance,
 * highlight location and bearing of a ForecastPoi, and tag the id with a "-begin" or "-end"
 * suffix. They then derive the visibility flags from the POI's forecast display type. Both markers
 * of a POI share its type, country, icon value and start and end ratios. Only the selected flag
 * can change after creation.
 */
package com.fenlerix.android.jump.view.forecast;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.guidance.ForecastPoi;
import com.rennorex.location.LatLon;

public final class ForecastMarker {

    private String id;
    private boolean selected;
    private int poiType;
    private LatLon latLon;
    private String countryCode;
    private double distance;
    private int bearing;
    private boolean poiVisible;
    private boolean zoneVisible;
    private double sectionLength;
    public final int iconId;
    public final double startRatio;
    public final double endRatio;

    /**
     * POI_ZONE sets both flags, POI or ZONE sets one, and any other value, including null, sets
     * neither. The section length is only computed for zones and stays 0 otherwise.
     */
    private void updateDisplayFlags(ForecastPoi poi) {
        AlertDisplayProfile.ForecastDisplayType forecastDisplayType = poi.getForecastDisplayType();
        poiVisible = forecastDisplayType == AlertDisplayProfile.ForecastDisplayType.POI ||
                     forecastDisplayType == AlertDisplayProfile.ForecastDisplayType.POI_ZONE;
        zoneVisible = forecastDisplayType == AlertDisplayProfile.ForecastDisplayType.ZONE ||
                      forecastDisplayType == AlertDisplayProfile.ForecastDisplayType.POI_ZONE;
        if (zoneVisible) {
            // For example, a start of 1200 and an end of 1500 give a length of 300.
            sectionLength = (poi.getDistanceEnd() - poi.getDistanceStart());
        }
    }

    public static ForecastMarker createStart(ForecastPoi poi) {
        // The icon value depends on the POI type alone, so the start and end markers get the same
        // one.
        int iconId = CoyoteApplication.getAppUtils().getPoiColor(poi.getPoiType());
        // The bearing is truncated toward zero by the cast: 359.9 becomes 359.
        ForecastMarker marker = new ForecastMarker(poi.get_poiId() + "-begin",
                                                   poi.getPoiType(),
                                                   poi.getDistanceStart(),
                                                   poi.getHighlightLatLon(),
                                                   (int) poi.getHighlightBearing(),
                                                   poi.getCountryCode(),
                                                   iconId,
                                                   poi.get_distanceStartRatio(),
                                                   poi.get_distanceEndRatio());
        marker.updateDisplayFlags(poi);
        return marker;
    }

    public static ForecastMarker createEnd(ForecastPoi poi) {
        int iconId = CoyoteApplication.getAppUtils().getPoiColor(poi.getPoiType());
        ForecastMarker marker = new ForecastMarker(poi.get_poiId() + "-end",
                                                   poi.getPoiType(),
                                                   poi.getDistanceEnd(),
                                                   poi.getHighlightEndLatLon(),
                                                   (int) poi.getHighlightEndBearing(),
                                                   poi.getCountryCode(),
                                                   iconId,
                                                   poi.get_distanceStartRatio(),
                                                   poi.get_distanceEndRatio());
        marker.updateDisplayFlags(poi);
        return marker;
    }

    /**
     * The distance arrives as an int and is stored as a double.
     */
    private ForecastMarker(String id, int poiType, int distance,
                           LatLon latLon, int bearing, String countryCode, int iconId,
                           double startRatio, double endRatio) {
        this.id = id;
        this.selected = false;
        this.distance = distance;
        this.poiType = poiType;
        this.latLon = latLon;
        this.bearing = bearing;
        this.countryCode = countryCode;
        this.iconId = iconId;
        this.startRatio = startRatio;
        this.endRatio = endRatio;
     }

    public final String getId() { return this.id; }


    /**
     * Start markers always end in "-begin", so only markers from createEnd match.
     */
    public final boolean isEnd() { return id.endsWith("-end"); }

    public final boolean isSelected() { return selected; }

    public final void setSelected(boolean newValue) { this.selected = newValue; }

    public final double getDistance() { return distance; }

    public final int getPoiType() { return poiType; }

    public final double getLatitude() { return this.latLon.latitude; }

    public final double getLongitude() { return this.latLon.longitude; }

    public final int getBearing() { return bearing; }

    public final boolean isPoiVisible() { return poiVisible; }

    public final boolean isZoneVisible() { return zoneVisible; }

    public final String getCountryCode() { return countryCode; }
}
