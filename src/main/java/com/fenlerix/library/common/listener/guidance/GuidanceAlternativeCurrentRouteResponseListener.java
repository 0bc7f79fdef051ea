/*
 * Success and error callback pair for an alternative current route; success reuses
 * GuidanceRouteResponse, while failure delivers a GuidanceError.
 */
package com.fenlerix.library.common.listener.guidance;

import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;

public interface GuidanceAlternativeCurrentRouteResponseListener {
    void onAlternativeCurrentRouteResponse(GuidanceRouteResponse guidanceRouteResponse);
    void onAlternativeCurrentRouteError(GuidanceError guidanceError);
}
