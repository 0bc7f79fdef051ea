/*
 * Closes the route detail screen with a plain finish, without the result that the close button
 * returns through JumpNavigator.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

final class RouteDetailBackClickListener implements View.OnClickListener
{
	final RouteDetailActivity activity;

	RouteDetailBackClickListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.finish();
	}
}
