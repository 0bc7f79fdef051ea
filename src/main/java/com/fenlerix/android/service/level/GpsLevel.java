package com.fenlerix.android.service.level;

/**
 * The different levels of GPS signal quality, from the best to the worst
 */
public enum GpsLevel {

    /**
     * The codes order the levels; the tracker compares levels by code, higher being better.
     */
    GOOD(3),
    MEDIUM(2),
    WRONG(1),
    NONE(0);

    /**
     * Numeric rank of this level, higher means a better signal
     */
    public final int code;

    /**
     * Default constructor
     * @param code Numeric rank associated with this level
     */
    GpsLevel(int code) {
        this.code = code;
    }

}
