/*
 * Closes the route detail screen through JumpNavigator.finishWithResult, unlike the back button,
 * which only calls finish.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

final class RouteDetailCloseClickListener implements View.OnClickListener
{
	final RouteDetailActivity activity;

	RouteDetailCloseClickListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view)
	{
		JumpNavigator.finishWithResult(activity);
	}		
}
