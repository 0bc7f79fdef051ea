/*
 * Turns a subscription action into opening the shop URL, built from preferences, a message
 * digester and telephony data. The activity is held weakly, and the action is dropped once it is
 * gone.
 */
package com.fenlerix.android.n3.app;

import android.content.Intent;
import android.net.Uri;

import com.lordevia.service.android.MessageDigestDigester;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.icoyote.app.UrlBuilder;
import com.fenlerix.android.icoyote.broadcast.SubscriptionListener;
import com.fenlerix.android.icoyote.intent.SubscriptionIntent;
import com.fenlerix.android.n3.service.N3Event;
import com.fenlerix.android.ui.intent.EventIntent;

import java.lang.ref.WeakReference;

final class SubscriptionActionHandler implements SubscriptionListener
{
	private final WeakReference<N3Activity> activityRef;

	SubscriptionActionHandler(N3Activity activity)
    {
		activityRef = new WeakReference<N3Activity>(activity);
	}

	@Override
	public final void onSubscriptionAction(final String action)
	{
		N3Activity activity = activityRef.get();
		if (activity != null)
		{
			CoyoteApplication application = (CoyoteApplication)activity.getApplication();
			String address = UrlBuilder.buildShopUrl(application.getPreferences(), new MessageDigestDigester(), application.getTelephony());
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			// For OPEN_AND_TERMINATE the intent is stored in activity.helpIntent instead of being
			// started, and a terminate event is sent; any other action, including null, starts it
			// immediately.
			if( SubscriptionIntent.SubscriptionAction.OPEN_AND_TERMINATE.getName().equals( action ) )
			{
				activity.helpIntent = intent;
				CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue( new EventIntent( N3Event.EVENT_TERMINATE ) );
			}
			else
			{
				activity.startActivity(intent);
			}
		}
	}
}
