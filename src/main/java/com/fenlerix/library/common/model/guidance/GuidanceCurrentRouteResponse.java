/*
 * Immutable response reporting the current and best route identifiers and their ETAs, each paired
 * with a has-flag saying whether that value was supplied. The constructor takes all four flags
 * first and the four values after, both in current-then-best order.
 */
package com.fenlerix.library.common.model.guidance;

public class GuidanceCurrentRouteResponse {

    /**
     * These fields are package-private, so classes in this package can read them directly as well
     * as through the getters. Each flag is set independently of its value, and a getter returns
     * the stored value, including null or 0, even when the matching flag is false.
     */
    final boolean hasCurrentRouteId;
    final boolean hasCurrentEta;
    final boolean hasBestRouteId;
    final boolean hasBestEta;
    final String currentRouteId;
    final int currentEta;
    final String bestRouteId;
    final int bestEta;

    public GuidanceCurrentRouteResponse(boolean hasCurrentRouteId, boolean hasCurrentEta, boolean hasBestRouteId, boolean hasBestEta, String currentRouteId, int currentEta, String bestRouteId, int bestEta) {
        this.hasCurrentRouteId = hasCurrentRouteId;
        this.hasCurrentEta = hasCurrentEta;
        this.hasBestRouteId = hasBestRouteId;
        this.hasBestEta = hasBestEta;
        this.currentRouteId = currentRouteId;
        this.currentEta = currentEta;
        this.bestRouteId = bestRouteId;
        this.bestEta = bestEta;
    }

    public boolean hasCurrentRouteId() { return hasCurrentRouteId; }

    public boolean hasCurrentEta() { return hasCurrentEta; }

    public boolean hasBestRouteId() { return hasBestRouteId; }

    public boolean hasBestEta() { return hasBestEta; }

    public String getCurrentRouteId() { return currentRouteId; }

    public int getCurrentEta() { return currentEta; }

    public String getBestRouteId() { return bestRouteId; }

    public int getBestEta() { return bestEta; }
}
