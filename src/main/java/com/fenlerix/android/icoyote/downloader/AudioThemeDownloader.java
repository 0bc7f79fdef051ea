/*
 * Keeps the app's audio theme downloads in one shared registry, saved to disk, and moves each
 * theme through download, hash check and extraction. requestDownload registers or refreshes a
 * theme, and confirmAndDownload or downloadTheme hands it to the Downloader. The Downloader's
 * callbacks and the archive handler's callbacks then set each new state. Every state change goes
 * through setDownloadStateWithExtra, which rewrites the pending file and broadcasts an
 * AudioThemeStateIntent. Screens can register progress listeners per theme, and a one-second Timer
 * polls DownloadManager for them until the last listener is removed.
 */
package com.fenlerix.android.icoyote.downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.lordevia.time.Clock;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.intent.AudioThemeStateIntent;
import com.fenlerix.android.jump.view.component.JumpAlertDialogBuilder;
import com.fenlerix.android.tracking.JumpTrackerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lazy singleton. The same object is both the Downloader's result listener and, through
 * ThemeArchiveHandler, the receiver of extraction events.
 */
public final class AudioThemeDownloader implements DownloadCallback, DownloadResultListener {
    /**
     * Owns the DownloadManager work. It reports back through onDownloadResult, onDownloadStatus
     * and onDownloadFinished.
     */
    Downloader downloader;
    private static AudioThemeDownloader instance = null;
    private ThemeArchiveHandler callback;
    /**
     * Null whenever no polling task is running. startProgressTimer checks it so that only one
     * Timer exists, and removeListener sets it back to null.
     */
    private Timer progressTimer;
    /**
     * Keyed by ThemeDownload.getId(), the creation time from Clock.now(), not by the Downloader's
     * id. Callbacks that carry a Downloader id must go through findByDownloadId. It is a
     * ConcurrentHashMap because entries are removed while the map is being iterated.
     */
    ConcurrentHashMap<Long, ThemeDownload> downloads;
    /**
     * Progress callbacks keyed by the same theme id as downloads. Every read and write of this
     * map, including the timer thread, synchronizes on the map itself.
     */
    HashMap<Long, List<DownloadProgressCallback>> listeners;

    /**
     * Both the Downloader's working directory and its temporary file "theme.download" live in the
     * pending directory. Extracted themes go to the downloaded directory, which is created here if
     * missing.
     */
    private AudioThemeDownloader(Context context) {
        String str = CoyoteApplication.getPendingAudioThemeDir().getAbsolutePath();
        this.callback = new ThemeArchiveHandler(this);
        this.downloader = new Downloader(context, str, str + "/theme.download", this.callback);
        this.downloader.addListener(this);

        File downloaded = CoyoteApplication.getDownloadedAudioThemeDir();
        if (!downloaded.exists()) {
            downloaded.mkdirs();
        }
        // The saved registry is loaded before resumeDownloads. Callbacks from resumed downloads
        // look themes up in this map, so it must exist first.
        this.downloads = loadDownloads();
        this.listeners = new HashMap<Long, List<DownloadProgressCallback>>();
        this.downloader.resumeDownloads();
        // Runs once per process, at singleton creation.
        this.restorePendingDownloads();
    }

    /**
     * Deletes the extracted files of TO_REMOVE entries and drops those entries, saving after each
     * removal. ADDED entries are promoted to PENDING, which also saves and broadcasts. Removing
     * entries during the loop works because ConcurrentHashMap iterators tolerate concurrent
     * modification.
     */
    private void restorePendingDownloads() {
        for (Map.Entry<Long, ThemeDownload> entry : this.downloads.entrySet()) {
            final ThemeDownload theme = entry.getValue();
            if (theme.getState() == ThemeState.TO_REMOVE && theme != null) {
                for (String filePath : theme.getExtractedFilsPath()) {
                    File extractedFile = new File(filePath);
                    extractedFile.delete();
                }
                this.downloads.remove(theme.getId());
                this.saveDownloads();
            }
            ThemeState state = theme.getState();
            if (state == ThemeState.ADDED) {
                this.setDownloadState(ThemeState.PENDING, theme);
            }
        }
    }

