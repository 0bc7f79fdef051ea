/*
 * Immutable, serializable outcome of a speed limit download, following the same pattern as the
 * other results: success is derived from the error model at construction, and the one-argument
 * constructor records a success.
 */
package com.fenlerix.library.common.model.download.result;

import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;

import java.io.Serializable;

public class SpeedLimitDownloadResultModel implements Serializable { 
	
	private static final long serialVersionUID = 1L;
	private final boolean downloadSuccessed;
	private final DownloadErrorModel error;
	private final SpeedLimitDownloadModel speedLimitDownload;
	
	
	public SpeedLimitDownloadResultModel(
			DownloadErrorModel error,
			SpeedLimitDownloadModel speedLimitDownload) {
		super();
		// Example: getMD5Error() leaves the HTTP code at 200 but still makes this false.
		this.downloadSuccessed = error.noError();
		this.error = error;
		this.speedLimitDownload = speedLimitDownload;
	}
	
	public SpeedLimitDownloadResultModel(
			SpeedLimitDownloadModel speedLimitDownload) {
		this(new DownloadErrorModel.Builder().build(), speedLimitDownload);
	}

	public boolean isDownloadSuccessed() {
		return downloadSuccessed;
	}

	public DownloadErrorModel getError() {
		return error;
	}

	public SpeedLimitDownloadModel getSpeedLimitDownload() {
		return speedLimitDownload;
	}

}
