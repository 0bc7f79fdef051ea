/*
 * Receives Downloader's per-download outcomes: the DownloadManager failure reason, an MD5 mismatch
 * with expected and computed hashes, or success.
 */
package com.lordevia.android.downloader;

import java.io.Serializable;
import java.util.HashMap;

public interface DownloadEventListener {

    void onDownloadFailed(long downloadId,String uri, int errorCode,HashMap<String,Serializable> additinalValues);

	void onChecksumFailed(long downloadId, String uri, String expectedMD5, String computedMd5,HashMap<String,Serializable> additinalValues );
	
	void onDownloadSucceeded(long downloadId,String uri);
}
