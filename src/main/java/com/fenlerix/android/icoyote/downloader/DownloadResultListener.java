package com.fenlerix.android.icoyote.downloader;

import java.util.HashMap;

/**
 * Download result callback.
 */
public interface DownloadResultListener {
	/**
	 * Callbacks for each file moved out of the archive and for the outcome of archive
	 * preparation.
	 */
	void onFileExtracted(Long id, String path);
	void onArchiveReady(Long id, boolean success, HashMap<String, String> additionalValues);
}