    /**
     * Reads the whole registry, written by saveDownloads, as one serialized HashMap. If the file
     * is missing, unreadable, incompatible with the current ThemeDownload class, or holds another
     * type, the result is an empty map and all known themes are forgotten.
     */
    private static final ConcurrentHashMap<Long, ThemeDownload> loadDownloads() {
        HashMap<Long, ThemeDownload> hashMap = new HashMap<Long, ThemeDownload>();
        String pendingFilePath = getPendingFilePath();
        File file = new File(pendingFilePath);
        if (file.exists()) {
            try {
                ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file));
                Object object = inputStream.readObject();
                // Only the outer type is checked. The keys and values are trusted to be Long and
                // ThemeDownload as saveDownloads wrote them.
                hashMap = object instanceof HashMap ? (HashMap<Long, ThemeDownload>)object : hashMap;
                inputStream.close();
            }
            catch (Exception ex) {
            }
        }
        return new ConcurrentHashMap<Long, ThemeDownload>(hashMap);
    }

    /**
     * The registry file sits next to the Downloader's "theme.download" file in the pending
     * directory.
     */
    private static final String getPendingFilePath() {
        return CoyoteApplication.getPendingAudioThemeDir().getAbsolutePath() + "/theme.pending";
    }

    /**
     * Overwrites the file with the full registry on each call. I/O errors are swallowed, so the
     * in-memory state can be ahead of the disk.
     */
    private final void saveDownloads() {
        String pendingFilePath = getPendingFilePath();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(pendingFilePath));
            // A HashMap copy is written, which matches the instanceof HashMap check in
            // loadDownloads.
            outputStream.writeObject(new HashMap<Long, ThemeDownload>(this.downloads));
            outputStream.close();
        }
        catch (FileNotFoundException ex) {
        }
        catch (IOException ex2) {
        }
    }

    /**
     * The first caller's Context builds the instance. Contexts passed on later calls are ignored.
     */
    public static final AudioThemeDownloader getInstance(Context context) {
        if (AudioThemeDownloader.instance == null) {
            AudioThemeDownloader.instance = new AudioThemeDownloader(context);
        }
        return AudioThemeDownloader.instance;
    }

    @Override
    protected final void finalize() throws Throwable {
        // Detaches the Downloader's registration when the singleton is garbage collected.
        this.downloader.unregister();
        super.finalize();
    }

    // This method handles adding the download or only updating the theme's fields
    // and avoids creating a new ThemeDownload if we try downloading again an already known theme.
    public final void requestDownload(ThemeDownloadRequest requestData) {
        // Stays true for brand-new themes. It becomes false only when an existing theme is judged
        // up to date, and that suppresses the automatic start for hidden themes at the end.
        boolean downloadCreated = true;
        String.format("requestDownload  uri:%s", new Object[]{requestData.url});
        // Used only when the theme is new. It then becomes both the map key and the theme's id.
        // Existing themes keep their old id.
        long downloadId = Clock.now();
        ThemeDownload theme = null;

        theme = this.findByThemeKey(requestData.themeKey);
        boolean isEmbedded = requestData.url.startsWith("asset://");

        if (theme != null) {
            boolean canDownload = false;
            ThemeState state = theme.getState();
            downloadId = theme.getId();

            final String newVersion = requestData.version;
            final String existingVersion = theme.getVersion();
            // This line is intended to compare versions, it can only take a simplified versioning
            // scheme as input
            Scanner newScan = new Scanner(newVersion);
            // Versions are split on dots and read as ints. Scanning stops at the first token that
            // is not an integer.
            Scanner oldScan = new Scanner(existingVersion);
            newScan.useDelimiter("\\.");
            oldScan.useDelimiter("\\.");
            int comparison = 0;
            // Compares the leading numeric parts pair by pair. Then any leftover nonzero part
            // makes the longer version win. For example, new "1.2.1" against old "1.2" gives 1,
            // "1.2.0" against "1.2" gives 0, and "1.10" against "1.9" gives 1.
            while (newScan.hasNextInt() && oldScan.hasNextInt()) {
                int v1 = newScan.nextInt();
                int v2 = oldScan.nextInt();
                if (v1 < v2) {
                    comparison = -1;
                    break;
                }
                if (v1 > v2) {
                    comparison = 1;
                    break;
                }
            }
            while (comparison == 0 && newScan.hasNextInt()) {
                if (newScan.nextInt() != 0) {
                    comparison = 1;
                    break;
                }
            }
            while (comparison == 0 && oldScan.hasNextInt()) {
                if (oldScan.nextInt() != 0) {
                    comparison = -1;
                    break;
                }
            }
            // The existing entry is kept as it is only when three things hold: the new version is
            // not newer, the theme is remote or already INSTALLED, and the theme is not in an
            // error state. For example, the same version of a remote INSTALLED theme is skipped.
            // The same version in ERROR_DOWNLOAD is refreshed, and so is an embedded theme that is
            // still PENDING.
            if (comparison <= 0 && (!isEmbedded || state == ThemeState.INSTALLED)
                    && state != ThemeState.ERROR_DOWNLOAD && state != ThemeState.ERROR_INSTALL) {
                downloadCreated = false;
            } else {
                canDownload = true;
            }
            if (canDownload) {
                // A transfer that is still queued or failed is cancelled before the entry is
                // reused. The id is reset to -1 so that findByDownloadId no longer matches the old
                // transfer.
                if (state == ThemeState.DOWNLOADING
                        || state == ThemeState.ERROR_DOWNLOAD) {
                    this.downloader.cancelDownload(theme.getDownloadId());
                    theme.setDownloadId(-1);
                }
                theme.setTitle(requestData.title);
                theme.setThemeKey(requestData.themeKey);
                theme.setSize(requestData.size);
                theme.setUncompressedSize(requestData.uncompressedSize);
                theme.setHidden(requestData.isHidden);
                theme.setVersion(requestData.version);
                theme.setMd5(requestData.MD5);
                theme.setUrl(requestData.url);
                theme.setState(ThemeState.PENDING);
                // Paths from an earlier install are forgotten, so restorePendingDownloads will not
                // delete those files later.
                theme.clearExtractedFilesPath();
                theme.setEmbedded(isEmbedded);
                downloadCreated = true;
            }
        } else {
            // New themes start as ADDED. After a restart they are promoted to PENDING.
            theme = new ThemeDownload(downloadId, ThemeState.ADDED, requestData.url, requestData.MD5, requestData.title,
                    requestData.themeKey, requestData.size, requestData.uncompressedSize, requestData.isHidden, requestData.version, isEmbedded);
            this.downloads.put(downloadId, theme);
        }
        // A state broadcast is sent even when nothing changed, so listeners always learn the
        // current state of the requested theme.
        this.saveDownloads();
        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new AudioThemeStateIntent(downloadId, theme.getThemeKey(), theme.getState(), "", theme.isEmbedded()));
        // Hidden themes start at once on any network, with no space check and no dialog. Visible
        // themes wait for confirmAndDownload or downloadTheme.
        if (downloadCreated && theme.isHidden()) {
            this.startDownload(theme, true);
        }
    }

    /**
     * Only themes that have not been started, or that failed, can be started. Any other state, or
     * an unknown id, returns silently. The dialog cannot be dismissed, so one of the two buttons
     * always starts the download.
     */
    public final void confirmAndDownload(long downloadId, final Activity activity) {
        final ThemeDownload theme = this.downloads.get(downloadId);
        if (theme == null || (theme.getState() != ThemeState.PENDING && theme.getState() != ThemeState.ADDED
                && theme.getState() != ThemeState.ERROR_DOWNLOAD && theme.getState() != ThemeState.ERROR_INSTALL)) {
            return;
        }
        if (!hasEnoughSpace(theme)) {
            showNotEnoughSpaceDialog(activity);
            return;
        }

        JumpAlertDialogBuilder dialog = new JumpAlertDialogBuilder(activity);
        dialog.setCancelable(false)
                .setMessage(R.string.shouldDownloadByWwanMessage)
                .setNegativeButton(R.string.innerscreen_bottom_bar_button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int n) {
                        startDownload(theme, true);
                    }
                })
                .setPositiveButton(R.string.innerscreen_bottom_bar_button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int n) {
                        startDownload(theme, false);
                    }
                });
        dialog.create().show();
    }

    /**
     * Same state and space checks as confirmAndDownload, but the caller chooses the network policy
     * instead of a dialog.
     */
    public final void downloadTheme(long downloadId, Activity activity, boolean allowMobileData) {
        ThemeDownload theme = this.downloads.get(downloadId);
        if (theme == null || (theme.getState() != ThemeState.PENDING && theme.getState() != ThemeState.ADDED
                && theme.getState() != ThemeState.ERROR_DOWNLOAD && theme.getState() != ThemeState.ERROR_INSTALL)) {
            return;
        }
        if (!hasEnoughSpace(theme)) {
            showNotEnoughSpaceDialog(activity);
            return;
        }
        startDownload(theme, allowMobileData);
    }

    private static final void showNotEnoughSpaceDialog(Activity activity) {
        new JumpAlertDialogBuilder(activity).setMessage(R.string.downloadNotEnoughSpace)
                .setNegativeButton(android.R.string.ok, (DialogInterface.OnClickListener)null).create().show();
    }

    /**
     * Needs room for the archive plus its extracted content, plus a 30 MiB margin, and the free
     * space must be strictly greater. For example, size 10,000,000 and uncompressed 20,000,000
     * need more than 61,457,280 free bytes.
     */
    private static final boolean hasEnoughSpace(ThemeDownload theme) {
        long size = theme.getSize() + theme.getUncompressedSize();
        File downloaded = CoyoteApplication.getDownloadedAudioThemeDir();
        return downloaded.getFreeSpace() > size + 30 * 1024 * 1024;
    }

    /**
     * The version and themeName parameters go to the Downloader, which passes them back in each
     * callback. The tracking calls read the theme name and version from them.
     */
    private void startDownload(ThemeDownload theme, boolean allowMobileData) {
        HashMap<String, String> additionalParams = new HashMap<String, String>();
        additionalParams.put("version", theme.getVersion());
        additionalParams.put("themeName", theme.getThemeKey());
        long downloadId = this.downloader.startDownload(theme.getUrl(), CoyoteApplication.getDownloadedAudioThemeDir().getAbsolutePath(), theme.getMd5(), additionalParams, allowMobileData);
        // -1 means the Downloader did not accept the request. The theme is then dropped from the
        // in-memory registry.
        if (downloadId != -1) {
            theme.setDownloadId(downloadId);
            // Stores the Downloader id before the state change, so callbacks and the progress
            // timer can find the theme by that id.
            this.setDownloadState(ThemeState.DOWNLOADING, theme);
            long id = theme.getId();
            boolean startProgressTimer = false;
            // Polling starts here only if a listener already registered for this theme while it
            // was not downloading yet.
            if (this.progressTimer == null && this.listeners.containsKey(id)) {
                startProgressTimer = true;
            }
            if (startProgressTimer) {
                this.startProgressTimer();
            }
        } else {
            this.downloads.remove(theme.getId());
        }
    }

    /**
     * Linear scan that returns the first match, or null. The theme key is treated as unique by
     * requestDownload, which reuses the entry it finds.
     */
    public final ThemeDownload findByThemeKey(String themeKey) {
        for (Map.Entry<Long, ThemeDownload> entry : this.downloads.entrySet()) {
            final ThemeDownload theme = entry.getValue();
            if (theme.getThemeKey().equals(themeKey)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Matches the Downloader's id, not the map key. Entries never started, and entries cancelled
     * to -1, are never matched by a real transfer id.
     */
    private ThemeDownload findByDownloadId(long downloadId) {
        for (Map.Entry<Long, ThemeDownload> entry: this.downloads.entrySet()) {
            final ThemeDownload download = entry.getValue();
            if (download.getDownloadId() == downloadId) {
                return download;
            }
        }
        return null;
    }

    @Override
    public final void onDownloadFinished(long downloadId, String url, String expectedMd5, String md5FileResult, HashMap<String, String> additionalParams) {
        String.format("onMD5Failed  downloadId:%d uri:%s exp:%s found:%s", downloadId, url, expectedMd5, md5FileResult);
        this.setDownloadStateById(downloadId, ThemeState.ERROR_DOWNLOAD, "hash");
        this.findByDownloadId(downloadId);
        JumpTrackerProxy.getTracker().trackDownloadError("audioTheme", additionalParams.get("themeName"), additionalParams.get("version"), url, Downloader.DownloadErrorCodes.DOWNLOAD_ERROR_MD5.getIntValue());
    }

    @Override
    public final void onDownloadStatus(long downloadId, String url, int reason, HashMap<String, String> additionalParams) {
        String.format("onDownloadFailed  downloadId:%d uri:%s error:%d", downloadId, url, reason);
        this.setDownloadStateById(downloadId, ThemeState.ERROR_DOWNLOAD, Integer.toString(reason));
        JumpTrackerProxy.getTracker().trackDownloadError("audioTheme", additionalParams.get("themeName"), additionalParams.get("version"), url, reason);
    }

    @Override
    public final void onDownloadResult(long downloadId, String url, HashMap<String, String> additionalParams) {
        String.format("onDownloadComplete  downloadId:%d uri:%s", downloadId, url);
        this.setDownloadStateById(downloadId, ThemeState.INSTALLING, null);
        JumpTrackerProxy.getTracker().trackDownloadSuccess("audioTheme", additionalParams.get("themeName"), additionalParams.get("version"), url);
    }

    @Override
    public final void onFileExtracted(Long downloadId, String extractedFilePath) {
        String.format("onFileExtracted downloadId:%d path:%s", downloadId, extractedFilePath);
        ThemeDownload theme = this.findByDownloadId(downloadId.longValue());
        if (theme != null) {
            theme.addExtractedFilePath(extractedFilePath);
            this.saveDownloads();
        }
    }

    @Override
    public final void onArchiveReady(Long downloadId, boolean extractionResult, HashMap<String, String> additionalParams) {
        String.format("onExtractionComplete downloadId:%d success:%b", downloadId, extractionResult);
        if (!extractionResult) {
            this.setDownloadStateById(downloadId.longValue(), ThemeState.ERROR_INSTALL, "install");
            JumpTrackerProxy.getTracker().trackInstallError("audioTheme", additionalParams.get("themeName"), additionalParams.get("version"), "N/A", Downloader.DownloadErrorCodes.INSTALL_ERROR_EXTRACT.getIntValue());
        } else {
            this.setDownloadStateById(downloadId.longValue(), ThemeState.INSTALLED, null);
            JumpTrackerProxy.getTracker().trackInstallSuccess("audioTheme", additionalParams.get("themeName"), additionalParams.get("version"), "N/A");
        }
    }

    /**
     * Ids that match no theme are ignored. Error states also clear the recorded extracted paths,
     * so a retry starts with an empty list.
     */
    private void setDownloadStateById(long downloadId, ThemeState state, String stateExtra) {
        final ThemeDownload theme = findByDownloadId(downloadId);
        if (theme != null) {
            setDownloadStateWithExtra(state, stateExtra, theme);
            if (state == ThemeState.ERROR_DOWNLOAD || state == ThemeState.ERROR_INSTALL) {
                theme.clearExtractedFilesPath();
            }
        }
    }

    private void setDownloadState(ThemeState state, ThemeDownload download) {
        this.setDownloadStateWithExtra(state, "", download);
    }

    /**
     * Single path for each state change: update the entry, persist the whole registry, then
     * broadcast the id, key, state, extra and embedded flag.
     */
    private void setDownloadStateWithExtra(ThemeState state, String stateExtra, ThemeDownload download) {
        download.setState(state, stateExtra);
        this.saveDownloads();
        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new AudioThemeStateIntent(download.getId(), download.getThemeKey(), state, stateExtra, download.isEmbedded()));
    }

    /**
     * Live view of the concurrent map's values. It reflects later additions and removals.
     */
    public final Collection<ThemeDownload> getDownloads() {
        return this.downloads.values();
    }

    /**
     * Returns null for an unknown theme id.
     */
    public final ThemeState getState(long downloadId) {
        final ThemeDownload theme = this.downloads.get(downloadId);
        return (theme != null) ? theme.getState() : null;
    }

    /**
     * Keyed by theme id. The same listener is only added once. Returns false when the id is
     * unknown. Polling starts at once only if the theme is already DOWNLOADING. Otherwise
     * startDownload starts it later.
     */
    public final boolean addListener(long downloadId, DownloadProgressCallback listener) {
        final ThemeDownload theme = this.downloads.get(downloadId);
        if (theme != null) {
            synchronized (this.listeners) {
                boolean isDownloading = theme.getState() == ThemeState.DOWNLOADING;
                List<DownloadProgressCallback> callbacks = this.listeners.get(downloadId);
                if (callbacks == null) {
                    callbacks = new ArrayList<DownloadProgressCallback>();
                    this.listeners.put(downloadId, callbacks);
                }
                if (!callbacks.contains(listener)) {
                    callbacks.add(listener);
                }
                boolean needStartTimer = false;
                if (this.progressTimer == null) {
                    needStartTimer = isDownloading;
                }
                if (needStartTimer) {
                    this.startProgressTimer();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * When the last listener of all themes is removed, the polling timer is cancelled and cleared.
     * Until then it keeps running, even for themes that are no longer downloading.
     */
    public final void removeListener(long downloadId, DownloadProgressCallback listener) {
        final ThemeDownload theme = this.downloads.get(downloadId);
        if (theme != null) {
            synchronized (this.listeners) {
                final List<DownloadProgressCallback> list = this.listeners.get(downloadId);
                if (list != null) {
                    list.remove(listener);
                    if (list.size() == 0) {
                        this.listeners.remove(downloadId);
                        if (this.listeners.size() == 0) {
                            if (this.progressTimer != null) {
                                this.progressTimer.cancel();
                                this.progressTimer.purge();
                                this.progressTimer = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls once per second on the Timer's own thread, with no initial delay. For each listened
     * theme that is DOWNLOADING, it reads the byte counters from DownloadManager, using the
     * Downloader id, and calls every listener with a value from 0 to 100 or -1.
     */
    private void startProgressTimer() {
        if (this.progressTimer == null) {
            (this.progressTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public final void run() {
                    synchronized (AudioThemeDownloader.this.listeners) {
                        if (AudioThemeDownloader.this.listeners.size() > 0) {
                            for (Map.Entry<Long, List<DownloadProgressCallback>> entry : AudioThemeDownloader.this.listeners.entrySet()) {
                                final long id = entry.getKey();
                                final ThemeDownload theme = AudioThemeDownloader.this.downloads.get(id);
                                if (theme != null && theme.getState() == ThemeState.DOWNLOADING) {
                                    final DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(theme.getDownloadId());
                                    final Cursor managerCursor = downloader.getDownloadManager().query(query);
                                    // An empty cursor, for a transfer DownloadManager no longer
                                    // knows, produces no callback for that tick.
                                    if (managerCursor.getCount() > 0) {
                                        managerCursor.moveToFirst();
                                        final int columnIndex = managerCursor.getColumnIndex("bytes_so_far");
                                        final int columnIndex2 = managerCursor.getColumnIndex("total_size");
                                        // Progress is a percentage of bytes_so_far over
                                        // total_size, for example 3,000,000 of 12,000,000 gives
                                        // 25. The total can be 0 when it is not yet known, and
                                        // then no division is done and 0 is reported.
                                        final long total = managerCursor.getLong(columnIndex2);
                                        final int download = total > 0 ? (int)(100L * managerCursor.getLong(columnIndex) / total) : 0;
                                        // Out-of-range values are reported as -1
                                        int progress;
                                        if (download > 100 || download < 0) {
                                            progress = -1;
                                        } else {
                                            progress = download;
                                        }
                                        for (final DownloadProgressCallback callback : entry.getValue()) {
                                            callback.onProgressUpdate(id, progress);
                                        }
                                    }
                                    managerCursor.close();
                                }
                            }
                        }
                    }
                }
            }, 0L, 1000L);
        }
    }

    /**
     * Serializable record of one theme, persisted in the pending file. Changing its fields or
     * serialVersionUID makes existing files unreadable, and loadDownloads then starts from an
     * empty registry.
     */
    public static final class ThemeDownload implements Serializable
    {
        private static final long serialVersionUID = 5466607472286138310L;
        /**
         * The Downloader's transfer id. It stays 0 until startDownload succeeds and is set to -1
         * after a cancel. Distinct from mId.
         */
        private long mDownloadId;
        private String mMd5;
        /**
         * Detail for the current state: "hash", "install", a reason code as text, or empty.
         */
        private String mStateExtra;
        private ThemeState mState;
        private String mUrl;
        private String mThemeKey;
        private String mTitle;
        private int mSize;
        private int mUncompressedSize;
        private boolean mIsHidden;
        private String mVersion;
        private boolean mIsEmbedded;
        /**
         * Registry key, fixed at creation. requestDownload reuses it when a theme is refreshed.
         */
        private final Long mId;

        /**
         * Files written by extraction. restorePendingDownloads deletes them for TO_REMOVE entries.
         */
        private List<String> mExtractedFilesPath;

        public ThemeDownload(final Long id, final ThemeState state, final String url, final String MD5, final String title,
                final String themeKey, final int size, final int uncompressedSize, final boolean isHidden, final String version, boolean isEmbedded) {
            this.mStateExtra = "";
            this.mId = id;
            this.mState = state;
            this.mExtractedFilesPath = new ArrayList<String>();
            this.mUrl = url;
            this.mMd5 = MD5;
            this.mTitle = title;
            this.mThemeKey = themeKey;
            this.mSize = size;
            this.mUncompressedSize = uncompressedSize;
            this.mIsHidden = isHidden;
            this.mVersion = version;
            this.mIsEmbedded = isEmbedded;
        }

        public final Long getId() {
            return this.mId;
        }

        public final ThemeState getState() {
            return this.mState;
        }

        public final String getStateExtra() {
            return this.mStateExtra;
        }

        public final void setState(final ThemeState mState) {
            this.setState(mState, "");
        }

        /**
         * Sets the state and its extra together, so an extra left from an earlier state never
         * survives.
         */
        public final void setState(final ThemeState mState, final String s) {
            this.mState = mState;
            this.mStateExtra = s;
        }

        public final long getDownloadId() {
            return this.mDownloadId;
        }

        public final void setDownloadId(final long mDownloadId) {
            this.mDownloadId = mDownloadId;
        }

        /**
         * Returns the live list, not a copy.
         */
        public final List<String> getExtractedFilsPath() {
            return this.mExtractedFilesPath;
        }

        public final void addExtractedFilePath(final String s) {
            if (s != null) {
                this.mExtractedFilesPath.add(s);
            }
        }

        public final void clearExtractedFilesPath() {
            this.mExtractedFilesPath.clear();
        }

        public final String getUrl() {
            return this.mUrl;
        }

        public final void setUrl(final String mUrl) {
            this.mUrl = mUrl;
        }

        public final String getMd5() {
            return this.mMd5;
        }

        public final void setMd5(final String mMd5) {
            this.mMd5 = mMd5;
        }

        public final String getTitle() {
            return this.mTitle;
        }

        public final void setTitle(final String mTitle) {
            this.mTitle = mTitle;
        }

        public final String getThemeKey() {
            return this.mThemeKey;
        }

        public final void setThemeKey(final String mThemeKey) {
            this.mThemeKey = mThemeKey;
        }

        public final int getSize() {
            return this.mSize;
        }

        public final void setSize(final int mSize) {
            this.mSize = mSize;
        }

        public final int getUncompressedSize() {
            return this.mUncompressedSize;
        }

        public final void setUncompressedSize(final int mUncompressedSize) {
            this.mUncompressedSize = mUncompressedSize;
        }

        public final boolean isHidden() {
            return this.mIsHidden;
        }

        public final void setHidden(final boolean mIsHidden) {
            this.mIsHidden = mIsHidden;
        }

        public final String getVersion() {
            return this.mVersion;
        }

        public final void setVersion(final String mVersion) {
            this.mVersion = mVersion;
        }

        public final boolean isEmbedded() {
            return this.mIsEmbedded;
        }

        public final void setEmbedded(final boolean mIsEmbedded) {
            this.mIsEmbedded = mIsEmbedded;
        }
    }

    public static final class ThemeDownloadRequest implements Serializable {

        private static final long serialVersionUID = -7495792341164884978L;
        public final String MD5;
        public final String title;
        public final String url;
        public final String themeKey;
        public final int size;
        public final int uncompressedSize;
        public final boolean isHidden;
        public final String version;

        public ThemeDownloadRequest(final String url, final String MD5,
                final String title, final String themeKey,
                final int size, final int uncompressedSize, final boolean isHidden,
                final String version) {
            this.url = url;
            this.MD5 = MD5;
            this.title = title;
            this.themeKey = themeKey;
            this.size = size;
            this.uncompressedSize = uncompressedSize;
            this.isHidden = isHidden;
            this.version = version;
        }
    }

    /**
     * ADDED and PENDING wait for a user start. DOWNLOADING and INSTALLING follow the callbacks.
     * The error states allow a retry. TO_REMOVE entries are purged when the singleton is created.
     */
    public enum ThemeState
    {
        ADDED,
        PENDING,
        DOWNLOADING,
        INSTALLING,
        INSTALLED,
        ERROR_DOWNLOAD,
        ERROR_INSTALL,
        TO_REMOVE,
        DOWNLOAD_MANAGER_DISABLED;
    }
}
