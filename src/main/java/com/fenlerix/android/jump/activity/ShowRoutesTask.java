/*
 * Fills the section time and distance labels from the activity's routes while holding the routes
 * lock, then selects and loads the first route with selectRoute(1, true).
 */
package com.fenlerix.android.jump.activity;

import com.lordevia.time.Clock;
import com.fenlerix.android.jump.utils.PolylineBuffer;

import java.util.Date;

final class ShowRoutesTask implements Runnable
{
	final RouteDetailActivity activity;
	
	ShowRoutesTask(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// set time in minutes
		synchronized (activity.routes)
		{
			int numSections = activity.routes.size();
			// get current time
			long now = new Date(Clock.now()).getTime() / 1000;
			
			for (int i = 0; i < numSections; ++i)
			{
				// Routes beyond the number of section layouts get no labels.
				if (i < activity.sectionLayouts.length)
				{
					PolylineBuffer route = activity.routes.get(i);
					// route.category is used as an arrival time in seconds: minus now and over 60
					// gives minutes, e.g. 1300 with now 100 gives 20.
					int eta = (int)((route.category - now) / 60);
					String ett = RouteDetailActivity.formatDuration(eta);
					
					activity.sectionTimes[i].setText(ett);
					activity.sectionDistances[i].setText(RouteDetailActivity.formatDistance(route.length));
					new StringBuilder("onRouteResponse : ").append(i).append(" eta=").append(route.category).append(" ett=")
							.append(ett);
				}
			}
		}

		// select the first route and load it
		activity.selectRoute(1, true);
	}			
}
