/*
 * Downloads speed-limit map updates, either full or patch, and reports the result to a
 * MapDownloadListener. requestDownload queues the file with its model in the descriptor and picks
 * one of two extractors by model.isFullUpdate(). Download failures come back through
 * MapDownloadEventListener, while extraction events arrive here. After a clean extraction, each
 * extracted file is moved into the speed-limit patch directory for its update type, and the
 * listener gets onUpdateReady only if every move worked. start and finalize start and stop the
 * shared Downloader.
 */
package com.lordevia.android.download;

import android.content.Context;

import com.lordevia.android.downloader.Downloader;
import com.lordevia.android.downloader.DownloadExtractor;
import com.lordevia.android.downloader.ExtractionListener;
import com.lordevia.core.BaseComponent;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class MapDownloader extends BaseComponent implements ExtractionListener {

    private Downloader downloader;
    /**
     * Extractors for full updates and for patches; they differ only in their target directory,
     * getSpeedLimitPatchDir(true) or getSpeedLimitPatchDir(false).
     */
    private DownloadExtractor fullDownloader;
    private DownloadExtractor patchDownloader;
    /**
     * Package-private so MapDownloadEventListener can forward download failures to it.
     */
    MapDownloadListener listener;

    public MapDownloader(Context context, MapDownloadListener listener) {
        this.listener = listener;
        String downloadDirPath = CoyoteApplication.getPendingPatchDir().getAbsolutePath();
        String patchPath = downloadDirPath;
        String mcdPath = patchPath + "/patch.download";
        // The Downloader is set up in the pending patch directory with patch.download as its
        // second path, while requestDownload saves the downloaded files in the downloaded patch
        // directory.
        this.downloader = new Downloader(context, downloadDirPath, mcdPath);
        this.downloader.addListener(new MapDownloadEventListener(this));
        this.fullDownloader = new DownloadExtractor(CoyoteApplication.getSpeedLimitPatchDir(true).getAbsolutePath(), this);
        this.patchDownloader = new DownloadExtractor(CoyoteApplication.getSpeedLimitPatchDir(false).getAbsolutePath(), this);
    }

    public final void start() {
        this.downloader.start();
    }


    @Override
    protected final void finalize() throws Throwable {
        // Stops the downloader when this object is garbage-collected.
        this.downloader.stop();
        super.finalize();
    }

    /**
     * Called for each extracted file; nothing is reported until onExtractionComplete.
     */
    @Override
    public final void onFileExtracted(Long downloadId, String extractedFilePath, HashMap<String, Serializable> descriptor) {
        String.format("onFileExtracted downloadId:%d path:%s", downloadId, extractedFilePath);
    }

    @Override
    public final void onExtractionComplete(Long downloadId, boolean hasError, List<String> extractedFilePaths, HashMap<String, Serializable> descriptor) {
        String.format("onExtractionComplete downloadId:%d error:%b", downloadId, hasError);
        if (!hasError) {
            SpeedLimitDownloadModel model = (SpeedLimitDownloadModel) descriptor.get("model");
            boolean atLeastOneCannotBeRenamed = false;
            // Every path is tried even after a failed rename. For example, with three files where
            // the second fails, the first and third are still moved, and the listener then gets
            // onExtractionFailed.
            for (String path : extractedFilePaths) {
                File extractedFile = new File(path);
                // The target directory follows model.isFullUpdate(), the same flag that chose the
                // extractor, and each file keeps its name.
                boolean fileRenamed = extractedFile.renameTo(new File(CoyoteApplication.getSpeedLimitPatchDir(model.isFullUpdate()), extractedFile.getName()));
                if (!fileRenamed) {
                    atLeastOneCannotBeRenamed = true;
                }
            }
            // An empty path list leaves the flag false, so it is reported as onUpdateReady.
            if (atLeastOneCannotBeRenamed) {
                this.listener.onExtractionFailed(model);
            }
            else {
                this.listener.onUpdateReady(model);
            }
        }
    }

    /**
     * This is the extraction-stage checksum mismatch, reported the same way as the download-stage
     * one in MapDownloadEventListener.
     */
    @Override
    public final void onChecksumFailed(Long downloadId, File downloadedFile, HashMap<String, Serializable> descriptor) {
        String.format("MD5 Mismatch downloadId:%d file:%s", downloadId, downloadedFile.getAbsolutePath());
        SpeedLimitDownloadModel model = (SpeedLimitDownloadModel) descriptor.get("model");
        this.listener.onMd5Failed(model);
    }

    /**
     * The exception itself is not passed on; the listener receives only the model.
     */
    @Override
    public final void onExtractionError(Exception ex, HashMap<String, Serializable> descriptor) {
        ex.getMessage();
        SpeedLimitDownloadModel model = (SpeedLimitDownloadModel) descriptor.get("model");
        this.listener.onExtractionFailed(model);
    }

    public final void requestDownload(SpeedLimitDownloadModel model) {
        HashMap<String, Serializable> descriptor = new HashMap<>();
        descriptor.put("model", model);
        File downloadDir = CoyoteApplication.getDownloadedPatchDir();
        // Full updates use the extractor for getSpeedLimitPatchDir(true), and patches use the one
        // for false.
        DownloadExtractor targetExtractor = model.isFullUpdate() ? this.fullDownloader : this.patchDownloader;
        Long downloadId = this.downloader.addDownload2(model.getUrl(), new File(downloadDir, model.getDownloadFilename()), model.getMd5(), descriptor, targetExtractor);
        String.format("requestDownload  downloadId:%d uri:%s full:%b", downloadId, model.getUrl(), model.isFullUpdate());
    }

}
