/*
 * Serializable feedback record for a speed limit declaration, holding the position, the list of
 * limits offered to the user, the current limit and the user's new limit, which is the only
 * mutable field. The choices list is stored and returned by reference, so changes made through the
 * caller's list or through the getter are seen by the model.
 */
package com.fenlerix.library.common.model.feedback;

import com.fenlerix.carto.Localisation;
import com.fenlerix.library.common.model.location.LocationModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Final model for speed limit declaration feedback
 */
public class SpeedLimitDeclarationModel implements Serializable {

    private static final long serialVersionUID = -7508202192918846759L;

    private final LocationModel location;
    private final Localisation localisation;
    private final List<Integer> speedLimitChoices;
    private final int currentSpeedLimit;
    private int newSpeedLimit;

    public SpeedLimitDeclarationModel(LocationModel location, Localisation localisation,
                                      List<Integer> speedLimitChoices, int currentSpeedLimit, int newSpeedLimit) {
        this.location = location;
        this.localisation = localisation;
        this.speedLimitChoices = speedLimitChoices;
        this.currentSpeedLimit = currentSpeedLimit;
        this.newSpeedLimit = newSpeedLimit;
    }

    /**
     * Unlike AlertDeclarationModel's placeholder, this one builds non-null defaults, so the
     * getters never return null on such an instance.
     */
    public SpeedLimitDeclarationModel() {
        this.location = new LocationModel();
        this.localisation = new Localisation();
        // A mutable empty ArrayList, so callers can add choices through getSpeedLimitChoices.
        this.speedLimitChoices = new ArrayList<Integer>();
        this.currentSpeedLimit = 0;
        this.newSpeedLimit = 0;
    }
    public int getNewSpeedLimit() {
        return newSpeedLimit;
    }

    /**
     * No check that the new value is one of the offered choices or differs from currentSpeedLimit.
     */
    public void setNewSpeedLimit(int newSpeedLimit) {
        this.newSpeedLimit = newSpeedLimit;
    }

    public LocationModel getLocation() {
        return location;
    }

    public Localisation getLocalisation() {
        return localisation;
    }

    public List<Integer> getSpeedLimitChoices() {
        return speedLimitChoices;
    }

    public int getCurrentSpeedLimit() {
        return currentSpeedLimit;
    }
}
