/*
 * Pairs an identifier type with its value; TelephonyManager caches one instance once an identifier
 * source succeeds.
 */
package com.lordevia.service.android;

final class DeviceIdentifier {
    final TelephonyManager.IdentifierType type;
    final String value;

    DeviceIdentifier(final TelephonyManager.IdentifierType aType, final String aValue) {
        this.type = aType;
        this.value = aValue;
    }
}
