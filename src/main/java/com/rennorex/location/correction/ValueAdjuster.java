package com.rennorex.location.correction;

/**
 * Implementations map a raw reading to its corrected value.
 */
public interface ValueAdjuster {

    /**
     * Adjusts the supplied value and returns the adjusted value.
     *
     * @param rawValue The value to be adjusted.
     *
     * @return The adjusted value.
     */
    public double adjust(double rawValue);

}
