/*
 * Immutable reply carrying the id of a newly computed route and its ETA.
 */
package com.fenlerix.library.common.model.guidance;

public class GuidanceReroutingResponse {

    public final String route_id;
    public final int eta;

    public GuidanceReroutingResponse(String route_id, int eta) {
        this.route_id = route_id;
        this.eta = eta;
    }
}
