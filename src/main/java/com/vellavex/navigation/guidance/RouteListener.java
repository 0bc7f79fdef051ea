/*
 * Callback receiving each guidance snapshot and route-change notice.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.guidance.GuidanceStatus;

public interface RouteListener {
	public void onGuidanceUpdate(GuidanceStatus guidance);
	public void onRouteChanged();
}
