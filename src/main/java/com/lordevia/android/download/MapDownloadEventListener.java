/*
 * Receives download-stage events for MapDownloader's Downloader and forwards failures to the
 * owner's MapDownloadListener. It uses the SpeedLimitDownloadModel stored under "model" in each
 * download's descriptor. A successful download produces no listener call here, because
 * MapDownloader reports success only after extraction.
 */
package com.lordevia.android.download;

import com.lordevia.android.downloader.DownloadEventListener;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;

import java.io.Serializable;
import java.util.HashMap;

final class MapDownloadEventListener implements DownloadEventListener {
    /**
     * Read directly for its package-private listener field.
     */
    final MapDownloader owner;

    MapDownloadEventListener(MapDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void onChecksumFailed(long downloadId, String uri, String expectedMd5, String foundMd5, HashMap<String, Serializable> descriptor) {
        String.format("onMD5Failed  downloadId:%d uri:%s exp:%s found:%s", downloadId, uri, expectedMd5, foundMd5);
        // The expected and found digests are dropped, and the listener receives only the model.
        SpeedLimitDownloadModel model = (SpeedLimitDownloadModel) descriptor.get("model");
        this.owner.listener.onMd5Failed(model);
    }

    @Override
    public final void onDownloadFailed(long downloadId, String uri, int errorCode, HashMap<String, Serializable> descriptor) {
        String.format("onDownloadFailed  downloadId:%d uri:%s error:%d", downloadId, uri, errorCode);
        SpeedLimitDownloadModel model = (SpeedLimitDownloadModel) descriptor.get("model");
        // The Downloader's error code is passed through unchanged.
        this.owner.listener.onDownloadFailed(model, errorCode);
    }

    @Override
    public final void onDownloadSucceeded(long downloadId, String uri) {
        String.format("onDownloadComplete  downloadId:%d uri:%s", downloadId, uri);
    }
}
