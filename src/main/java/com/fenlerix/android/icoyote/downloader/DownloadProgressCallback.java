package com.fenlerix.android.icoyote.downloader;

/**
 * Informs about the current progress of a download.
 */
public interface DownloadProgressCallback {
	/**
	 * Reports progress for the download with the given id.
	 */
	public void onProgressUpdate(long id, int pogress); 
}
