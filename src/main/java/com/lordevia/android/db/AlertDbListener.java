/*
 * Callback contract for an alert database update: one success call carrying the extracted file
 * path, and three failure calls, one for each stage that can fail.
 */
package com.lordevia.android.db;

import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;

public interface AlertDbListener {
    void onFileReady(AlertDatabaseDownloadModel model, String extractedFilePath);

    void onMd5Failed(AlertDatabaseDownloadModel model);

    void onExtractionFailed(AlertDatabaseDownloadModel model);

    void onDownloadFailed(AlertDatabaseDownloadModel model, int errorCode);

}
