/*
 * Timer task that asks the engine for a route from the activity's current location to the search
 * result's position. The request carries an int array holding only 7, and both boolean flags of
 * requestRoute are passed as true.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.location.LocationModel;

import java.util.TimerTask;

final class RouteRequestTask extends TimerTask
{
	final RouteDetailActivity activity;
	
	RouteRequestTask(RouteDetailActivity routedetailactivity)
	{
		activity = routedetailactivity;
	}

	@Override
	public final void run()
	{
		// compute route
		GuidanceRouteRequest request = new GuidanceRouteRequest(activity.currentLocation,
				new LocationModel(activity.searchResult.getPosition().getLat(), activity.searchResult.getPosition().getLon()),
						new int[] {7});
		CoyoteApplication.getInstance().getEngine().requestRoute(request, true, true);
	}
}
