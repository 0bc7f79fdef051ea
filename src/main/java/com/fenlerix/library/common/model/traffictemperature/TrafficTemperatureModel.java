package com.fenlerix.library.common.model.traffictemperature;

import java.io.Serializable;

/**
 * Traffic temperature as last updated by the native service.
 */
public class TrafficTemperatureModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
