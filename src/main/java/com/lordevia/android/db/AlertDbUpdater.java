/*
 * Downloads an alert database file and turns the events from the downloader and the extractor into
 * AlertDbListener calls. Each request stores its model under the key "model" in a descriptor map
 * that the Downloader carries along with the file, and every callback reads the model back from
 * that map. The downloaded file goes to a DownloadExtractor built on the same pending directory,
 * which reports back to this object. Success is reported only when extraction yields exactly one
 * file; checksum, download and extraction problems each map to a matching failure call.
 */
package com.lordevia.android.db;

import android.content.Context;

import com.lordevia.android.downloader.DownloadEventListener;
import com.lordevia.android.downloader.DownloadExtractor;
import com.lordevia.android.downloader.Downloader;
import com.lordevia.android.downloader.ExtractionListener;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class AlertDbUpdater implements ExtractionListener, DownloadEventListener {
    private Downloader downloader;
    /**
     * Extractor passed with every download in requestDownload; it works in the pending database
     * directory and reports back to this updater.
     */
    private DownloadExtractor dbDownloader;
    private AlertDbListener listener;

    public AlertDbUpdater(Context context, AlertDbListener listener) {
        this.listener = listener;
        String downloadDirPath = CoyoteApplication.getPendingDatabaseDir().getAbsolutePath();
        // Both arguments point into the same pending database directory; the second is a file
        // named alertDB.download in it.
        this.downloader = new Downloader(context, downloadDirPath, downloadDirPath + "/alertDB.download");
        this.dbDownloader = new DownloadExtractor(downloadDirPath, this);
        // Registering here routes download-stage events (success, failure, checksum mismatch with
        // expected and found digests) to this object.
        this.downloader.addListener(this);
    }

    public final void start() {
        this.downloader.start();
    }


    /**
     * Queues the model's URL for download into the pending directory under the model's file name,
     * to be checked against the model's MD5 and then handed to the extractor; the model travels in
     * the descriptor so that later callbacks can name which update failed.
     */
    public final void requestDownload(AlertDatabaseDownloadModel model) {
        String.format("requestDownload uri:%s", model.getUrl());
        HashMap<String, Serializable> descriptor = new HashMap<String, Serializable>();
        descriptor.put("model", model);
        File downloadDir = CoyoteApplication.getPendingDatabaseDir();
        this.downloader.addDownload2(model.getUrl(), new File(downloadDir, model.getDownloadFilename()), model.getMd5(), descriptor, this.dbDownloader);
    }

    @Override
    public final void onDownloadSucceeded(long downloadId, String uri) {
        String.format("DOWNLOAD COMPLETE downloadId:%d uri:%s", downloadId, uri);
    }

    @Override
    public final void onDownloadFailed(long downloadId, String uri, int errorCode, HashMap<String, Serializable> descriptor) {
        String.format("DOWNLOAD FAILED downloadId:%d uri:%s error:%d", downloadId, uri, errorCode);
        // The cast relies on the descriptor built by requestDownload, which stores an
        // AlertDatabaseDownloadModel under this key.
        AlertDatabaseDownloadModel model = (AlertDatabaseDownloadModel) descriptor.get("model");
        this.listener.onDownloadFailed(model, errorCode);
    }

    /**
     * This is the download-stage checksum mismatch. The expected and found digests are not passed
     * on, so the listener learns only which model failed.
     */
    @Override
    public final void onChecksumFailed(long downloadId, String uri, String expectedMd5, String foundMd5, HashMap<String, Serializable> descriptor) {
        AlertDatabaseDownloadModel model = (AlertDatabaseDownloadModel) descriptor.get("model");
        String.format("onMD5Failed downloadId:%d (%s,v%d,%d)", downloadId, model.getCountry(), model.getNewVersion(), model.getDbCategory());
        this.listener.onMd5Failed(model);
    }

    /**
     * Called for each extracted file and reports nothing, because the result is judged in
     * onExtractionComplete.
     */
    @Override
    public final void onFileExtracted(Long downloadId, String extractedFilePath, HashMap<String, Serializable> descriptor) {
        AlertDatabaseDownloadModel model = (AlertDatabaseDownloadModel) descriptor.get("model");
        String.format("onFileExtracted downloadId:%d (%s,v%d,%d)", downloadId, model.getCountry(), model.getNewVersion(), model.getDbCategory());
    }

    @Override
    public final void onExtractionComplete(Long downloadId, boolean hasError, List<String> extractedFilePaths, HashMap<String, Serializable> descriptor) {
        AlertDatabaseDownloadModel model = (AlertDatabaseDownloadModel) descriptor.get("model");
        String.format("onExtractionComplete downloadId:%d (%s,v%d,%d)", downloadId, model.getCountry(), model.getNewVersion(), model.getDbCategory());
        // When hasError is true, this method makes no listener call.
        if (!hasError) {
            // Only exactly one non-null path counts as success; an empty list or a list of two
            // paths both go to onExtractionFailed.
            if (extractedFilePaths.size() == 1 && extractedFilePaths.get(0) != null) {
                this.listener.onFileReady(model, extractedFilePaths.get(0));
            } else {
                String.format("%d files have been extracted. One is expected, and it should not be null.", extractedFilePaths.size());
                this.listener.onExtractionFailed(model);
            }
        }
    }

    /**
     * This is the extraction-stage checksum overload from ExtractionListener. It maps to the same
     * onMd5Failed as the download-stage overload, so the listener cannot tell which stage found
     * the mismatch.
     */
    @Override
    public final void onChecksumFailed(Long downloadId, File downloadedFile, HashMap<String, Serializable> descriptor) {
        String.format("MD5 FAILED downloadId:%d", downloadId);
        AlertDatabaseDownloadModel model = (AlertDatabaseDownloadModel) descriptor.get("model");
        this.listener.onMd5Failed(model);
    }

    /**
     * The exception is dropped, and only the model reaches the listener.
     */
    @Override
    public final void onExtractionError(Exception ex, HashMap<String, Serializable> descriptor) {
        AlertDatabaseDownloadModel model = (AlertDatabaseDownloadModel) descriptor.get("model");
        this.listener.onExtractionFailed(model);
    }


}
