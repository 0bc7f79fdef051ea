/*
 * Result pair for route responses: success delivers a GuidanceRouteResponse and failure a
 * GuidanceError, through separate methods.
 */
package com.fenlerix.library.common.listener.guidance;

import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;

public interface GuidanceRouteResponseListener {
    void onRouteResponse(GuidanceRouteResponse guidanceRouteResponse);
    void onRouteError(GuidanceError guidanceError);
}
