/*
 * Feedback record for an alert the user declares: POI type, a direction flag, position as
 * LocationModel and Localisation, and an int timestamp. Unlike the other feedback models it does
 * not implement Serializable.
 */
package com.fenlerix.library.common.model.feedback;

import com.fenlerix.carto.Localisation;
import com.fenlerix.library.common.model.location.LocationModel;

/**
 * Final model for alert declaration feedback
 */
public class AlertDeclarationModel {

    private int poiType;
    private final boolean oppositeWay;

    private final LocationModel location;
    private final Localisation localisation;

    private final int timestamp;

    public AlertDeclarationModel(int poiType, boolean oppositeWay,
                                 LocationModel location, Localisation localisation, int timestamp) {
        this.poiType = poiType;
        this.oppositeWay = oppositeWay;
        this.location = location;
        this.localisation = localisation;
        this.timestamp = timestamp;
    }

    /**
     * Placeholder instance: type 0, flag false, timestamp 0, and null location and localisation,
     * so callers must check getLocation and getLocalisation for null.
     */
    public AlertDeclarationModel() {
        this.poiType = 0;
        this.oppositeWay = false;
        this.location = null;
        this.localisation = null;
        this.timestamp = 0;
    }

    public int getPoiType() {
        return poiType;
    }

    /**
     * poiType is the only field that can change after construction.
     */
    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public boolean getOppositeWay() {
        return oppositeWay;
    }

    public LocationModel getLocation() {
        return location;
    }

    public Localisation getLocalisation() {
        return localisation;
    }

    public int getTimestamp() {
        return timestamp;
    }

}
