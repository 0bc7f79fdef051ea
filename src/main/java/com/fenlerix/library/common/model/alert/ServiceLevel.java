package com.fenlerix.library.common.model.alert;

/**
 * Detail of available alert service levels. Is retrieved from {@link AlertDatabaseModel} class.
 */
public class ServiceLevel {

    /**
     * Negative so it can never collide with a real level; ZONES and RADARS are positive.
     */
    public static final int NONE = -1;

    public static final int ZONES = 1;

    public static final int RADARS = 2;

    /**
     * Constants-only holder; not meant to be instantiated.
     */
    private ServiceLevel() {}
}
