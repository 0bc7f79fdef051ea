/*
 * Callbacks a download reports through, each keyed by download id with its extra values: status
 * changes, completion details and the MD5 result.
 */
package com.fenlerix.android.icoyote.downloader;

import java.util.HashMap;

public interface DownloadCallback {
	void onDownloadStatus(long id, String status, int dl_status, HashMap<String, String> additionalvalues);
	void onDownloadFinished(long id, String url, String path, String md5, HashMap<String, String> additionalvalues);
	void onDownloadResult(long id, String md5, HashMap<String, String> additionalvalues);
}
