package com.fenlerix.library.download;

import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;
import com.fenlerix.library.common.model.download.CartographyDownloadModel;
import com.fenlerix.library.common.model.download.SoftwareUpdateDownloadModel;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;

/**
 * Handed to the native service at creation; the service asks through it for downloads, whose
 * results come back through the CoyoteServiceAPIImpl on*DownloadResult calls.
 */
public interface DownloadService {
	/**
	 * Each call asks for one download of that kind. The result comes back through the matching
	 * on*DownloadResult call.
	 */
	void addCartographyDownload(CartographyDownloadModel cartographyDownloadModel);
	void addSpeedLimitDownload(SpeedLimitDownloadModel speedLimitDownloadModel);
	void addAlertDatabaseDownload(AlertDatabaseDownloadModel alertDatabaseDownloadModel);
	void addSoftwareUpdateDownload(SoftwareUpdateDownloadModel softwareUpdateDownloadModel);
}
