/*
 * Implements the library's DownloadService with four empty handlers, so every cartography,
 * speed-limit, alert-database and software-update download request passed to it is accepted and
 * ignored. LibraryTestActivity hands an instance to createCoyoteService.
 */
package com.fenlerix.library;

import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;
import com.fenlerix.library.common.model.download.CartographyDownloadModel;
import com.fenlerix.library.common.model.download.SoftwareUpdateDownloadModel;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;
import com.fenlerix.library.download.DownloadService;

class AndroidDownloadService implements DownloadService {

	/**
	 * Set once by the constructor to the activity that creates this service.
	 */
	final LibraryTestActivity activity;
	
	AndroidDownloadService(LibraryTestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void addCartographyDownload(CartographyDownloadModel cartographyDownloadModel) {
	}

	@Override
	public void addSpeedLimitDownload(SpeedLimitDownloadModel speedLimitDownloadModel) {
	}

	@Override
	public void addAlertDatabaseDownload(
			AlertDatabaseDownloadModel alertDatabaseDownloadModel) {
	}

	@Override
	public void addSoftwareUpdateDownload(
			SoftwareUpdateDownloadModel softwareUpdateDownloadModel) {
	}

}
