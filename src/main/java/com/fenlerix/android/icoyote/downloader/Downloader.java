package com.fenlerix.android.icoyote.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.StorageLocator;
import com.fenlerix.android.icoyote.intent.CartoStateIntent;
import com.fenlerix.android.jump.utils.DirectoryUtils;
import com.fenlerix.android.tracking.JumpTrackerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IMPORTANT : If you have customized Rom, maybe you need to enable Download Manager in Settings. If disabled, Can't
 * download any files
 */
public class Downloader extends BroadcastReceiver {
    /**
     * Negative codes, spaced by 100, which keeps them apart from the positive reason codes
     * DownloadManager reports through the same listener methods; the shown code sends only
     * INSTALL_FROM_ASSET_ERROR, through onDownloadStatus after a failed asset copy.
     */
    public enum DownloadErrorCodes {
        DOWNLOAD_ERROR_MD5(-100),
        DOWNLOAD_ERROR_TIMEOUT(-200),
        INSTALL_ERROR_UNABLE_CREATE_DESTINATION_PATH(-300),
        INSTALL_ERROR_UNABLE_MOVE_EXTRACTED_FILES(-400),
        INSTALL_ERROR_MD5_EXTRACTED_FILES(-500),
        INSTALL_ERROR_EXTRACT(-600),
        INSTALL_FROM_ASSET_ERROR(-700),
        ;

        DownloadErrorCodes(int value) {
            mValue = value;
        }
        private int mValue;
        /**
         * Returns the raw number a listener receives, for example -700 for
         * INSTALL_FROM_ASSET_ERROR.
         */
        public int getIntValue() {
            return mValue;
        }
    }

    /**
     * One tracked download, serialized into the state file inside a HashMap; pendingFile is where
     * DownloadManager writes the data and savedFile is where it is moved after the first MD5
     * check. The fixed serialVersionUID lets older state files keep loading, and a file that
     * cannot be read makes loadState start empty.
     */
    public static final class DownloadFile implements Serializable {
        private static final long serialVersionUID = 6356737192991972936L;
        final long id;
        final String uri;
        final String md5;
        private final File savedFile;
        private final File pendingFile;
        /**
         * May be null, since startDownload takes it as given; it is handed back unchanged to every
         * listener call for this download.
         */
        private final HashMap<String, String> additinalValues;

        /**
         * True only while the handler is processing the file; it is persisted, so resumeDownloads
         * reruns finishDownload for an entry interrupted at that stage instead of querying
         * DownloadManager again.
         */
        boolean isExtracting;

        public DownloadFile(final long id, final String uri, final File pendingFile, final File file, final String md5,
                            final HashMap<String, String> additinalValues) {
            this.id = id;
            this.savedFile = file;
            this.pendingFile = pendingFile;
            this.md5 = md5;
            this.uri = uri;
            this.additinalValues = additinalValues;
            this.isExtracting = false;
        }

        public String getUri() {
            return this.uri;
        }

        public long getId() {
            return this.id;
        }

        public File getSavedFile() {
            return this.savedFile;
        }

        public String getMd5() {
            return this.md5;
        }

        public File getPendingFile() {
            return this.pendingFile;
        }

        public HashMap<String, String> getAdditionalValues() {
            return this.additinalValues;
        }

        public boolean getIsExtracting() {
            return isExtracting;
        }

        public void setIsExtracting(boolean extracting) {
            isExtracting = extracting;
        }
    }

    /**
     * Always ends with "/" once the constructor has run.
     */
    private final String downloadDir;
    private final String stateFile;
    /**
     * Null until resumeDownloads assigns it; it is shared by the caller's thread and every worker
     * thread, and compound check-then-change steps lock on the map object itself.
     */
    ConcurrentHashMap<Long, DownloadFile> downloads;

    final Context context;
    /**
     * Guarded by locking the list itself, both when adding and in every notification loop;
     * callbacks run on the worker threads, not on the caller's thread.
     */
    final ArrayList<DownloadCallback> listeners;

