/*
 * Immutable, serializable result of an alert data load, giving how many alerts of each category
 * were added and whether the load was a restoration.
 */
package com.fenlerix.library.common.model.alert;

import java.io.Serializable;

/**
 * Holds information when restoring or updating alert data.
 */
public class AlertDatabaseUpdateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Counts are stored as given; negative or zero values are not rejected.
     */
    private final int nbOtherAlertsAdded;
    private final int nbFrequentAlertsAdded;
    private final boolean isRestoration;

    public AlertDatabaseUpdateModel(int nbOtherAlertsAdded, int nbFrequentAlertsAdded, boolean isRestoration) {
        this.nbOtherAlertsAdded = nbOtherAlertsAdded;
        this.nbFrequentAlertsAdded = nbFrequentAlertsAdded;
        this.isRestoration = isRestoration;
    }

    public int getNbOtherAlertsAdded() {
        return nbOtherAlertsAdded;
    }

    public int getNbFrequentAlertsAdded() {
        return nbFrequentAlertsAdded;
    }

    public boolean isRestoration() {
        return isRestoration;
    }
}
