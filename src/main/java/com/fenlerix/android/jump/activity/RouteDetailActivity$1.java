package com.fenlerix.android.jump.activity;

import android.view.View;

final class RouteDetailActivity$1 implements View.OnClickListener
{
	final RouteDetailActivity activity;

	RouteDetailActivity$1(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// Goes back to the previous screen without returning a result.
		activity.finish();
	}
}
