package com.evriza.capptain.android.sdk.reach;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.ActivityTracker2;
import com.evriza.capptain.android.sdk.reach.utils.ImageUtils;

import org.json.JSONException;
import org.w3c.dom.Element;

/**
 * A reach content shown to the user, as a system notification or an in-app one, from its
 * notification element: title, message, big text, big picture URL, icon/sound/vibrate/closeable
 * flags and an optional time. Displaying, tapping and dismissing it are reported as feedback
 * to the backend.
 */
public abstract class CapptainReachInteractiveContent extends SearchBarListener {
	private final boolean notification;
	private final String title;
	private final String message;
	private final String bigText;
	private final String bigPictureUrl;
	private final boolean icon;
	private final boolean sound;
	private final boolean vibrate;
	private final boolean dismissible;
	private final Long when;
	private Long downloadId;
	private Context downloadContext;
	private Bitmap bigPicture;
	private Intent intent;

	CapptainReachInteractiveContent(String id, String name, Element contentElement) throws JSONException {
		super(id, name, contentElement);
		// Without a notification element the content is rejected here, before any field is set.
		Element n = XmlHelper.findElement(contentElement, "notification", null);
		if (n == null) {
			throw new JSONException("Reach content " + id + " has no notification");
		}
		// Only type "system" gives a system notification; any other or missing type gives an
		// in-app one.
		notification = "system".equals(XmlHelper.getAttributeOrNull(n, "type"));
		title = XmlHelper.getElementText(n, "title", "notification");
		message = XmlHelper.getElementText(n, "message", "notification");
		bigText = XmlHelper.getElementText(n, "bigText", "notification");
		bigPictureUrl = XmlHelper.getElementText(n, "bigPicture", "notification");
		icon = XmlHelper.getBooleanAttribute(n, "icon", false);
		sound = XmlHelper.getBooleanAttribute(n, "sound", false);
		vibrate = XmlHelper.getBooleanAttribute(n, "vibrate", false);
		// Unlike icon, sound and vibrate, closeable defaults to true.
		dismissible = XmlHelper.getBooleanAttribute(n, "closeable", true);
		String time = XmlHelper.getAttributeOrNull(n, "when");
		// A non-numeric "when" throws NumberFormatException, not JSONException.
		when = time == null ? null : Long.valueOf(time);
	}

	public final boolean isNotification() {
		return notification;
	}

	public final String getTitle() {
		return title;
	}

	public final String getMessage() {
		return message;
	}

	public final String getBigText() {
		return bigText;
	}

	public final String getBigPictureUrl() {
		return bigPictureUrl;
	}

	public final boolean hasIcon() {
		return icon;
	}

	public final boolean hasSound() {
		return sound;
	}

	public final boolean hasVibrate() {
		return vibrate;
	}

	public final boolean isDismissible() {
		return dismissible;
	}

	public final Long getWhen() {
		return when;
	}

	public final Long getDownloadId() {
		return downloadId;
	}

	/** The download of the big picture started; it is the picture once done. */
	public final void setDownloadId(Context context, long downloadId) {
		this.downloadId = downloadId;
		// Keeps the application context for the later load in getBigPicture, so a passed activity
		// is not held.
		downloadContext = context.getApplicationContext();
		// A new download drops any picture loaded from an earlier one.
		bigPicture = null;
	}

	/** The downloaded big picture, null before its download completed. */
	public final Bitmap getBigPicture() {
		// A null result is not kept, so every call queries the download again until it yields a
		// bitmap.
		if (bigPicture == null && downloadId != null) {
			bigPicture = ImageUtils.loadDownloadedBitmap(downloadContext, downloadId);
		}
		return bigPicture;
	}

	/** The intent that delivers the content, made once. */
	public final Intent getIntent() {
		// A null from createIntent is not kept either; the next call creates again.
		if (intent == null) {
			intent = createIntent();
		}
		return intent;
	}

	/** The content was shown; explicit when the user opened it. */
	public void onDisplayed(Context context, boolean explicit) {
		// "displayed" when the user opened it, "shown" otherwise.
		trackEvent(context, explicit ? "displayed" : "shown", null);
	}

	public void onTap(Context context) {
		trackEvent(context, "actioned", null);
	}

	public void onDismiss(Context context) {
		trackEvent(context, "exited", null);
	}

	/** Removes the system notification and reports the dismissal. */
	public final void dismissNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(("capptain:reach:" + getId()).hashCode());
		// The cancel only reaches a notification posted under the hash of "capptain:reach:" +
		// getId(). onDismiss may be overridden, so a subclass's feedback runs here too.
		onDismiss(context);
	}

	/** Reports a status of this content (null: delivered) to the backend as reach feedback. */
	final void trackEvent(Context context, String status, Bundle extras) {
		// A null status is sent as "delivered".
		ActivityTracker2.getInstance(context).sendReachFeedback(getKind(), id, status == null ? "delivered" : status, extras);
	}
}
