/*
 * Builds one ETA request per route of the route detail screen, from the last sticky location to
 * the search result's position. All requests go to the engine in one call, and the activity's
 * routeRefreshTask is then scheduled again one minute later on the activity's handler.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.jump.utils.PolylineBuffer;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.location.LocationModel;

import eu.rennorex.android.location.LocationConverter;

final class EtaRefreshTask implements Runnable
{
	final RouteDetailActivity activity;

	EtaRefreshTask(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// The lock keeps the list size, the array length and the indexed reads consistent.
		synchronized (activity.routes)
		{
			GuidanceGetEtaRequest[] etas = new GuidanceGetEtaRequest[activity.routes.size()];
			// The current location is read from the sticky "LocationIntent" broadcast, which is
			// cast to LocationIntent.
			LocationModel currentLocationModel = LocationConverter.toLocationModel(((LocationIntent)CustomLocalBroadcastManager.getInstance().getStickyIntent("LocationIntent")).getLocation());
			
			for (int i = 0, max = activity.routes.size(); i < max; ++i)
			{
				PolylineBuffer route = activity.routes.get(i);
				// Each request id is the document id followed by the route index, e.g. "abc" and
				// index 2 give "abc2". ShowEtasTask parses the index back from that suffix.
				etas[i] = new GuidanceGetEtaRequest(activity.searchResult.getDocId() + i, route.name,
						currentLocationModel, new LocationModel(activity.searchResult.getPosition().getLat(),activity.searchResult.getPosition().getLon()), route.priority);
			}
			
			CoyoteApplication.getInstance().getEngine().requestEta(etas);
		}

		// try again in one minute
		activity.handler.postDelayed(activity.routeRefreshTask, 60000);
	}
}
