/*
 * Immutable, serializable outcome of an alert database download, pairing the requested download
 * model with an error model and an optional local file path. The success flag is computed once at
 * construction from error.noError(), so a null error passed to either error-taking constructor
 * throws NullPointerException.
 */
package com.fenlerix.library.common.model.download.result;

import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;

import java.io.Serializable;

public class AlertDatabaseDownloadResultModel implements Serializable { 
	
	private static final long serialVersionUID = 1L;
	private final boolean downloadSuccessed;
	private final DownloadErrorModel error;
	private final AlertDatabaseDownloadModel alertDatabaseDownload;
	private final String filePath;
	
	
	public AlertDatabaseDownloadResultModel(
			DownloadErrorModel error,
			AlertDatabaseDownloadModel alertDatabaseDownload,
			String filePath) {
		super();
		// True only when the error holds HTTP code 200 and neither the MD5 nor the runtime flag is
		// set.
		this.downloadSuccessed = error.noError();
		this.error = error;
		this.alertDatabaseDownload = alertDatabaseDownload;
		this.filePath = filePath;
	}
	
	public AlertDatabaseDownloadResultModel(
			DownloadErrorModel error,
			AlertDatabaseDownloadModel alertDatabaseDownload) {
		// Failure form: filePath is left null.
		this(error, alertDatabaseDownload, null);
	}
	
	public AlertDatabaseDownloadResultModel(
			AlertDatabaseDownloadModel alertDatabaseDownload, String filePath) {
		// A default Builder yields code 200 with both flags false, so this result always reports
		// success.
		this(new DownloadErrorModel.Builder().build(), alertDatabaseDownload, filePath);
	}

	public boolean isDownloadSuccessed() {
		return downloadSuccessed;
	}

	public DownloadErrorModel getError() {
		return error;
	}

	public AlertDatabaseDownloadModel getAlertDatabaseDownload() {
		return alertDatabaseDownload;
	}

	public String getFilePath() {
		return filePath;
	}

}
