/*
 * Broadcast receiver that listens for media events and reports a completed mount to a weakly held
 * listener; N3Application registers it when storage is unavailable and resumes startup from
 * onMediaMounted. The filter covers several media actions, but only ACTION_MEDIA_MOUNTED with a
 * data URI triggers the callback.
 */
package com.fenlerix.android.n3.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.lang.ref.WeakReference;

final class MediaMountReceiver extends BroadcastReceiver
{
	private final WeakReference<MediaMountListener> listenerRef;
	
	public static IntentFilter createIntentFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		// Media broadcasts carry a file: URI, and a filter without a matching scheme would not
		// match them.
		filter.addDataScheme("file");
		filter.setPriority(500);
		return filter;
	}

	public MediaMountReceiver(MediaMountListener listener)
	{
		listenerRef = new WeakReference<MediaMountListener>(listener);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		String.format("onReceive(%s) (%s)", intent.toString(), Environment.getExternalStorageDirectory());

		if (Intent.ACTION_MEDIA_MOUNTED.equals(action) &&
				(intent.getDataString() != null)) // Media mounted without data? Ignored.
		{
			// If the listener has been collected the event is dropped.
			final MediaMountListener receiver = listenerRef.get();
			if (receiver != null)
			{
				receiver.onMediaMounted();
			}
		}
	}
}
