package com.fenlerix.android.jump.activity;

import android.content.DialogInterface;

final class RouteDetailActivity$4$2 implements DialogInterface.OnClickListener
{
	final RouteDetailActivity$4 owner;
	
	RouteDetailActivity$4$2(RouteDetailActivity$4 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		// Retry restarts route polling, which onRouteError had stopped.
		owner.activity.startRefreshTimer();
	}
}
