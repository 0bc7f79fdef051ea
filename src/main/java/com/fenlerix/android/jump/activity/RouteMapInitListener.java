/*
 * Runs once the map view is initialised. It marks the activity's map as ready, resumes the map
 * view, hides the compass, sets and highlights the search result as the destination, and attaches
 * the alert manager in detail mode.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.android.jump.data.Position;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.vellavex.maplib.MapViewSurface;

final class RouteMapInitListener
	implements MapViewSurface.MapInitListener
{
	final RouteDetailActivity activity;
	
	RouteMapInitListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onMapInit(boolean dataLoaded)
	{
		activity.mapReady = true;
		
		activity.mapView.onResume();
	
		activity.mapView.setCompassVisible(false);
	
		// display destination
		Position position = activity.searchResult.getPosition();
		double lat = position.getLat();
		double lon = position.getLon();
		
		// setDestination takes float coordinates, while highlightManeuver below takes the original
		// doubles.
		activity.navController.setDestination((float)lat, (float)lon);
		activity.navController.highlightManeuver(lat, lon, 0, 0, false);
		
		activity.mapAlertManager.attach(activity.navController, activity.mapView, AlertMapDisplayProfile.DisplayTypeMode.DETAIL);
	}
}
