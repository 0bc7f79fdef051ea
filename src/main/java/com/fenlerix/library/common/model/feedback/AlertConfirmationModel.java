/*
 * Serializable feedback record for an alert zone, holding the zone id, POI type, the user's answer
 * code, entry and exit positions each given both as a LocationModel and as a Localisation, and an
 * int timestamp. Only poiType and userAnswer can change after construction; every other field is
 * final. The answer is meant to be one of the CONFIRMATION_ codes, but neither the constructor nor
 * the setter checks the value.
 */
package com.fenlerix.library.common.model.feedback;

import com.fenlerix.carto.Localisation;
import com.fenlerix.library.common.model.location.LocationModel;

import java.io.Serializable;

/**
 * Final model for alert confirmation feedback
 */
public class AlertConfirmationModel implements Serializable {
    
    private static final long serialVersionUID = 2757429374082683636L;

    private final int zoneId;
    private int poiType;

    /**
     * Codes 0 to 5 for userAnswer; CONFIRMATION_INTERRUPT has the same value, 5, as
     * DrowsinessAnswer.INTERRUPT.
     */
    public static final int CONFIRMATION_TIMEOUT = 0;
    public static final int CONFIRMATION_ACK = 1;
    public static final int CONFIRMATION_NACK = 2;
    public static final int CONFIRMATION_DONT_KNOW = 3;
    public static final int CONFIRMATION_AUTO = 4;
    public static final int CONFIRMATION_INTERRUPT = 5;
    
    private int userAnswer;

    private final LocationModel entryLocation;
    private final Localisation entryLocalisation;

    private final LocationModel exitLocation;
    private final Localisation exitLocalisation;

    private final int timestamp;

    /**
     * References are stored as given; entry and exit objects are not copied here.
     */
    public AlertConfirmationModel(int zoneId, int poiType, int userAnswer,
                                  LocationModel entryLocation, Localisation entryLocalisation, LocationModel exitLocation,
                                  Localisation exitLocalisation, int timestamp) {
        this.zoneId = zoneId;
        this.poiType = poiType;
        this.userAnswer = userAnswer;
        this.entryLocation = entryLocation;
        this.entryLocalisation = entryLocalisation;
        this.exitLocation = exitLocation;
        this.exitLocalisation = exitLocalisation;
        this.timestamp = timestamp;
    }

    public int getUserAnswer() {
        return userAnswer;
    }

    /**
     * Accepts any int, including values outside 0 to 5.
     */
    public void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public LocationModel getEntryLocation() {
        return entryLocation;
    }

    public Localisation getEntryLocalisation() {
        return entryLocalisation;
    }

    public LocationModel getExitLocation() {
        return exitLocation;
    }

    public Localisation getExitLocalisation() {
        return exitLocalisation;
    }

    public int getTimestamp() {
        return timestamp;
    }
    
}
