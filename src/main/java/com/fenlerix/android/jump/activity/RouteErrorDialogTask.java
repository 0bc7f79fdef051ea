/*
 * Shows a non-cancelable error dialog on the route detail screen when route calculation fails,
 * with the error code in the message. Retry restarts the activity's refresh timer and Close
 * finishes the activity; both button listeners reach the activity through this task's field.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.view.component.JumpAlertDialog;
import com.fenlerix.android.jump.view.component.JumpAlertDialogBuilder;
import com.fenlerix.library.common.model.guidance.GuidanceError;

final class RouteErrorDialogTask implements Runnable
{
	final RouteDetailActivity activity;
	final GuidanceError error;
	
	RouteErrorDialogTask(RouteDetailActivity activity, GuidanceError error)
	{
		this.activity = activity;
		this.error = error;
	}

	@Override
	public final void run()
	{
		// display error if not disabled
		if (activity.resumed)
		{
			// Reached only while the activity is resumed; otherwise no dialog appears for this
			// error. The error code fills the placeholder of the failure string.
			String description = activity.getResources().getString(R.string.dialog_failed_calculating_route, error.getErrorCode());
			String title = activity.getResources().getString(R.string.dialog_title_error);
			// creates a dialog
			new JumpAlertDialogBuilder(activity)
			.setType(JumpAlertDialog.Type.ERROR).setCancelable(false)
			.setTitle(title).setMessage(description).setPositiveButton(R.string.dialog_retry,
			new RouteErrorRetryListener(this))
			.setNegativeButton(R.string.dialog_close, new RouteErrorCloseListener(this))
			.create().show();
		}
	}
}
