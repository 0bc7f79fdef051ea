/*
 * Immutable reply pairing a request id and a route id with the ETA for that route.
 */
package com.fenlerix.library.common.model.guidance;

public class GuidanceGetEtaResponse {

    public final String id;
    public final String route_id;
    public final int eta;

    public GuidanceGetEtaResponse(String id, String route_id, int eta) {
        this.id = id;
        this.route_id = route_id;
        this.eta = eta;
    }
}
