/*
 * Resets every section time label to "--min" and every distance label to "--km" on the route
 * detail screen; the two arrays are walked separately, so their lengths may differ.
 */
package com.fenlerix.android.jump.activity;

final class ClearSectionValuesTask implements Runnable
{
	final RouteDetailActivity activity;
	
	ClearSectionValuesTask(RouteDetailActivity activity)
	{
		this.activity = activity;
	}	
	
	@Override
	public final void run()
	{
		// clear values
		for (int i = 0; i < activity.sectionTimes.length; ++i)
			activity.sectionTimes[i].setText("--min");
		for (int i = 0; i < activity.sectionDistances.length; ++i)
			activity.sectionDistances[i].setText("--km");		
	}						
}
