package com.evriza.capptain.android.sdk.reach;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The application's reach agent: turns the campaign contents pushed to it into content objects,
 * shows the interactive ones through the NotificationPresenter, delivers data pushes, and carries
 * out what the user does with a notification.
 */
public final class CapptainReachAgent {
	private static CapptainReachAgent instance;
	private final Context context;
	private final NotificationPresenter presenter;
	/**
	 * Keyed by content id. Entries leave on a notification action or exit, and stay through a
	 * download timeout.
	 */
	private final Map<Long, CapptainReachInteractiveContent> contents = new HashMap<Long, CapptainReachInteractiveContent>();

	private CapptainReachAgent(Context context) {
		this.context = context;
		presenter = new NotificationPresenter(context);
	}

	public static synchronized CapptainReachAgent getInstance(Context context) {
		if (instance == null) {
			instance = new CapptainReachAgent(context.getApplicationContext());
		}
		return instance;
	}

	/** Puts the content's id and kind into an intent. */
	static void addContentExtras(Intent intent, CapptainReachInteractiveContent content) {
		intent.putExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", content.getId());
		intent.putExtra("com.evriza.capptain.reach.intent.extra.CONTENT_KIND", content.getKind());
	}

	/**
	 * A pushed message: its id, campaign name and payload (the content element, whose name gives
	 * the kind: announcement, notifAnnouncement or datapush).
	 */
	public void onMessage(String id, String campaign, String payload) throws Exception {
		Element element = XmlHelper.parseXml(payload);
		// These contents are always built with no URL parameters.
		Map<String, String> urlParameters = Collections.emptyMap();
		String kind = element.getLocalName();
		// Data pushes skip the presenter and the stored contents. setPackage keeps the broadcast
		// inside this application.
		if ("datapush".equals(kind)) {
			context.sendBroadcast(new DataPushContent(id, campaign, element, urlParameters).createIntent().setPackage(context.getPackageName()));
			return;
		}
		// Every kind other than datapush and notifAnnouncement becomes an AnnouncementContent.
		CapptainReachInteractiveContent content = "notifAnnouncement".equals(kind)
				? new NotifOnlyAnnouncementContent(id, campaign, element, urlParameters)
				: new AnnouncementContent(id, campaign, element, urlParameters);
		// Stored before it is shown, so onDownloadTimeout can find it later. A repeated id
		// replaces the earlier content.
		contents.put(content.getId(), content);
		show(content);
	}

	/** Shows a content; true once shown, false when it cannot be now, null while its picture downloads. */
	Boolean show(CapptainReachInteractiveContent content) {
		Boolean shown = presenter.show(content);
		// Only TRUE counts as displayed. False and null, while the picture downloads, do not.
		if (Boolean.TRUE.equals(shown)) {
			content.onDisplayed(context, false);
		}
		return shown;
	}

	/** The user opened a content's notification: a notification-only one takes its action. */
	void onNotificationAction(Intent intent) {
		// Removed, so a second action on the same notification does nothing. A missing extra looks
		// up id -1.
		CapptainReachInteractiveContent content = contents.remove(intent.getLongExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", -1));
		if (content instanceof NotifOnlyAnnouncementContent) {
			content.onDisplayed(context, true);
			presenter.handleAction((NotifOnlyAnnouncementContent) content);
		} else if (content != null) {
			content.onTap(context);
			Intent show = content.getIntent();
			if (show != null) {
				// An application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
				context.startActivity(show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	/** The user cleared a content's notification. */
	void onNotificationExit(Intent intent) {
		CapptainReachInteractiveContent content = contents.remove(intent.getLongExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", -1));
		// A notification-only content gets no onDismiss when it is cleared.
		if (content != null && !(content instanceof NotifOnlyAnnouncementContent)) {
			content.onDismiss(context);
		}
	}

	/** The big picture did not download in time: the content is shown without it. */
	void onDownloadTimeout(Intent intent) {
		// Looked up without removing it, so a later action or exit can still find the content.
		CapptainReachInteractiveContent content = contents.get(intent.getLongExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", -1));
		if (content != null) {
			show(content);
		}
	}
}
