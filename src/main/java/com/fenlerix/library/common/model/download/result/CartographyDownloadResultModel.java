/*
 * Serializable outcome of a cartography download, pairing a success flag, an error model and the
 * requested download model.
 */
package com.fenlerix.library.common.model.download.result;

import com.fenlerix.library.common.model.download.CartographyDownloadModel;

import java.io.Serializable;

public class CartographyDownloadResultModel implements Serializable { 
	
	private static final long serialVersionUID = 1L;
	private final boolean downloadSuccessed;
	private final DownloadErrorModel error;
	private final CartographyDownloadModel cartographyDownload;
	
	
	public CartographyDownloadResultModel(
			boolean downloadSuccessed,
			DownloadErrorModel error,
			CartographyDownloadModel cartographyDownload) {
		super();
		// Unlike the other download results, success is supplied by the caller rather than derived
		// from error, so the two are not checked against each other.
		this.downloadSuccessed = downloadSuccessed;
		this.error = error;
		this.cartographyDownload = cartographyDownload;
	}

	public boolean isDownloadSuccessed() {
		return downloadSuccessed;
	}

	public DownloadErrorModel getError() {
		return error;
	}

	public CartographyDownloadModel getCartographyDownload() {
		return cartographyDownload;
	}

}
