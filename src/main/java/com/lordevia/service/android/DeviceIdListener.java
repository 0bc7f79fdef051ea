package com.lordevia.service.android;

/**
 * This interface allows to listen to the {@link TelephonyManager} result.
 */
public interface DeviceIdListener {

    /**
     * Called with the identifier resolved by the {@link TelephonyManager}.
     *
     * @param anIdentifierType a {@link TelephonyManager.IdentifierType} value, can be null
     * @param aDeviceId        a device id, can be null
     */
    void onIdentifierResolved(TelephonyManager.IdentifierType anIdentifierType, String aDeviceId);
}
