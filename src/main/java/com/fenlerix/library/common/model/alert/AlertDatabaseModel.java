/*
 * Immutable, serializable snapshot of one country's alert database: a version number and an entry
 * count for each of two categories, other and frequent, plus a service level. Every field is final
 * and set once by the constructor, which stores its arguments unchanged without checking them; the
 * getters only return them.
 */
package com.fenlerix.library.common.model.alert;

import java.io.Serializable;

public class AlertDatabaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String country;
    private final int otherVersion;
    private final int frequentVersion;
    private final int otherCount;
    private final int frequentCount;
    /**
     * Kept as a raw int; the constructor does not check it against the ServiceLevel constants.
     */
    private final int serviceLevel;

    public AlertDatabaseModel(String country, int otherVersion, int frequentVersion, int otherCount,
                              int frequentCount, int serviceLevel) {
        this.country = country;
        this.otherVersion = otherVersion;
        this.frequentVersion = frequentVersion;
        this.otherCount = otherCount;
        this.frequentCount = frequentCount;
        this.serviceLevel = serviceLevel;
    }

    public String getCountry() {
        return country;
    }

    public int getServiceLevel() {
        return serviceLevel;
    }

    public int getOtherVersion() {
        return otherVersion;
    }

    public int getFrequentVersion() {
        return frequentVersion;
    }

    public int getOtherCount() {
        return otherCount;
    }

    public int getFrequentCount() { return frequentCount; }
}
