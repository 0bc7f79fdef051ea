package com.evriza.capptain.android.sdk.reach;

import android.content.Intent;

/**
 * The application's reach agent: what its notification intents carry to find their content again.
 */
public final class CapptainReachAgent {
	private CapptainReachAgent() {
	}

	/** Puts the content's id and kind into an intent. */
	static void addContentExtras(Intent intent, CapptainReachInteractiveContent content) {
		intent.putExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", content.getId());
		intent.putExtra("com.evriza.capptain.reach.intent.extra.CONTENT_KIND", content.getKind());
	}
}
