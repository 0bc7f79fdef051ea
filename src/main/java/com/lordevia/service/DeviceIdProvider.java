package com.lordevia.service;

/**
 * Defines an API for getting the device identifier.
 */
public interface DeviceIdProvider {

    /**
     * @return the device identifier
     */
    String getDeviceId();
}
