package com.fenlerix.library.common.listener.traffictemperature;

import com.fenlerix.library.common.model.traffictemperature.TrafficTemperatureModel;

/**
 * Receives traffic temperature updates; the model passed in is the one that was just updated.
 */
public interface TrafficTemperatureListener {

    /**
     * Called when traffic temperature has just been updated.
     * @param trafficTemperature traffic temperature model.
     */
    void onTrafficTemperature(TrafficTemperatureModel trafficTemperature);
}
