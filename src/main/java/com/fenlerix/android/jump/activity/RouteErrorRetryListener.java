/*
 * Handles the Retry button of the route error dialog by restarting the route detail activity's
 * refresh timer, reached through the owning RouteErrorDialogTask.
 */
package com.fenlerix.android.jump.activity;

import android.content.DialogInterface;

final class RouteErrorRetryListener implements DialogInterface.OnClickListener
{
	final RouteErrorDialogTask owner;
	
	RouteErrorRetryListener(RouteErrorDialogTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		owner.activity.startRefreshTimer();
	}
}
