/*
 * Mutable guidance fields; reset() sets numbers to zero and strings to empty, and the constructor
 * calls it, so the strings start non-null.
 */
package com.fenlerix.android.logging;

final class GuidanceState {
    public int etaSeconds;
    public int routeIndex;
    public int bestEtaSeconds;

	public String bestRouteId;
	public int statusCode;
	public String statusText;
	
	GuidanceState() {
		reset();
	}
	
	final void reset() {
		etaSeconds = 0;
		routeIndex = 0;
		bestEtaSeconds = 0;
		bestRouteId = "";
		statusCode = 0;
		statusText = "";
	}

}
