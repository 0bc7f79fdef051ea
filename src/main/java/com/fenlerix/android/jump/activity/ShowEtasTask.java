/*
 * Writes ETA responses into the section time labels of the route detail screen. Only responses
 * whose id starts with the search result's document id are used. The rest of the id is read as the
 * section index that EtaRefreshTask appended.
 */
package com.fenlerix.android.jump.activity;

import com.lordevia.time.Clock;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;

import java.util.Date;
import java.util.List;

final class ShowEtasTask implements Runnable
{
	final RouteDetailActivity activity;
	final List etaResponses;

	ShowEtasTask(RouteDetailActivity activity, List responses)
	{
		this.activity = activity;
		this.etaResponses = responses;
	}

	@Override
	public final void run()
	{
		for (GuidanceGetEtaResponse guidanceGetEtaResponse : (List<GuidanceGetEtaResponse>)etaResponses)
		{
			String docId = activity.searchResult.getDocId();
			if (guidanceGetEtaResponse.id.startsWith(docId))
			{
				// The eta is an absolute time in seconds; subtracting now in seconds and dividing
				// by 60 gives minutes left, e.g. 1000 with now 400 gives 10.
				int eta = (int)((guidanceGetEtaResponse.eta - new Date(Clock.now()).getTime() / 1000) / 60);
				// suffix with section number
				int sectionIndex = Integer.parseInt(guidanceGetEtaResponse.id.substring(docId.length())); 
				String ett = RouteDetailActivity.formatDuration(eta);
				
				// Indexes outside the label array are skipped. A suffix that is not a number makes
				// parseInt throw.
				if (sectionIndex >= 0 && sectionIndex < activity.sectionTimes.length)
				{
					new StringBuilder("onGetEta : ").append(sectionIndex).append(" eta=").append(guidanceGetEtaResponse.eta)
							.append(" ett=").append(ett);
					activity.sectionTimes[sectionIndex].setText(ett);
				}
			}
		}
	}
}
