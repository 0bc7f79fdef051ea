package com.fenlerix.android.jump.activity;

final class RouteDetailActivity$2 implements Runnable
{
	final RouteDetailActivity activity;
	
	RouteDetailActivity$2(RouteDetailActivity activity)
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
