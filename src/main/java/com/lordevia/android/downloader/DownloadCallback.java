/*
 * Hook that Downloader calls once a download has passed both MD5 checks and sits at its saved
 * location.
 */
package com.lordevia.android.downloader;

import com.lordevia.android.downloader.Downloader.DownloadFile;

public abstract class DownloadCallback {
	public abstract void onDownloadComplete(DownloadFile completedDownload);
}
