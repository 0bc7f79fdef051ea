package com.evriza.capptain.android.sdk.reach.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Bitmaps of the reach notifications: a downloaded picture, a large icon.
 */
public final class ImageUtils {
	private ImageUtils() {
	}

	/** The picture a DownloadManager download saved, null while it is not there. */
	public static Bitmap loadDownloadedBitmap(Context context, Long downloadId) {
		// No context or no id means no download was started.
		if (context == null || downloadId == null) {
			return null;
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
		try {
			// An unknown id gives an empty cursor; any status but successful (pending, running,
			// failed) gives null, so callers can ask again later.
			if (cursor == null || !cursor.moveToFirst()
					|| cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
				return null;
			}
			String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			// The local URI is a file URI; its path feeds decodeFile, which returns null for
			// undecodable data.
			return uri == null ? null : BitmapFactory.decodeFile(Uri.parse(uri).getPath());
		} finally {
			// Closed on every path, early returns included.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The bitmap scaled to the notification large icon size. */
	public static Bitmap createLargeIcon(Context context, Bitmap bitmap) {
		Resources res = context.getResources();
		int width = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		int height = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		// Stretched to the platform's large icon size; the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
