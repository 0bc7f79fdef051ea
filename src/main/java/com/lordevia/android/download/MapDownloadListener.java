/*
 * Callbacks for a speed-limit map update: ready once the extracted files are in place, or failed
 * at the download, checksum or extraction stage.
 */
package com.lordevia.android.download;

import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;

public interface MapDownloadListener {
    void onUpdateReady(SpeedLimitDownloadModel model);

    void onDownloadFailed(SpeedLimitDownloadModel model, int errorCode);

    void onExtractionFailed(SpeedLimitDownloadModel model);

    void onMd5Failed(SpeedLimitDownloadModel model);
}
