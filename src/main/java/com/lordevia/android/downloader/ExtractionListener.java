package com.lordevia.android.downloader;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface ExtractionListener {

    /**
     * The download id is a boxed Long, so it can be null.
     */
    void onChecksumFailed(Long downloadId, File file, HashMap<String, Serializable> additinalValues);

	/**
	 * Carries no download id, so an implementation can link the error to a download only through
	 * additinalValues.
	 */
	void onExtractionError(Exception e, HashMap<String,Serializable> additinalValues);
	
	/**
	 * Called when a file has been extracted and the checksum verified
	 * @param filename the path of the extracted file
	 */
	void onFileExtracted(Long downloadId, String filename, HashMap<String, Serializable> additinalValues);
	
	/**
	 * Called when all files from a download has been extracted and verified
	 * @param hasError true if some file failed
	 */
	void onExtractionComplete(Long downloadId, boolean hasError, List<String> extractedFiles, HashMap<String, Serializable> additinalValues);
}
