/*
 * Callbacks for a download's completed file, each extracted file, the overall extraction outcome
 * and any exception raised.
 */
package com.fenlerix.android.icoyote.downloader;

import java.io.File;
import java.util.HashMap;

public interface DownloadListener {
	void onFileExtracted(Long id, String path);
	void onDownloaded(Long id, File file, HashMap<String, String> additionalvalues);
	void onError(Exception e);
	void onExtracted(Long id, boolean success, HashMap<String, String> additionalValues);
}
