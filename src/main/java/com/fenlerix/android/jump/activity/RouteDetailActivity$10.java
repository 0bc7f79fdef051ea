package com.fenlerix.android.jump.activity;

import android.view.View;

final class RouteDetailActivity$10 implements View.OnClickListener
{
	final RouteDetailActivity activity;

	RouteDetailActivity$10(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		// Opens the favorite editor for this destination; the edited favorite comes back through
		// onActivityResult.
		JumpNavigator.openAddFavoriteDestination(activity, activity.searchResult);
	}
}
