package com.fenlerix.android.icoyote.downloader;

import java.util.HashMap;

/**
 * Download result callback.
 */
public interface DownloadResultListener {
	/**
	 * Callbacks for a failed download and for the outcome of archive preparation.
	 */
	void onDownloadFailed(Long id, String reason);
	void onArchiveReady(Long id, boolean success, HashMap<String, String> additionalValues);
}