    /**
     * May be null, in which case finishDownload skips the handoff and only cleans up.
     */
    DownloadFilter handler;

    DownloadManager downloadManager;

    public Downloader(final Context context, final String downloadDir, final String stateFile, final DownloadFilter handler) {
        // The receiver is registered on and unregistered from this application context, so both
        // calls use the same object.
        this.context = context.getApplicationContext();
        this.listeners = new ArrayList<DownloadCallback>();
        this.handler = handler;
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Normalizes the directory, so "/sdcard/maps" becomes "/sdcard/maps/" while
        // "/sdcard/maps/" is kept as is.
        if (!downloadDir.endsWith("/")) {
            this.downloadDir = downloadDir + "/";
        } else {
            this.downloadDir = downloadDir;
        }
        this.stateFile = stateFile;

        File directory = new File(this.downloadDir);
        if (!directory.exists())
            directory.mkdirs();

        File file = new File(this.stateFile);
        // getParent returns null for a bare file name, and new File(null) throws
        // NullPointerException, so stateFile must contain a directory part.
        File parent = new File(file.getParent());

        if (!parent.exists()) {
            parent.mkdirs();
        }
    }

    public final DownloadManager getDownloadManager() {
        return this.downloadManager;
    }

    /**
     *
     * @param listener new download callback to add on current list
     */
    public final void addListener(final DownloadCallback listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Loads the saved download states and listens to DownloadManager's messages.
     */
    public final void resumeDownloads() {
        // Must come before registerReceiver, because onReceive reads this map as soon as a
        // broadcast arrives.
        this.downloads = loadState();
        this.context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // An entry saved mid-extraction gets its handler step run again; any other entry has its
        // status queried, which picks up downloads that completed or failed while the receiver was
        // not registered.
        for (Long downloadId : downloads.keySet()) {
            final DownloadFile state = this.downloads.get(downloadId);
            if (state != null && state.getIsExtracting()) {
                finishDownload(state);
            } else {
                checkDownloadStatus(downloadId);
            }
        }
    }

    /**
     * Unregister broadcast listener
     */
    public final void unregister() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this must follow resumeDownloads and run at most once per registration.
        this.context.unregisterReceiver(this);
    }

