/*
 * Sends each download request to one of three downloaders according to its content kind, and turns
 * the speed-limit and alert-database callbacks into result models for the CoyoteServiceFacade.
 * Software updates are accepted and dropped. The facade is held through a weak reference set by
 * setListener. Each callback reads that reference and discards the result if the facade has been
 * collected. The cartography downloader is a shared instance that is not given this object, so its
 * results do not pass through here.
 */
package com.fenlerix.android.download;

import android.content.Context;

import com.lordevia.android.db.AlertDbListener;
import com.lordevia.android.db.AlertDbUpdater;
import com.lordevia.android.download.MapDownloadListener;
import com.lordevia.android.download.MapDownloader;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.icoyote.downloader.CartoDownloader;
import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;
import com.fenlerix.library.common.model.download.CartographyDownloadModel;
import com.fenlerix.library.common.model.download.SoftwareUpdateDownloadModel;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;
import com.fenlerix.library.common.model.download.result.AlertDatabaseDownloadResultModel;
import com.fenlerix.library.common.model.download.result.DownloadErrorModel;
import com.fenlerix.library.common.model.download.result.SpeedLimitDownloadResultModel;
import com.fenlerix.library.download.DownloadService;

import java.lang.ref.WeakReference;

/**
 * Implementation for DownloadService.
 */
public final class DownloadServiceImpl implements MapDownloadListener, AlertDbListener, DownloadService {
    /**
     * Null until setListener runs. Every callback calls get() on it, so setListener has to run
     * before the first download can report back.
     */
    private WeakReference<CoyoteServiceFacade> listener;
    private final MapDownloader speedLimitDownloader;
    private final AlertDbUpdater alertDatabaseDownloader;
    private final CartoDownloader cartographyDownloader;

    public DownloadServiceImpl(Context context) {
        // Only these two downloaders receive this object, which is why it implements their
        // listener interfaces. The cartography downloader gets only the context.
        this.speedLimitDownloader = new MapDownloader(context, this);
        this.alertDatabaseDownloader = new AlertDbUpdater(context, this);
        this.cartographyDownloader = CartoDownloader.getInstance(context);
    }

    public void setListener(CoyoteServiceFacade listener) {
        // The weak reference keeps this object from holding the facade in memory.
        this.listener = new WeakReference<>(listener);
    }

    public void cancelAll() {
        speedLimitDownloader.start();
        alertDatabaseDownloader.start();
    }

    // DownloadService implementation

    @Override
    public void addAlertDatabaseDownload(AlertDatabaseDownloadModel alertDatabaseDownloadModel) {
        // Each add method hands the model unchanged to the downloader for its kind.
        alertDatabaseDownloader.requestDownload(alertDatabaseDownloadModel);
    }

    @Override
    public void addCartographyDownload(CartographyDownloadModel cartographyDownloadModel) {
        cartographyDownloader.requestDownload(cartographyDownloadModel);
    }

    @Override
    public void addSoftwareUpdateDownload(final SoftwareUpdateDownloadModel softwareUpdateDownloadModel) {
        // Software updates are not downloaded.
    }

    @Override
    public void addSpeedLimitDownload(SpeedLimitDownloadModel speedLimitDownloadModel) {
        speedLimitDownloader.requestDownload(speedLimitDownloadModel);
    }

    // implementation for MapDownloadListener

    @Override
    public void onDownloadFailed(SpeedLimitDownloadModel downloadModel, int errorStatus) {
        // Each speed-limit failure maps to one error model: an HTTP status for a failed download,
        // a runtime error for failed extraction, and an MD5 error for a failed check. The original
        // model goes along so the facade can tell which download failed.
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            listener.onSpeedLimitDownloaded(new SpeedLimitDownloadResultModel(DownloadErrorModel.Builder.getHTTPError(errorStatus), downloadModel));
        }
    }

    @Override
    public void onExtractionFailed(SpeedLimitDownloadModel downloadModel) {
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            listener.onSpeedLimitDownloaded(new SpeedLimitDownloadResultModel(DownloadErrorModel.Builder.getRuntimeError(), downloadModel));
        }
    }

    @Override
    public void onMd5Failed(SpeedLimitDownloadModel downloadModel) {
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            listener.onSpeedLimitDownloaded(new SpeedLimitDownloadResultModel(DownloadErrorModel.Builder.getMD5Error(), downloadModel));
        }
    }

    @Override
    public void onUpdateReady(SpeedLimitDownloadModel downloadModel) {
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            // Success is signalled by the constructor that takes only the model and no error.
            listener.onSpeedLimitDownloaded(new SpeedLimitDownloadResultModel(downloadModel));
        }
    }

    // implementation for AlertDbListener

    @Override
    public void onDownloadFailed(AlertDatabaseDownloadModel downloadModel, int errorStatus) {
        // Alert-database failures use the same mapping as speed limits, but results go to
        // onAlertDatabaseDownloaded.
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            listener.onAlertDatabaseDownloaded(new AlertDatabaseDownloadResultModel(DownloadErrorModel.Builder.getHTTPError(errorStatus), downloadModel));
        }
    }

    @Override
    public void onExtractionFailed(final AlertDatabaseDownloadModel downloadModel) {
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            // Here the runtime error is built explicitly with the builder, where the speed-limit
            // path calls getRuntimeError.
            final DownloadErrorModel model = new DownloadErrorModel.Builder().setRuntimeError(true).build();
            listener.onAlertDatabaseDownloaded(new AlertDatabaseDownloadResultModel(model, downloadModel));
        }
    }

    @Override
    public void onFileReady(AlertDatabaseDownloadModel downloadModel, String path) {
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            // On success, the result carries the path of the ready file along with the model.
            listener.onAlertDatabaseDownloaded(new AlertDatabaseDownloadResultModel(downloadModel, path));
        }
    }

    @Override
    public void onMd5Failed(AlertDatabaseDownloadModel downloadModel) {
        final CoyoteServiceFacade listener = this.listener.get();
        if (listener != null) {
            listener.onAlertDatabaseDownloaded(new AlertDatabaseDownloadResultModel(DownloadErrorModel.Builder.getMD5Error(), downloadModel));
        }
    }
}
