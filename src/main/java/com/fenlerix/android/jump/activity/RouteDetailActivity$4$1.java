package com.fenlerix.android.jump.activity;

import android.content.DialogInterface;

final class RouteDetailActivity$4$1 implements DialogInterface.OnClickListener
{
	final RouteDetailActivity$4 owner;
	
	RouteDetailActivity$4$1(RouteDetailActivity$4 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		// Closing the error dialog leaves the route screen.
		owner.activity.finish();
	}
}
