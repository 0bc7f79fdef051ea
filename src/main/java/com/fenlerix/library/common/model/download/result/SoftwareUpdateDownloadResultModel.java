/*
 * Immutable, serializable outcome of a software update download, holding the requested download
 * model and an error model from which the success flag is derived once at construction. A null
 * error passed to the two-argument constructor throws NullPointerException.
 */
package com.fenlerix.library.common.model.download.result;

import com.fenlerix.library.common.model.download.SoftwareUpdateDownloadModel;

import java.io.Serializable;

public class SoftwareUpdateDownloadResultModel implements Serializable { 
	
	private static final long serialVersionUID = 1L;
	private final boolean downloadSuccessed;
	private final DownloadErrorModel error;
	private final SoftwareUpdateDownloadModel softwareUpdateDownload;
	
	
	public SoftwareUpdateDownloadResultModel(
			DownloadErrorModel error,
			SoftwareUpdateDownloadModel softwareUpdateDownload) {
		super();
		// Example: getHTTPError(404) gives noError false, so downloadSuccessed is false.
		this.downloadSuccessed = error.noError();
		this.error = error;
		this.softwareUpdateDownload = softwareUpdateDownload;
	}
	
	public SoftwareUpdateDownloadResultModel(
			SoftwareUpdateDownloadModel softwareUpdateDownload) {
		// Success form: a default-built error always makes downloadSuccessed true.
		this(new DownloadErrorModel.Builder().build(), softwareUpdateDownload);
	}

	public boolean isDownloadSuccessed() {
		return downloadSuccessed;
	}

	public DownloadErrorModel getError() {
		return error;
	}

	public SoftwareUpdateDownloadModel getSoftwareUpdateDownload() {
		return softwareUpdateDownload;
	}

}
