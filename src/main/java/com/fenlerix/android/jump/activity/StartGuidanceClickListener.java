/*
 * Starts guidance for the selected route and closes the route detail screen with a result.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.utils.PolylineBuffer;

final class StartGuidanceClickListener implements View.OnClickListener
{
	final RouteDetailActivity activity;

	StartGuidanceClickListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		
		// start guidance
		synchronized (activity.routes)
		{
			// selectedSection is 1-based, so it must not exceed the route count; with 2 routes,
			// section 2 uses routes.get(1). If the check fails, the click does nothing.
			if (activity.routes.size() >= activity.selectedSection)
			{
				PolylineBuffer routeToUse = activity.routes.get(activity.selectedSection - 1);
				CoyoteGuidance.getInstance().startFromSearchResult(activity.searchResult, routeToUse.name, routeToUse.priority);
				// close activity
				JumpNavigator.finishWithResult(activity);
			}
		}
	}
}
