/*
 * Announcement content that is shown only as a notification and has no announcement screen of its
 * own. It reuses UrlContent for the URL, returns no intent, and records a tracking event each time
 * it is displayed. Tapping or dismissing it through this content throws.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONException;
import org.w3c.dom.Element;

public final class NotifOnlyAnnouncementContent extends UrlContent {

	NotifOnlyAnnouncementContent(String id, String name, Element contentElement,
			Map<String, String> urlParameters) throws JSONException {
		super(id, name, contentElement, urlParameters);
	}

	@Override
	final String getKind() {
		return "notifAnnouncement";
	}

	@Override
	final Intent createIntent() {
		// There is no activity to open, so the URL from UrlContent is the only action this content
		// carries.
		return null;
	}

	@Override
	public final void onDisplayed(Context context, boolean explicit) {
		super.onDisplayed(context, explicit);

		// Runs after the parent's display handling, so the tracking event follows it.
		trackEvent(context, null, null);
	}

	@Override
	public final void onTap(Context context) {
		// Both onTap and onDismiss go through this helper, so calling either one always throws
		// UnsupportedOperationException.
		unsupported();
	}

	@Override
	public final void onDismiss(Context context) {
		unsupported();
	}

	private static void unsupported() {
		throw new UnsupportedOperationException("This is a notification only announcement.");
	}

}
