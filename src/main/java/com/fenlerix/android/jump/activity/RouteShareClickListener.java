/*
 * Answers a click with a short "To be defined !" toast shown on the application context; nothing
 * about the route is read or sent.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;
import android.widget.Toast;

final class RouteShareClickListener implements View.OnClickListener
{
	final RouteDetailActivity activity;

	RouteShareClickListener(RouteDetailActivity routedetailactivity)
	{
		activity = routedetailactivity;
	}
	@Override
	public final void onClick(View view)
	{
		Toast.makeText(activity.getApplicationContext(), "To be defined !", Toast.LENGTH_SHORT).show();
	}		
}
