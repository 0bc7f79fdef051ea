/*
 * Callback pair for the current route: an update carries a GuidanceCurrentRouteResponse, and a
 * failure carries a GuidanceError.
 */
package com.fenlerix.library.common.listener.guidance;

import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.fenlerix.library.common.model.guidance.GuidanceError;

public interface GuidanceCurrentRouteResponseListener {
    void onCurrentRouteUpdated(GuidanceCurrentRouteResponse guidanceCurrentRouteResponse);
    void onCurrentRouteError(GuidanceError guidanceError);
}
