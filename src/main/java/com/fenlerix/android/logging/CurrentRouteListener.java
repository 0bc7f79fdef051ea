/*
 * Keeps the latest current and best route IDs and ETAs from guidance updates and turns relative
 * ETA seconds into absolute Dates; any value the response lacks becomes null. Errors leave the
 * last values untouched.
 */
package com.fenlerix.android.logging;

import com.lordevia.time.Clock;
import com.fenlerix.library.common.listener.guidance.GuidanceCurrentRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.fenlerix.library.common.model.guidance.GuidanceError;

import java.util.Date;

final class CurrentRouteListener
implements GuidanceCurrentRouteResponseListener
{
	String currentRouteId;
	Date currentEta;
	String bestRouteId;
	Date bestEta;
	
	private static Date toDate(int seconds)
	{
		// Adds the seconds to the current clock time in milliseconds, so 90 gives now plus 90000
		// ms; the long multiply avoids int overflow above 2147483 seconds.
		return new Date(Clock.now() + (seconds * 1000L));
	}
	
	@Override
	public final void onCurrentRouteUpdated(GuidanceCurrentRouteResponse response) {
		currentEta = response.hasCurrentEta() ? toDate(response.getCurrentEta()) : null;
		currentRouteId = response.hasCurrentRouteId() ? response.getCurrentRouteId() : null;
		bestEta = response.hasBestEta() ? toDate(response.getBestEta()) : null;
		bestRouteId = response.hasBestRouteId() ? response.getBestRouteId() : null;
	}

	@Override
	public final void onCurrentRouteError(GuidanceError error) {
	}


}
