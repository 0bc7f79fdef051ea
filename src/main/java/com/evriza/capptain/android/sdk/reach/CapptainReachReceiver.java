package com.evriza.capptain.android.sdk.reach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the reach broadcasts to the reach agent: messages pushed by the service, and the
 * notification's action, exit and download timeout.
 */
public final class CapptainReachReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CapptainReachAgent agent = CapptainReachAgent.getInstance(context);
		String action = intent.getAction();
		// A message carries its id, campaign and payload as string extras.
		if ("com.evriza.capptain.intent.action.MESSAGE".equals(action)) {
			// Any exception from onMessage is swallowed, so a bad payload never fails the
			// broadcast.
			try {
				agent.onMessage(intent.getStringExtra("id"), intent.getStringExtra("campaign"), intent.getStringExtra("payload"));
			} catch (Exception e) {
				// a content that cannot be read is dropped
			}
		} else if ("com.evriza.capptain.reach.intent.action.ACTION_NOTIFICATION".equals(action)) {
			agent.onNotificationAction(intent);
		} else if ("com.evriza.capptain.reach.intent.action.EXIT_NOTIFICATION".equals(action)) {
			agent.onNotificationExit(intent);
		} else if ("com.evriza.capptain.reach.intent.action.DOWNLOAD_TIMEOUT".equals(action)) {
			// Any other action is ignored.
			agent.onDownloadTimeout(intent);
		}
	}
}
