/*
 * Selects a route when its tab is clicked, then notifies the sound manager of a settings change.
 * The stored index is zero-based, and selectRoute receives it plus one.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

import com.lordevia.sound.CoyoteSoundManager;

final class RouteTabClickListener implements View.OnClickListener
{
	final RouteDetailActivity activity;
	final int index;

	RouteTabClickListener(RouteDetailActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onClick(View view)
	{
		activity.selectRoute(index + 1, false);
		CoyoteSoundManager.onSettingsChanged();
	}
}
