/*
 * Result pair for rerouting: success delivers a GuidanceReroutingResponse and failure a
 * GuidanceError, through separate methods.
 */
package com.fenlerix.library.common.listener.guidance;

import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceReroutingResponse;

public interface GuidanceRerouteResponseListener {
    void onRerouteResponse(GuidanceReroutingResponse guidanceReroutingResponse);
    void onRerouteError(GuidanceError guidanceError);
}
