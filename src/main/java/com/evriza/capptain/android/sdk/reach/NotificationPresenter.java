/*
 * Shows reach content either as a system notification or as an in-app banner inside the current
 * activity. For system notifications with a big picture, the first show call starts a download,
 * schedules a timeout alarm and returns null. A later call finds the stored download id and builds
 * the notification with the bitmap. In-app banners reuse an existing area view or inflate a
 * default overlay, then fill in the icon, text, image and close controls. handleAction opens a
 * notification-only announcement's URL as an intent, falling back to launching the app.
 */
package com.evriza.capptain.android.sdk.reach;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriza.capptain.util.PreferencesHelper;
import com.evriza.capptain.utils.ResourceHelper;
import com.evriza.capptain.android.sdk.ActivityTracker;
import com.evriza.capptain.android.sdk.reach.utils.ImageUtils;

import java.io.File;

public final class NotificationPresenter implements ContentPresenter {

	/**
	 * Holds the application context, so this presenter does not keep a reference to the caller's
	 * activity.
	 */
	protected final Context context;

	private final NotificationManager notificationManager;

	/**
	 * Stays 0 when the manifest meta-data names no icon. The same id is used for the system
	 * notification and for the in-app icon.
	 */
	private final int notificationIconResId;

	public NotificationPresenter(Context context) {
		this.context = context.getApplicationContext();
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Get notification icon resource ID.
		String iconName = PreferencesHelper.getMetaData(context).getString("capptain:reach:notification:icon");
		if (iconName != null)
			this.notificationIconResId = ResourceHelper.getResourceId(this.context, iconName,
					"drawable");
		else this.notificationIconResId = 0;
	}

	@Override
	public final Boolean show(final CapptainReachInteractiveContent content) {

		// System notifications and in-app banners share the same content and return convention.
		// true means shown, false means not shown.
		if (content.isNotification()) {
			Bitmap bigPictureBitmap = null;
			// The big picture is only used from Jelly Bean on, the first level with
			// BigPictureStyle.
			if (content.getBigPictureUrl() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Download big picture.
				Long downloadId = content.getDownloadId();
				// A null download id means nothing has been requested yet. Once setDownloadId has
				// stored an id, later calls take the else branch and load the file.
				if (downloadId == null) {
					// Initiate download.
					Context context = this.context;
					DownloadManager downloadManager = (DownloadManager) context
							.getSystemService(Context.DOWNLOAD_SERVICE);
					Uri pictureUrl = Uri.parse(content.getBigPictureUrl());
					DownloadManager.Request request = new DownloadManager.Request(pictureUrl);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
					request.setVisibleInDownloadsUi(false);
					File parentDir = context.getExternalFilesDir("capptain");
					File destDir = new File(parentDir, "big-picture");
					destDir.mkdirs();
					long contentId = content.getId();
					// The file is named after the content id, so content 7 is saved as
					// big-picture/7 under the app's external files directory.
					File destFile = new File(destDir, String.valueOf(contentId));
					request.setDestinationUri(Uri.fromFile(destFile));
					// The id must be stored before returning, or the next show call would enqueue
					// a second download.
					content.setDownloadId(context, downloadManager.enqueue(request));

					// Schedule a download timeout.
					Intent intent = new Intent("com.evriza.capptain.reach.intent.action.DOWNLOAD_TIMEOUT");
					intent.putExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", contentId);
					intent.setPackage(context.getPackageName());
					// The content id is used as the request code, so each content gets its own
					// timeout PendingIntent.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
							(int) contentId, intent, 0);
					// The timeout is 10 seconds of elapsed realtime. It can wake the device.
					long timeout = 10000L;
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime() + timeout, pendingIntent);
					// Returns null rather than true or false, because the notification has not
					// been posted while the picture downloads.
					return null;
				}
				else {
					// Download complete.
					bigPictureBitmap = ImageUtils.loadDownloadedBitmap(this.context, downloadId);
				}
			}

