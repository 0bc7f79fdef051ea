/*
 * Handles the Close button of the route error dialog by finishing the route detail activity held
 * by the owning RouteErrorDialogTask.
 */
package com.fenlerix.android.jump.activity;

import android.content.DialogInterface;

final class RouteErrorCloseListener implements DialogInterface.OnClickListener
{
	final RouteErrorDialogTask owner;
	
	RouteErrorCloseListener(RouteErrorDialogTask owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		owner.activity.finish();
	}
}
