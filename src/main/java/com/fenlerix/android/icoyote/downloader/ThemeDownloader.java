/*
 * Keeps a registry of theme downloads keyed by a theme download id taken from Clock.now(),
 * serialized as a HashMap to "theme.pending" in the pending theme directory whenever it changes.
 * requestDownload registers a theme or resets a known one. Hidden themes start at once; others
 * wait until confirmDownload's dialog calls startDownload, which hands the URL, MD5 and metadata
 * to Downloader. Downloader and VersionArchiveHandler callbacks find the entry by its Android
 * download id and move it through DOWNLOADING, INSTALLING, INSTALLED or an error state, and each
 * such change is saved and broadcast as a ThemeStateIntent. While listeners are registered, a
 * one-second Timer polls DownloadManager and pushes percentages to them.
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
import com.fenlerix.android.icoyote.intent.ThemeStateIntent;
import com.fenlerix.android.jump.view.component.JumpAlertDialog;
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
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public final class ThemeDownloader implements DownloadCallback, DownloadResultListener {
    /**
     * Created on the first getInstance call; later calls return the same object and ignore the
     * context they pass.
     */
    private static ThemeDownloader instance;
    /**
     * Built with the pending theme directory, a "theme.download" path inside it, and
     * downloadHandler, which receives this object as its callback target.
     */
    Downloader downloader;
    /**
     * Keyed by the theme download id (ThemeDownload.getId()), not by the Android download id held
     * in each entry. Being a ConcurrentHashMap, it allows restoreDownloads to remove entries while
     * iterating, and it allows the Timer thread to read entries.
     */
    ConcurrentHashMap<Long, ThemeDownload> downloads;
    /**
     * Lists of listeners keyed by theme download id. addProgressListener, removeProgressListener
     * and the timer task all lock on this map before touching it.
     */
    HashMap<Long, List<DownloadProgressCallback>> progressListeners;
    private VersionArchiveHandler downloadHandler;
    /**
     * Null whenever no progress polling runs. startProgressTimer sets it, and
     * removeProgressListener cancels it and sets it back to null once no listener remains for any
     * download.
     */
    private Timer timer;

    /**
     * The archive handler is built first because Downloader takes it as an argument. Both maps are
     * assigned before resumeDownloads, so any callback that call triggers finds them set.
     * restoreDownloads runs last, on the loaded map.
     */
    private ThemeDownloader(Context context) {
        // The same directory holds the Downloader's work file and the theme.pending registry file.
        File file = CoyoteApplication.getPendingThemeDir();
        final String dir = file.getAbsolutePath();
        // create the handler
        downloadHandler = new VersionArchiveHandler(this);
        downloader = new Downloader(context, dir, dir + "/theme.download", downloadHandler);
        downloader.addListener(this);
        // create the download directory
        file = CoyoteApplication.getDownloadedThemeDir();
        // Extracted themes go to this directory, so it is created before any download can target
        // it.
        if (!file.exists())
            file.mkdirs();
        // find if there are pending downloads
        downloads = loadDownloads();
        // Progress listeners are not persisted; after a restart every caller must register again.
        progressListeners = new HashMap<Long, List<DownloadProgressCallback>>();
        // start the downloader
        downloader.resumeDownloads();
        // clean up removed themes and reset added ones
        restoreDownloads();
    }

    /**
     * Deletes the files of themes marked for removal and moves added themes to pending.
     */

    private final void restoreDownloads() {
        // Removing from a ConcurrentHashMap during this for-each loop is permitted; its iterator
        // is weakly consistent and does not throw ConcurrentModificationException.
        for (Map.Entry<Long, ThemeDownload> entry : downloads.entrySet()) {
            ThemeDownload download = entry.getValue();
            // can just clean up some downloads
            if (download.getState() == ThemeState.TO_REMOVE && download != null) {
                // Only files recorded through onFileExtracted are deleted. A path that no longer
                // exists just makes delete() return false.
                for (String extracted : download.getExtractedFilsPath()) {
                    File file = new File(extracted);
                    file.delete();
                }
                // The entry's id is also its map key, so this drops the entry that is being
                // iterated. Saving after each removal keeps the file in step even if a later step
                // throws.
                downloads.remove(download.getId());
                // save current state
                saveDownloads();
            }
            // A removed entry still has state TO_REMOVE, so it never reaches this branch. After
            // startup no entry stays ADDED; the move to PENDING goes through setStateForDownload,
            // so it is saved and broadcast.
            if (download.getState() == ThemeState.ADDED) {
                setStateForDownload(ThemeState.PENDING, download);
            }
        }
    }

    /**
     * Restore the downloads on init
     *
     * @return the downloads stored on disk
     */
    private final static ConcurrentHashMap<Long, ThemeDownload> loadDownloads() {
        // Starts empty, so a missing file, an unreadable file or an object that is not a HashMap
        // all yield an empty registry.
        HashMap<Long, ThemeDownload> downloads = new HashMap<Long, ThemeDownload>();
        String pending = getPendingFilePath();
        File file = new File(pending);
        if (file.exists()) {
            try {
                // Reads the single object that saveDownloads writes.
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                Object object = ois.readObject();
                if (object instanceof HashMap) {
                    // Unchecked cast: only the outer type is tested, not the key or value types.
                    downloads = (HashMap<Long, ThemeDownload>) object;
                }
                ois.close();
            } catch (Exception exception) {
                // no pending downloads
            }
        }
        // Copied into a ConcurrentHashMap because the field requires that type.
        return new ConcurrentHashMap<Long, ThemeDownload>(downloads);
    }

    private final static String getPendingFilePath() {
        File file = CoyoteApplication.getPendingThemeDir();
        // For example, a pending directory /x/pending gives /x/pending/theme.pending.
        return file.getAbsolutePath() + "/theme.pending";
    }

    /**
     * Write errors are swallowed, so the in-memory map stays the reference and the file can lag
     * behind it.
     */
    private final void saveDownloads() {
        String pending = getPendingFilePath();
        try {
            ObjectOutputStream ois = new ObjectOutputStream(new FileOutputStream(pending));
            // Writes a HashMap copy rather than the ConcurrentHashMap itself, because
            // loadDownloads only accepts an object that passes "instanceof HashMap", and
            // ConcurrentHashMap does not extend HashMap.
            ois.writeObject(new HashMap<Long, ThemeDownload>(downloads));
            ois.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public static final ThemeDownloader getInstance(Context context) {
        // The check and the assignment are not synchronized.
        if (instance == null) {
            instance = new ThemeDownloader(context);
        }
        return instance;
    }

    @Override
    protected final void finalize() throws Throwable {
        // Unregisters the Downloader when this object is garbage collected.
        downloader.unregister();
        super.finalize();
    }

    /**
     * Request a download. This registers the theme or resets a known one when it has to be
     * downloaded again. Hidden themes are started right away, the others stay pending until
     * the download is confirmed.
     *
     * @param request the download request
     */
    final public void requestDownload(ThemeDownloadRequest request) {
        String.format("requestDownload uri:%s", request.url);
        // Becomes the id of a brand-new entry. For a theme already known by key it is replaced by
        // that entry's existing id, so the id stays stable across re-requests.
        long downloadId = Clock.now();
        // New entries start as ADDED. A known entry keeps its stored state unless the reset branch
        // below sets PENDING.
        ThemeState newState = ThemeState.ADDED;
        // get the theme matching
        ThemeDownload download = findByThemeKey(request.themeKey);
        // flag if the download was added or reset
        boolean enqueued = false;
        final boolean assetVersion = request.url.startsWith("asset://");
        if (download != null) {
            newState = download.getState();
            downloadId = download.getId();
            // compare the version
            int result = compareVersions(request.version, download.getVersion());
            // download again when the version is newer, the embedded theme isn't installed or the last attempt failed
            if ((result > 0 || assetVersion && newState != ThemeState.INSTALLED)
                    || newState == ThemeState.ERROR_DOWNLOAD || newState == ThemeState.ERROR_INSTALL) {
                // cancel the known theme if needed
                if (newState == ThemeState.DOWNLOADING || newState == ThemeState.ERROR_DOWNLOAD) {
                    // Drops the platform transfer still tied to this entry. Setting the Android id
                    // to -1 stops findByDownloadId from matching callbacks that carry the
                    // cancelled id.
                    downloader.cancelDownload(download.getDownloadId());
                    download.setDownloadId(-1L);
                }
                // Set latest
                download.setTitle(request.title);
                download.setThemeKey(request.themeKey);
                download.setSize(request.size);
                download.setUncompressedSize(request.uncompressedSize);
                download.setHidden(request.isHidden);
                download.setVersion(request.version);
                download.setMd5(request.MD5);
                download.setUrl(request.url);
                download.setDpi(request.dpi);
                // reset the state in any case
                download.setState(ThemeState.PENDING);
                download.setPreferredAudioTheme(request.preferredAudioTheme);
                // Only forgets the recorded paths; files from an earlier install are not deleted
                // by this call.
                download.clearExtractedFilesPath();
                download.setEmbedded(assetVersion);
                // trigger the event
                enqueued = true;
            }
        } else {
            // A new entry has an empty extracted-path list, and its Android download id stays at
            // the long default 0 until startDownload sets it.
            download =
                    new ThemeDownload(downloadId, newState, request.url, request.MD5, request.title,
                            request.themeKey, request.size, request.uncompressedSize,
                            request.isHidden, request.version, request.dpi, assetVersion, request.preferredAudioTheme);
            downloads.put(downloadId, download);
            enqueued = true;
        }
        // save current state
        saveDownloads();
        // fire event
        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue( new ThemeStateIntent(downloadId, download.getThemeKey(), download.getState(), "", download.isEmbedded()));
        // start the download right away
        if (enqueued && download.isHidden())
            startDownload(download, true);
    }

    /**
     * Compares two dotted versions part by part, missing parts count as zero.
     *
     * @return 1 if the first version is newer, -1 if it is older, 0 if both are equal
     */
    private static int compareVersions(String version, String otherVersion) {
        // A null version makes the Scanner constructor throw NullPointerException.
        Scanner scanner = new Scanner(version);
        Scanner otherScanner = new Scanner(otherVersion);
        // Splits on literal dots. hasNextInt stops at the first token that is not an integer, so
        // "1.2-beta" compares only as "1".
        scanner.useDelimiter("\\.");
        otherScanner.useDelimiter("\\.");
        // Compares parts in lockstep; the first unequal pair decides.
        while (scanner.hasNextInt() && otherScanner.hasNextInt()) {
            int part = scanner.nextInt();
            int otherPart = otherScanner.nextInt();
            if (part < otherPart) {
                return -1;
            }
            if (part > otherPart) {
                return 1;
            }
        }
        // any remaining non-zero part decides
        while (scanner.hasNextInt()) {
            if (scanner.nextInt() != 0) {
                return 1;
            }
        }
        while (otherScanner.hasNextInt()) {
            if (otherScanner.nextInt() != 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Asks the user whether the theme may be downloaded over the mobile network, or tells him
     * that there isn't enough free space for it.
     *
     * @param themeDownloadId the theme download id
     * @param context         the activity showing the dialog
     */
    public final void confirmDownload(long themeDownloadId, final Activity context) {
        // get the download
        final ThemeDownload download = downloads.get(themeDownloadId);
        // Any other state, or an unknown id, shows no dialog and changes nothing.
        if (download != null && (download.getState() == ThemeState.PENDING
                || download.getState() == ThemeState.ADDED
                || download.getState() == ThemeState.ERROR_DOWNLOAD
                || download.getState() == ThemeState.ERROR_INSTALL)) {
            // only offer the download when the theme fits in the free space with a 30 MB margin
            if (CoyoteApplication.getDownloadedThemeDir().getFreeSpace()
                    > download.getSize() + download.getUncompressedSize() + 31457280L) {
                // add confirmation message, we should not be able to cancel it.
                new JumpAlertDialogBuilder(context).setCancelable(false)
                        .setMessage(R.string.shouldDownloadByWwanMessage)
                        // user allows to download using wwan
                        .setNegativeButton(R.string.innerscreen_bottom_bar_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // download asked, start download and mark cellular as allowed
                                startDownload(download, true);
                                // Set after startDownload has already saved the registry, so this
                                // flag is only written to disk by the next save.
                                download.setCellularAllowed(true);
                            }
                        })
                        // refuse to download via wwan, set cellular flag to false
                        .setPositiveButton(R.string.innerscreen_bottom_bar_button_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // start download without wwan and mark cellular as not allowed
                                startDownload(download, false);
                                download.setCellularAllowed(false);
                            }
                        }).create().show();
            } else {
                // Shown when space is short; the entry's state is left unchanged.
                new JumpAlertDialogBuilder(context).setType(JumpAlertDialog.Type.ERROR)
                        .setMessage(R.string.downloadNotEnoughSpace)
                        .setNegativeButton(android.R.string.ok, null).create().show();
            }

        }
    }

    /**
     * forceWwan is passed straight to Downloader.startDownload. The entry is only changed when
     * that call returns an id other than -1.
     */
    private void startDownload(ThemeDownload download, boolean forceWwan) {
        // metadata passed along with the download
        HashMap<String, String> metadata = new HashMap<String, String>();
        // These keys are what the tracking calls in onDownloadFinished, onDownloadStatus and
        // onArchiveReady read back from the metadata they receive.
        metadata.put("version", download.getVersion());
        metadata.put("themeName", download.getThemeKey());
        metadata.put("dpi", download.getDpi());
        // start the download now
        File expanded = CoyoteApplication.getDownloadedThemeDir();
        // Files go to the downloaded theme directory, and the MD5 is handed over with them. -1
        // means Downloader did not start the transfer.
        long downloadId =
                downloader.startDownload(download.getUrl(), expanded.getAbsolutePath(),
                        download.getMd5(), metadata, forceWwan);
        if (downloadId != -1L) {
            // The Android id must be stored before the state change so that later callbacks, which
            // look entries up by it, can find this entry.
            download.setDownloadId(downloadId);
            setStateForDownload(ThemeState.DOWNLOADING, download);
            // start the progress timer when listeners wait for this download
            long progressKey = download.getId();
            // addProgressListener only starts the timer for a DOWNLOADING entry, so listeners
            // added while PENDING depend on this check.
            if (timer == null && progressListeners.containsKey(progressKey))
                startProgressTimer();
            // if already running the runnable can take care of itself
        } else {
            // Removed only from memory: no broadcast is sent, and the file is updated by the next
            // save.
            downloads.remove(download.getId());
        }
    }

    /**
     * Linear scan that returns the first entry whose key equals themeKey. Resetting to null on
     * each mismatch makes an empty map or a missing key return null.
     */
    final public ThemeDownload findByThemeKey(String themeKey) {
        ThemeDownload download = null;
        for (Map.Entry<Long, ThemeDownload> entry : downloads.entrySet()) {
            download = entry.getValue();
            if (download.getThemeKey().equals(themeKey)) {
                break;
            } else {
                download = null;
            }
        }
        return download;
    }

    /**
     * Matches the Android download id, not the map key; this is how every Downloader and handler
     * callback finds its theme.
     */
    private ThemeDownload findByDownloadId(long androidDownloadId) {
        ThemeDownload download = null;
        for (Map.Entry<Long, ThemeDownload> entry : downloads.entrySet()) {
            download = entry.getValue();
            if (download.getDownloadId() == androidDownloadId) {
                break;
            } else {
                download = null;
            }
        }
        return download;
    }

    /**
     * Always records a checksum failure: the state becomes ERROR_DOWNLOAD with extra "hash", and
     * the MD5 error code is tracked.
     */
    @Override
    public final void onDownloadFinished(long androidDownloadId, String path, String expectedMD5,
            String downloadedMD5, HashMap<String, String> metadata) {
        String.format("onMD5Failed  downloadId:%d uri:%s exp:%s found:%s", androidDownloadId, path,
                expectedMD5, downloadedMD5);
        updateState(androidDownloadId, ThemeState.ERROR_DOWNLOAD, "hash");
        findByDownloadId(androidDownloadId);
        // tracking the download
        int error = Downloader.DownloadErrorCodes.DOWNLOAD_ERROR_MD5.getIntValue();
        // themeName and version come from the metadata that startDownload attached.
        JumpTrackerProxy.getTracker().trackDownloadError("theme", metadata.get("themeName"), metadata.get("version"), path, error);
    }

    /**
     * The raw status value is used both as the state extra text and as the tracked error code.
     */
    @Override
    public final void onDownloadStatus(long androidDownloadId, String path, int status,
            HashMap<String, String> metadata) {
        String.format("onDownloadFailed  downloadId:%d uri:%s error:%d", androidDownloadId, path,
                status);
        updateState(androidDownloadId, ThemeState.ERROR_DOWNLOAD, Integer.toString(status));
        // tracking the download
        JumpTrackerProxy.getTracker().trackDownloadError("theme", metadata.get("themeName"), metadata.get("version"), path, status);
    }

    @Override
    public final void onDownloadResult(long androidDownloadId, String path, HashMap<String, String> metadata) {
        String.format("onDownloadComplete  downloadId:%d uri:%s", androidDownloadId, path);
        updateState(androidDownloadId, ThemeState.INSTALLING, null);
        // tracking the download
        JumpTrackerProxy.getTracker().trackDownloadSuccess("theme", metadata.get("themeName"), metadata.get("version"), path);
    }

    @Override
    final public void onFileExtracted(Long androidDownloadId, final String path) {
        String.format("onFileExtracted downloadId:%d path:%s", androidDownloadId, path);
        // add the path to track those for future cleanup
        ThemeDownload download = findByDownloadId(androidDownloadId);
        if (download != null) {
            download.addExtractedFilePath(path);
            saveDownloads();
        }
    }

    @Override
    public final void onArchiveReady(Long downloadId, boolean success, HashMap<String, String> metadata) {
        String.format("onExtractionComplete downloadId:%d success:%b",
                downloadId, success);
        if (!success) {
            updateState(downloadId, ThemeState.ERROR_INSTALL, "install");
            // tracking the install
            int error = Downloader.DownloadErrorCodes.INSTALL_ERROR_EXTRACT.getIntValue();
            JumpTrackerProxy.getTracker().trackInstallError("theme", metadata.get("themeName"), metadata.get("version"), metadata.get("dpi"), error);
        } else {
            // update the state
            updateState(downloadId, ThemeState.INSTALLED, null);
            // tracking the install
            JumpTrackerProxy.getTracker().trackInstallSuccess("theme", metadata.get("themeName"), metadata.get("version"), metadata.get("dpi"));
        }
    }

    /**
     * Ids that match no entry are ignored, so no state, save or broadcast happens for them.
     */
    private void updateState(long androidDownloadId, ThemeState newState, String extra) {
        // get theme download holding new state
        ThemeDownload download = findByDownloadId(androidDownloadId);
        if (download != null) {
            applyState(newState, extra, download);
            // The path list is cleared after applyState has saved, so the cleared list reaches
            // disk only on the next save.
            if (newState == ThemeState.ERROR_DOWNLOAD || newState == ThemeState.ERROR_INSTALL) {
                download.clearExtractedFilesPath();
            }
        }
    }


    private void setStateForDownload(ThemeState state, ThemeDownload download) {
        // Sends an empty extra, which also clears any extra stored with the previous state.
        applyState(state, "", download);
    }

    /**
     * The state is persisted before the ThemeStateIntent is sent, and the intent carries the same
     * state and extra.
     */
    private void applyState(ThemeState state, String extra, ThemeDownload download) {
        // apply download state
        download.setState(state, extra);
        // save to disk
        saveDownloads();
        String.format("setStateForTheme #%d key:%s state:%s",
                download.getId(), download.getThemeKey(), state.name());
        // publish the state
        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new ThemeStateIntent(download.getId(),
                download.getThemeKey(), state, extra, download.isEmbedded()));
    }


    final public Collection<ThemeDownload> getDownloads() {
        // A live view of the concurrent map's values: later additions and removals show through
        // it.
        return downloads.values();
    }

    final public boolean isVisible(long downloadId) {
        ThemeDownload download = downloads.get(downloadId);
        // Unknown ids count as not visible.
        return (download != null) ? !download.isHidden() : false;
    }

    /**
     * Add a download progress listener. Download progress is sent every second; the first
     * listener on a running download starts the timer, which is stopped once no listener
     * remains.
     *
     * @param downloadId the theme download id
     * @param listener   the listener to call back
     * @return true if added, false if the download is unknown
     */
    final public boolean addProgressListener(long downloadId, DownloadProgressCallback listener) {
        // Returns false only for an unknown theme download id. Re-adding an equal listener is
        // ignored but still returns true.
        ThemeDownload download = downloads.get(downloadId);
        boolean added = false;
        if (download != null) {
            added = true;
            synchronized (progressListeners) {
                // Polling starts only for a running transfer. Otherwise startDownload starts the
                // timer once it moves this entry to DOWNLOADING.
                boolean downloadStarted = download.getState() == ThemeState.DOWNLOADING;
                List<DownloadProgressCallback> listeners = progressListeners.get(downloadId);
                if (listeners == null) {
                    listeners = new ArrayList<DownloadProgressCallback>();
                    progressListeners.put(downloadId, listeners);
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                if (timer == null && downloadStarted) {
                    startProgressTimer();
                }
            }
        }
        return added;
    }

    /**
     * Remove a progress listener, if this list goes empty then stop the timer, no more watchers.
     *
     * @param downloadId the theme download id
     * @param listener   to remove
     */
    final public void removeProgressListener(long downloadId, DownloadProgressCallback listener) {
        // An unknown id or an unregistered listener leaves everything unchanged.
        ThemeDownload download = downloads.get(downloadId);
        if (download != null) {
            synchronized (progressListeners) {
                List<DownloadProgressCallback> listeners = progressListeners.get(downloadId);
                if (listeners != null) {
                    listeners.remove(listener);
                    // An emptied list is removed so that the size check below can see when no
                    // download has listeners left.
                    if (listeners.size() == 0) {
                        progressListeners.remove(downloadId);
                        if (progressListeners.size() == 0 && timer != null) {
                            // stop the timer
                            timer.cancel();
                            // cancel stops future runs, and purge drops the cancelled task from
                            // the timer's queue.
                            timer.purge();
                            timer = null;
                        }
                    }
                }
            }
        }
    }

    private void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
            // Runs with no initial delay and then every 1000 ms on the Timer's own background
            // thread, so onProgressUpdate is not called on the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // get the state of each download
                    synchronized (progressListeners) {
                        if (progressListeners.size() > 0) {
                            Set<Map.Entry<Long, List<DownloadProgressCallback>>> entries =
                                    progressListeners.entrySet();
                            for (Map.Entry<Long, List<DownloadProgressCallback>> entry : entries) {
                                long downloadId = entry.getKey();
                                ThemeDownload download = downloads.get(downloadId);
                                // Entries that are not DOWNLOADING are skipped, but their
                                // listeners stay registered and the timer keeps running.
                                if (download != null && download.getState() == ThemeState.DOWNLOADING) {
                                    // query the aosp download manager
                                    DownloadManager.Query mQuery = new DownloadManager.Query();
                                    // Queries by the Android download id, not by the map key.
                                    mQuery.setFilterById(download.getDownloadId());
                                    Cursor mCursor = downloader.getDownloadManager()
                                            .query(mQuery);
                                    if (mCursor != null) {
                                        // An empty result sends no update for this pass.
                                        if (mCursor.getCount() > 0) {
                                            mCursor.moveToFirst();
                                            final long done =
                                                    mCursor.getLong(mCursor
                                                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                            final long total =
                                                    mCursor.getLong(mCursor
                                                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                            // Percentage of bytes received, clamped to 0..100. For
                                            // example, 3,000,000 of 12,000,000 bytes gives 25.
                                            // While the total is still unknown (0 or less) the
                                            // percentage is reported as 0.
                                            int percent = (total > 0) ? (int) (done * 100 / total) : 0;
                                            percent = (percent < 0) ? 0 : percent;
                                            percent = (percent > 100) ? 100 : percent;
                                            // notify all listeners
                                            List<DownloadProgressCallback> listeners = entry.getValue();
                                            for (DownloadProgressCallback callback : listeners) {
                                                callback.onProgressUpdate(downloadId, percent);
                                            }
                                        }
                                        // Closed on every non-null cursor, including empty ones.
                                        mCursor.close();
                                    } // end of query
                                } // end of download != null && download.DOWNLOADING
                            } // end of listeners iteration
                        } // end size check
                    } // end of synchronised block
                }
            }, 0, 1000);
        }
    }

    /**
     * The persisted form of one theme download, written inside the HashMap in theme.pending. Java
     * serializes enum fields by name, so renaming a ThemeState constant breaks loading of saved
     * files, while reordering the constants does not.
     */
    public static final class ThemeDownload implements Serializable {

        /**
         * A fixed UID lets saved files keep loading after changes to this class that stay
         * serialization-compatible.
         */
        private static final long serialVersionUID = 5466607472286138310L;
        /**
         * The theme download id: fixed at creation and equal to this entry's key in the downloads
         * map.
         */
        private final Long mId;
        private ThemeState mState;
        /**
         * Free text attached to the state, such as "hash", "install" or a status number. Every
         * setState call replaces it.
         */
        private String mStateExtra = "";
        /**
         * The Android download id: 0 before the first start, -1 after a cancel in requestDownload.
         */
        private long mDownloadId;
        /**
         * Paths of extracted files, kept so that restoreDownloads can delete them.
         */
        private List<String> mExtractedFilesPath;
        private String mUrl;
        private String mMd5;
        private String mTitle;
        private String mThemeKey;
        /**
         * Compared in bytes against getFreeSpace in confirmDownload, as is mUncompressedSize.
         */
        private int mSize;
        private int mUncompressedSize;
        private boolean mIsHidden;
        private String mVersion;
        private boolean mIsEmbedded;
        private String mDpi;
        private String mPreferredAudioTheme;
        private String mCountryCode;
        /**
         * Set from the dialog choice in confirmDownload.
         */
        private boolean mCellularAllowed;

        public ThemeDownload(Long id, ThemeState state, String url, String md5, String title,
                             String themeKey, int size, int uncompressedSize, boolean isHidden, String version, String dpi, final boolean embedded, String preferredAudioTheme) {
            this.mId = id;
            this.mState = state;
            this.mExtractedFilesPath = new ArrayList<String>();
            this.mUrl = url;
            this.mMd5 = md5;
            this.mTitle = title;
            this.mThemeKey = themeKey;
            this.mSize = size;
            this.mUncompressedSize = uncompressedSize;
            this.mIsHidden = isHidden;
            this.mVersion = version;
            this.mIsEmbedded = embedded;
            this.mDpi = dpi;
            this.mPreferredAudioTheme = preferredAudioTheme;
        }

        public final Long getId() {
            return mId;
        }

        public final ThemeState getState() {
            return mState;
        }

        public final String getStateExtra() {
            return mStateExtra;
        }

        public final void setState(ThemeState state) {
            // The one-argument form resets the extra to an empty string.
            setState(state, "");
        }

        public final void setState(ThemeState state, String stateExtra) {
            this.mState = state;
            this.mStateExtra = stateExtra;
        }

        public final long getDownloadId() {
            return mDownloadId;
        }

        public final void setDownloadId(long downloadId) {
            this.mDownloadId = downloadId;
        }

        /**
         * Returns the live list, not a copy.
         */
        public final List<String> getExtractedFilsPath() {
            return mExtractedFilesPath;
        }

        public final void addExtractedFilePath(String extractedFilePath) {
            // Null paths are ignored.
            if (extractedFilePath != null) {
                mExtractedFilesPath.add(extractedFilePath);
            }
        }

        public final void clearExtractedFilesPath() {
            mExtractedFilesPath.clear();
        }

        public final String getUrl() {
            return mUrl;
        }

        public final void setUrl(String url) {
            this.mUrl = url;
        }

        public final String getMd5() {
            return mMd5;
        }

        public final void setMd5(String md5) {
            this.mMd5 = md5;
        }

        public final String getTitle() {
            return mTitle;
        }

        public final void setTitle(String title) {
            this.mTitle = title;
        }

        public final String getThemeKey() {
            return mThemeKey;
        }

        public final void setThemeKey(String themeKey) {
            this.mThemeKey = themeKey;
        }

        public final int getSize() {
            return mSize;
        }

        public final void setSize(int size) {
            this.mSize = size;
        }

        public final int getUncompressedSize() {
            return mUncompressedSize;
        }

        public final void setUncompressedSize(int uncompressedSize) {
            this.mUncompressedSize = uncompressedSize;
        }

        public final boolean isHidden() {
            return mIsHidden;
        }

        public final void setHidden(boolean isHidden) {
            this.mIsHidden = isHidden;
        }

        public final String getVersion() {
            return mVersion;
        }

        public final void setVersion(String version) {
            this.mVersion = version;
        }

        public final boolean isEmbedded() {
            return mIsEmbedded;
        }

        public final void setEmbedded(boolean embedded) {
            this.mIsEmbedded = embedded;
        }

        public final void setDpi(String dpi) {
            mDpi = dpi;
        }

        public final String getDpi() {
            return mDpi;
        }

        public final String getPreferredAudioTheme() {
            return mPreferredAudioTheme;
        }

        public final void setPreferredAudioTheme(String preferredAudioTheme) {
            this.mPreferredAudioTheme = preferredAudioTheme;
        }

        public final void setCellularAllowed(boolean isCellularAllowed) {
            mCellularAllowed = isCellularAllowed;
        }

        public final boolean getCellularAllowed() {
            return mCellularAllowed;
        }
    }

    public static final class ThemeDownloadRequest implements Serializable {

        private static final long serialVersionUID = -7495792341164884978L;
        public final String url;
        public final String MD5;
        public final String title;
        public final String themeKey;
        public final int size;
        public final int uncompressedSize;
        public final boolean isHidden;
        public final String version;
        public final String dpi;
        public final String preferredAudioTheme;

        public ThemeDownloadRequest(String url, String md5, String title, String themeKey, int size,
                                    int uncompressedSize, boolean isHidden, String version, String dpi, String preferredAudioTheme) {
            this.url = url;
            this.MD5 = md5;
            this.title = title;
            this.themeKey = themeKey;
            this.size = size;
            this.uncompressedSize = uncompressedSize;
            this.isHidden = isHidden;
            this.version = version;
            this.dpi = dpi;
            this.preferredAudioTheme = preferredAudioTheme;
        }
    }

    public enum ThemeState {
        /**
         * The state of a newly registered entry. ThemeDownloader's constructor turns remaining
         * ADDED entries into PENDING.
         */
        ADDED,
        /**
         * Set when a known entry is reset, and the only waiting state besides ADDED and the error
         * states that confirmDownload accepts.
         */
        PENDING,
        DOWNLOADING,
        INSTALLING,
        INSTALLED,
        ERROR_DOWNLOAD,
        ERROR_INSTALL,
        /**
         * On the next ThemeDownloader construction, the entry's extracted files and the entry
         * itself are deleted.
         */
        TO_REMOVE,
        DOWNLOAD_MANAGER_DISABLED
    }

}