			// Create notification builder.
			String notificationId = "capptain:reach:" + content.getId();
			// The id is derived from the content id, so content 7 uses the hash of
			// "capptain:reach:7". The same id goes into both broadcast intents so receivers can
			// refer to this notification.
			int id = notificationId.hashCode();
			Notification.Builder builder = new Notification.Builder(this.context);
			builder.setSmallIcon(this.notificationIconResId);
			Bitmap largeIcon = content.getBigPicture();
			// The large icon comes from getBigPicture, not from the downloaded bitmap, and is only
			// set from Honeycomb on.
			if (largeIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder.setLargeIcon(ImageUtils.createLargeIcon(this.context, largeIcon));
			}
			String title = content.getTitle();
			String message = content.getMessage();
			String bigText = content.getBigText();
			builder.setContentTitle(title);
			builder.setContentText(message);
			Long when = content.getWhen();
			// With a timestamp, no ticker is set and the sound and vibrate defaults below are
			// skipped. Without one, the title also scrolls as the ticker.
			if (when != null) {
				builder.setWhen(when);
			}
			else {
				builder.setTicker(title);
			}
			// A downloaded picture takes precedence over big text; only one style can apply.
			if (bigPictureBitmap != null) {
				builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPictureBitmap).setBigContentTitle(title).setSummaryText(message));
			}
			else if (bigText != null) {
				builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
			}
			if (when == null) {
				// The flags are combined with OR, so content with sound but no vibrate gets just
				// DEFAULT_SOUND, and content with neither gets 0.
				int defaults = 0;
				if (content.hasSound()) defaults |= Notification.DEFAULT_SOUND;
				if (content.hasVibrate()) defaults |= Notification.DEFAULT_VIBRATE;
				builder.setDefaults(defaults);
			}
			Intent intent = new Intent("com.evriza.capptain.reach.intent.action.ACTION_NOTIFICATION");
			CapptainReachAgent.addContentExtras(intent, content);
			intent.putExtra("com.evriza.capptain.reach.intent.extra.NOTIFICATION_ID", id);
			Intent originalIntent = content.getIntent();
			if (originalIntent != null) {
				// Passes the target component of the content's own intent, when it has one, to the
				// receiver of the action broadcast.
				intent.putExtra("com.evriza.capptain.reach.intent.extra.COMPONENT", originalIntent.getComponent());
			}
			intent.setPackage(this.context.getPackageName());
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code and
			// action. The content and delete intents share the request code but differ in action,
			// so they stay distinct.
			builder.setContentIntent(PendingIntent.getBroadcast(this.context, (int) content.getId(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT));
			intent = new Intent("com.evriza.capptain.reach.intent.action.EXIT_NOTIFICATION");
			intent.putExtra("com.evriza.capptain.reach.intent.extra.NOTIFICATION_ID", id);
			CapptainReachAgent.addContentExtras(intent, content);
			intent.setPackage(this.context.getPackageName());
			builder.setDeleteIntent(PendingIntent.getBroadcast(this.context, (int) content.getId(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT));

			// Build and show notification.
			Notification notification = builder.build();
			// Non-dismissible content is posted with FLAG_NO_CLEAR, so clearing notifications does
			// not remove it.
			if (!content.isDismissible()) {
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}
			this.notificationManager.notify(id, notification);
		}
		else {
			// The in-app path needs a tracked activity, and returns false when there is none.
			final Activity currentActivity = ActivityTracker.getInstance().getActivityRef().get();
			if (currentActivity == null) return false;
			final int areaId = getAreaId();
			View area = currentActivity.findViewById(areaId);
			// When the activity has no area view, the default overlay layout is added. Activity
			// meta-data can turn this off; it is on by default.
			if (area == null) {
				// Check default settings.
				if (!PreferencesHelper.getActivityMetaData(currentActivity).getBoolean("capptain:notification:overlay", true)) {
					return false;
				}

				// Need default overlay.
				LayoutInflater inflater = LayoutInflater.from(this.context);
				currentActivity.addContentView(inflater.inflate(ResourceHelper.getResourceId(this.context,
						"capptain_notification_overlay", "layout"), null),
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				// The area is looked up again after the overlay layout has been inflated into the
				// activity.
				area = currentActivity.findViewById(areaId);
			}
			else {
				// When the activity already has its own area, only an overlay view that exists is
				// made visible.
				View overlayView = currentActivity.findViewById(getOverlayId());
				if (overlayView != null) {
					overlayView.setVisibility(View.VISIBLE);
				}
			}
			area.setVisibility(View.VISIBLE);

			// Configure icon.
			ImageView iconView = (ImageView) ResourceHelper.findView(area, "capptain_notification_icon");
			// The in-app icon uses the same drawable as the system notification.
			if (content.hasIcon()) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(this.notificationIconResId);
			}
			else {
				iconView.setVisibility(View.GONE);
			}

			// Configure text.
			View textArea = ResourceHelper.findView(area, "capptain_notification_text");
			// The whole text block is hidden only when both title and message are null. Otherwise
			// each line is shown or hidden on its own.
			if (content.getTitle() == null && content.getMessage() == null) {
				textArea.setVisibility(View.GONE);
			}
			else {
				textArea.setVisibility(View.VISIBLE);
				TextView titleView = (TextView) ResourceHelper.findView(area, "capptain_notification_title");
				if (content.getTitle() == null) {
					titleView.setVisibility(View.GONE);
				}
				else {
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(content.getTitle());
				}
				TextView messageView = (TextView) ResourceHelper.findView(area, "capptain_notification_message");
				if (content.getMessage() == null) {
					messageView.setVisibility(View.GONE);
				}
				else {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(content.getMessage());
				}
			}

			// Configure image.
			ImageView imageView = (ImageView) ResourceHelper.findView(area, "capptain_notification_image");
			Bitmap bigPicture = content.getBigPicture();
			if (bigPicture == null) {
				imageView.setVisibility(View.GONE);
			}
			else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bigPicture);
			}

			// Configure visit action. Hide area on click.
			final View finalArea = area;
			// Clicking the area hides it and takes the content's action, as the system
			// notification's action does.
			area.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					finalArea.setVisibility(View.GONE);
					Intent action = new Intent("com.evriza.capptain.reach.intent.action.ACTION_NOTIFICATION");
					CapptainReachAgent.addContentExtras(action, content);
					// The context here is the application context field. Unlike the system
					// notification's intent, this broadcast carries no notification id.
					context.sendBroadcast(action.setPackage(context.getPackageName()));
				}
			});

			// Configure dismiss action (close button is optional). Hide area on
			// click.
			View closeView = ResourceHelper.findView(area, "capptain_notification_close");
			if (closeView != null) {
				if (content.isDismissible()) {
					closeView.setVisibility(View.VISIBLE);
					closeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							finalArea.setVisibility(View.GONE);
							content.dismissNotification(context);
						}
					});
				}
				else {
					closeView.setVisibility(View.GONE);
				}
			}

			// Configure close area (optional).
			View closeArea = ResourceHelper.findView(area, "capptain_notification_close_area");
			if (closeArea != null) {
				if (content.isDismissible()) {
					// For dismissible content the close area is INVISIBLE, so it keeps its space.
					// Otherwise it is GONE and takes no space.
					closeArea.setVisibility(View.INVISIBLE);
				}
				else {
					closeArea.setVisibility(View.GONE);
				}
			}
		}

		// Reached by both the system notification and the in-app paths once shown.
		return true;
	}

	@Override
	public final Integer getOverlayId() {
		// Both view ids are resolved by name through ResourceHelper against the "id" resource
		// type.
		return getResourceId("capptain_notification_overlay");
	}

	@Override
	public final Integer getAreaId() {
		return getResourceId("capptain_notification_area");
	}

	@Override
	public final void handleAction(NotifOnlyAnnouncementContent content) {
		// The URL is parsed as an intent URI.
		try {
			// The URL is parsed as an intent URI. Any exception here, including a parse error or
			// an activity start failure, goes to the fallback.
			Intent parsedIntent = Intent.parseUri(content.getUrl(), 0);
			// Adding BROWSABLE and clearing the component and selector makes the system resolve
			// the intent by its action and data, not by an explicit target named in the URI.
			parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			parsedIntent.setComponent(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				parsedIntent.setSelector(null);
			}
			// setFlags replaces any flags carried by the URI with NEW_TASK alone, which an
			// activity start from an application context needs.
			parsedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivitySafely(parsedIntent);
		}
		catch (Exception e) {
			// Launch the application as fallback.
			if (content.isNotification() && ActivityTracker.getInstance().getCurrentActivity() == null) {
				// The fallback runs only for system-notification content when no activity is in
				// the foreground. It launches the app's default launch activity.
				Intent launchIntent = this.context.getPackageManager()
						.getLaunchIntentForPackage(this.context.getPackageName());
				if (launchIntent != null) {
					if (launchIntent.getComponent() != null) {
						// The package is cleared only when the launch intent already names its
						// component.
						launchIntent.setPackage(null);
					}
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivitySafely(launchIntent);
				}
			}
		}
	}

	private int getResourceId(String name) {
		return ResourceHelper.getResourceId(this.context, name, "id");
	}

	private void startActivitySafely(Intent intent) {
		// A null intent is ignored instead of being passed to startActivity.
		if (intent != null) this.context.startActivity(intent);
	}

}
