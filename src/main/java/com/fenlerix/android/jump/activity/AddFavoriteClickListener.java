/*
 * Opens the add-favorite destination screen for a route detail activity, reading its searchResult
 * field at click time rather than at construction.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

final class AddFavoriteClickListener implements View.OnClickListener
{
	final RouteDetailActivity activity;

	AddFavoriteClickListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		JumpNavigator.openAddFavoriteDestination(activity, activity.searchResult);
	}
}