    /**
     * Starts or enqueue a new download and stores its state under the new download's id
     *
     * @param additionalValuesToStore   values stored with the download and passed back to the listeners. Can be null
     * @return download ID
     */
    public final long startDownload(final String uri, final String targetDirectory, final String md5,
                                    final HashMap<String, String> additionalValuesToStore, final boolean mobileAllowed) {
        final PackageManager pm = context.getPackageManager();
        final int enableSetting = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        // Only the DEFAULT and ENABLED states count as usable; every disabled state is refused,
        // and only DISABLED_USER is reported as "disabled by user".
        if (enableSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                && enableSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        ) {
            final String reason = (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) ? "disabled by user" : "disabled";
            JumpTrackerProxy.getTracker().trackDownloadManagerDisabled(reason);
            CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new CartoStateIntent(-1, CartoDownloader.CartoState.DOWNLOAD_MANAGER_DISABLED, ""));
            // -1 is also returned for duplicates and for setup or enqueue errors, so callers
            // cannot tell these cases apart by the value.
            return -1;
        }
        // Holding the map lock makes the duplicate check and the insertion atomic with respect to
        // checkDownloadStatus and removeDownload on other threads.
        synchronized (this.downloads) {
            DownloadFile existing = null;
            for (DownloadFile state : this.downloads.values()) {
                if (state.uri.equalsIgnoreCase(uri)) {
                    if (state.md5 == null ? md5 == null : state.md5.equalsIgnoreCase(md5)) {
                        return -1;
                    } else {
                        existing = state;
                        break;
                    }
                }
            }
            if (existing != null) {
                // cancelDownload reaches removeDownload, which locks the map again; Java monitors
                // are reentrant, so this thread does not block itself.
                cancelDownload(existing.id);
            }

            new StringBuilder("Start download (").append(uri).append(")");
            // The pending file name is the current time in milliseconds plus ".download", for
            // example 1234.download.
            final String filename = System.currentTimeMillis() + ".download";
            StorageLocator locator = CoyoteApplication.getStorage();
            final File pendingFile = new File(joinPaths(downloadDir, filename));
            String mapFileName = uri.substring(uri.lastIndexOf('/'), uri.length());

            // Asset URIs bypass DownloadManager; the id is the current millisecond time, and the
            // entry is stored and persisted before the copy thread starts.
            if (uri.startsWith("asset://")) {
                final long downloadId = System.currentTimeMillis();
                final Downloader.DownloadFile downloadFile = new Downloader.DownloadFile(downloadId, uri,
                        pendingFile, new File(targetDirectory, mapFileName), md5, additionalValuesToStore);

                this.downloads.put(downloadId, downloadFile);
                this.saveState();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            input = context.getAssets().open(uri.substring("asset://".length()));
                            File saveFile = downloadFile.getSavedFile();
                            DirectoryUtils.createDirectory(saveFile.getParentFile());
                            saveFile.getParentFile().mkdirs();
                            output = new FileOutputStream(saveFile);

                            // Copies in 16 KB chunks straight into savedFile; pendingFile is never
                            // written on this path.
                            byte[] buffer = new byte[16 * 1024];
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                            }
                            StringBuilder sb = new StringBuilder();
                            String saveFilePath = saveFile.getAbsolutePath();
                            // A null md5 skips the check; otherwise verifyMd5 writes its error
                            // text into sb, which is passed to onDownloadFinished on mismatch.
                            if (downloadFile.getMd5() == null || FileChecksum.verifyMd5(saveFile, downloadFile.getMd5(), sb)) {
                                new StringBuilder("Check MD5 Copied file (").append(saveFilePath).append(") OK");
                                // Listeners hear of success before finishDownload starts the
                                // handler thread.
                                synchronized (listeners) {
                                    for (DownloadCallback callback : listeners) {
                                        callback.onDownloadResult(downloadId, downloadFile.getUri(), downloadFile.getAdditionalValues());
                                    }
                                }

                                finishDownload(downloadFile);
                            } else {
                                new StringBuilder("Check MD5 Copied file (").append(saveFilePath).append(") KO");
                                // The copied file and the entry are removed before listeners are
                                // told about the mismatch.
                                removeDownload(downloadId, downloadFile);

                                synchronized (listeners) {
                                    for (DownloadCallback callback : listeners) {
                                        callback.onDownloadFinished(downloadId, downloadFile.getUri(), downloadFile.getMd5(),
                                                sb.toString(), downloadFile.getAdditionalValues());
                                    }
                                }
                            }
                        } catch (IOException e) {
                            new StringBuilder("Failed to copy asset file: ").append(downloadFile.getUri());
                            // Any failure while opening, reading or writing lands here and is
                            // reported as -700 through onDownloadStatus, not through
                            // onDownloadFinished.
                            removeDownload(downloadId, downloadFile);

                            synchronized (listeners) {
                                for (DownloadCallback callback : listeners) {
                                    callback.onDownloadStatus(downloadId, downloadFile.getUri(), DownloadErrorCodes.INSTALL_FROM_ASSET_ERROR.getIntValue(),
                                            downloadFile.getAdditionalValues());
                                }
                            }
                        } finally {
                            // Closing in finally covers both the success and the failure paths;
                            // errors on close are ignored.
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException ignore) {}
                            }
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException ignore) {}
                            }
                        }
                    }
                }).start();
                // Returns before the copy finishes; the outcome reaches listeners from the copy
                // thread.
                return downloadId;
            }

            final DownloadManager.Request r = new DownloadManager.Request(Uri.parse(uri));
            // mobileAllowed true allows Wi-Fi or mobile data, false allows Wi-Fi only.
            r.setAllowedNetworkTypes(mobileAllowed ? DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE
                    : DownloadManager.Request.NETWORK_WIFI);
            try {
                // Turns downloadDir into a path relative to the storage root, for example root
                // "/x/files" and downloadDir "/x/files/dl/" give "/dl/". The file lands at
                // pendingFile only if that root is the base directory
                // setDestinationInExternalFilesDir writes under. Any exception here returns -1
                // with nothing stored.
                String rootPath = locator.resolveDirectory("root").getAbsolutePath();
                String downloadPath = downloadDir.replace(rootPath, "");
                r.setDestinationInExternalFilesDir(context, downloadPath, filename);
            } catch (Exception ex) {
                new StringBuilder("ERROR setDestinationInExternalPublicDir : ").append(ex.getMessage());
                return -1;
            }
            r.setVisibleInDownloadsUi(false);
            // Android requires the DOWNLOAD_WITHOUT_NOTIFICATION permission for a hidden
            // notification; if it is missing, enqueue throws SecurityException, which the generic
            // catch below turns into -1.
            r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

            long downloadId;
            try {
                // Both catch branches do the same thing: send the message to the tracker and
                // return -1 without storing an entry.
                downloadId = this.downloadManager.enqueue(r);
            } catch (IllegalArgumentException e) {
                JumpTrackerProxy.getTracker().trackDownloadError(e.getMessage());
                return -1;
            } catch(Exception e) {
                JumpTrackerProxy.getTracker().trackDownloadError(e.getMessage());
                return -1;
            }

            String.format("Download downloadid:%d uri:%s to:%s", downloadId, uri, pendingFile);

            // Stored only after enqueue succeeds, under the DownloadManager id that later
            // completion broadcasts carry.
            this.downloads.put(downloadId, new Downloader.DownloadFile(downloadId, uri, pendingFile,
                    new File(targetDirectory, mapFileName), md5, additionalValuesToStore));

            // Persisted so that resumeDownloads can pick the download up after a restart.
            this.saveState();
            return downloadId;
        }
    }

    /**
     * Cancel a download using its id.
     *
     * @param downloadId download id
     */
    public final void cancelDownload(final long downloadId) {
        // An unknown id is ignored; removeDownload takes the map lock itself.
        DownloadFile state = this.downloads.get(downloadId);
        if (state != null) {
            removeDownload(downloadId, state);
        }
    }

    /**
     * Copies the download states into a HashMap and writes it to the state file.
     */
    final void saveState() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.stateFile));
            // Copies into a plain HashMap because loadState accepts only a HashMap instance, and
            // ConcurrentHashMap is not one. Write errors are swallowed, which leaves whatever the
            // file held before.
            out.writeObject(new HashMap<Long, DownloadFile>(this.downloads));
            out.close();
        } catch (FileNotFoundException e) {
            new StringBuilder("Can not open file for writing ").append(this.stateFile);
        } catch (IOException e) {
            new StringBuilder("Exception while writing ").append(this.stateFile);
        }
    }

    /**
     * Load previous state from the state file
     */
    @SuppressWarnings("unchecked")
    private ConcurrentHashMap<Long, DownloadFile> loadState() {
        // A missing file, a read error or an object of another type all give an empty map, so an
        // unreadable state file forgets every earlier download.
        HashMap<Long, DownloadFile> result = new HashMap<Long, DownloadFile>();
        File file = new File(this.stateFile);
        if (!file.exists()) {
            return new ConcurrentHashMap<Long, DownloadFile>(result);
        }

        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            Object data = in.readObject();
            if (data instanceof HashMap<?, ?>) {
                // The cast is unchecked: keys and values are trusted to be Long and DownloadFile
                // as saveState wrote them.
                result = (HashMap<Long, DownloadFile>) data;
            }
            in.close();
        } catch (Exception e) {
            new StringBuilder("Exception loading ").append(this.stateFile);
        }

        return new ConcurrentHashMap<Long, DownloadFile>(result);
    }


    /**
     * Joins paths with a "/" after the first one
     */
    private static String joinPaths(String... paths) {
        // A slash goes only after the first element, so ("a", "b", "c") gives "a/bc". With
        // downloadDir already ending in "/" the result has "//", which java.io.File collapses when
        // it normalizes the path.
        final StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (final String path : paths) {
            builder.append(path);
            if (first) {
                builder.append("/");
            }
            first = false;
        }
        return builder.toString();
    }

    /**
     * Checks the status of a download on a new Thread. Called on resume and when a download is completed.
     *
     * @param downloadId   download identifier
     */
    private void checkDownloadStatus(final long downloadId) {

        // The whole check runs on a new thread while holding the map lock, so checks for different
        // ids run one at a time and removeDownload on other threads waits until this one ends.
        new Thread(new Runnable() {
            public void run() {
                synchronized (downloads) {
                    DownloadManager.Query downloadQuery = new DownloadManager.Query();
                    downloadQuery.setFilterById(downloadId);

                    Cursor c = downloadManager.query(downloadQuery);
                    // An id that DownloadManager no longer knows yields an empty cursor, and
                    // nothing else is done.
                    if (!c.moveToFirst()) {
                        c.close();
                        return;
                    }

                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The reason column carries a meaningful code only for failed or paused
                    // downloads; it is forwarded to listeners on failure.
                    int code = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        new StringBuilder("Download id(").append(downloadId).append(") complete");
                        DownloadFile state = downloads.get(downloadId);
                        if (state != null) {
                            StringBuilder errorString = new StringBuilder();
                            // MD5 is checked twice: first on the pending file before the move,
                            // with errors in errorString, then on the saved file after the move,
                            // with errors in errorMsg.
                            if (state.getMd5() == null || FileChecksum.verifyMd5(state.getPendingFile(), state.getMd5(), errorString)) {
                                new StringBuilder("Check MD5 id(").append(downloadId).append(") OK");
                                File mapFile = state.getSavedFile();
                                new StringBuilder("Copying file to ").append(mapFile.getAbsolutePath());
                                // renameTo does not create directories, so the saved file's parent
                                // is created first.
                                mapFile.getParentFile().mkdirs();
                                new StringBuilder("ABSOLUTE PATH ").append(mapFile.getAbsolutePath());
                                new StringBuilder("PATH :").append(mapFile.getParentFile());

                                // The boolean result of renameTo is not checked here.
                                state.getPendingFile().renameTo(mapFile);
                                new StringBuilder("PENDING ").append(state.getPendingFile());

                                // Verify Checksum
                                StringBuilder errorMsg = new StringBuilder();
                                if (state.getMd5() == null || FileChecksum.verifyMd5(state.getSavedFile(), state.getMd5(), errorMsg)) {
                                    new StringBuilder("Check MD5 Copied file (").append(mapFile.getAbsolutePath()).append(") OK");
                                    synchronized (listeners) {
                                        for (DownloadCallback callback : listeners) {
                                            callback.onDownloadResult(downloadId, state.getUri(), state.getAdditionalValues());
                                        }
                                    }

                                    // The handoff runs on yet another thread, so this thread
                                    // releases the map lock without waiting for the handler.
                                    finishDownload(state);
                                } else {
                                    new StringBuilder("Check MD5 Copied file (").append(mapFile.getAbsolutePath()).append(") KO");
                                    removeDownload(downloadId, state);

                                    synchronized (listeners) {
                                        for (DownloadCallback callback : listeners) {
                                            callback.onDownloadFinished(downloadId, state.getUri(), state.getMd5(),
                                                    errorMsg.toString(), state.getAdditionalValues());
                                        }
                                    }
                                }
                            } else {
                                new StringBuilder("Check MD5 id(").append(downloadId).append(") KO");
                                // A mismatch on the pending file deletes both files and the entry
                                // before listeners get the error text.
                                removeDownload(downloadId, state);

                                synchronized (listeners) {
                                    for (DownloadCallback callback : listeners) {
                                        callback.onDownloadFinished(downloadId, state.getUri(), state.getMd5(),
                                                errorString.toString(), state.getAdditionalValues());
                                    }
                                }
                            }
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // A failure deletes the pending file and passes DownloadManager's positive
                        // reason code through onDownloadStatus, the same method that carries -700
                        // for asset errors.
                        new StringBuilder("Download id(").append(downloadId).append(") FAILED reason : ").append(code);
                        DownloadFile state = downloads.get(downloadId);
                        if (state.getPendingFile().delete()) {
                            new StringBuilder("Download id(").append(downloadId).append(") REMOVED");
                        }
                        removeDownload(downloadId, state);
                        synchronized (listeners) {
                            for (DownloadCallback callback : listeners) {
                                callback.onDownloadStatus(downloadId, state.getUri(), code, state.getAdditionalValues());
                            }
                        }
                    } else if (status == DownloadManager.STATUS_PAUSED) {
                        // Paused, pending and running downloads stay in the map untouched; the
                        // next completion broadcast checks them again.
                        new StringBuilder("Download id(").append(downloadId).append(") PAUSED");
                    } else if (status == DownloadManager.STATUS_PENDING) {
                        new StringBuilder("Download id(").append(downloadId).append(") PENDING");
                    } else if (status == DownloadManager.STATUS_RUNNING) {
                        new StringBuilder("Download id(").append(downloadId).append(") RUNNING");
                    }
                    // Closes the cursor on every path that gets this far; the early return closes
                    // it on its own.
                    c.close();
                }
            }
        }).start();
    }

    /**
     * Spawns a thread that hands the downloaded file to the handler, then drops the download.
     * @param downloadFile DownloadFile
     */
    private void finishDownload(final DownloadFile downloadFile) {
        // The flag is set and persisted before handler.accept, so if the process dies mid-handler
        // the saved state still marks the entry for resumeDownloads to retry. If accept throws,
        // the steps after it do not run and the flag stays true in the state file.
        new Thread(new Runnable() {

            public void run() {
                if (Downloader.this.handler != null) {
                    downloadFile.setIsExtracting(true);
                    saveState();

                    Downloader.this.handler.accept(downloadFile);

                    downloadFile.setIsExtracting(false);
                    saveState();
                }

                // Unlike removeDownload, this keeps savedFile and deletes only the pending file,
                // then persists the map without the entry.
                Downloader.this.downloadManager.remove(downloadFile.getId());
                Downloader.this.downloads.remove(downloadFile.getId());

                if (downloadFile.getPendingFile().exists()) {
                    downloadFile.getPendingFile().delete();
                }
                saveState();
            }
        }).start();
    }

    /**
     * Removes a download from system downloads and the stored download states. Usually called when a download fails.
     * Delete file if they were created
     *
     * @param downloadId   download identifier
     * @param downloadFile file
     */
    private void removeDownload(final long downloadId, final DownloadFile downloadFile) {
        // Deletes both the pending and the saved file, then drops the entry and persists the map,
        // all under the map lock so it cannot interleave with a status check.
        synchronized (this.downloads) {
            downloadManager.remove(downloadId);
            if (downloadFile.getPendingFile().exists()) {
                downloadFile.getPendingFile().delete();
            }
            if (downloadFile.getSavedFile().exists()) {
                downloadFile.getSavedFile().delete();
            }
            this.downloads.remove(downloadId);
            this.saveState();
        }
    }


    //--------------------------------------------------------------------------
    //Listeners
    //--------------------------------------------------------------------------

    /**
     * Check when a download is finished
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the intent has no download id, and such intents are ignored.
        Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId != -1) {
            // Completion broadcasts for ids this class does not track are ignored.
            if (this.downloads.containsKey(downloadId)) {
                checkDownloadStatus(downloadId);
            }
        }
    }
}
