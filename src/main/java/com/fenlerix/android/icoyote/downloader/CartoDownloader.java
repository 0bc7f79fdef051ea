/*
 * Keeps a registry of map-data downloads keyed by a local id, saves it with Java serialization to
 * a pending file, and moves each entry through the CartoState values. getInstance builds one
 * shared object whose constructor loads the saved entries, resumes the Downloader and settles
 * leftover states. requestDownload records or refreshes an entry, showDownloadConfirmation checks
 * disk space and asks the user before startDownload, and the Downloader's callbacks map its own
 * ids back to entries. Every state change made through setDownloadStateWithExtra rewrites the file
 * and broadcasts the new state, while a one-second timer feeds percentages to registered progress
 * listeners.
 */
package com.fenlerix.android.icoyote.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.lordevia.time.Clock;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.intent.CartoStateIntent;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.library.common.model.download.CartographyDownloadModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementing both callback interfaces lets the Downloader report here, once through addListener
 * and once through the CountryArchiveHandler built around this instance.
 */
public final class CartoDownloader implements DownloadCallback, DownloadListener {

    /**
     * Created on the first getInstance call with the context given then; contexts passed to later
     * calls are ignored.
     */
    private static CartoDownloader instance;

    /**
     * Built around this instance and handed to the Downloader as its last constructor argument.
     */
    private CountryArchiveHandler       eventForwarder;
    Downloader                          downloader;
    // Downloads contains all downloads persisted in the storage
    ConcurrentHashMap<Long, CartoDownload> downloads;
    /**
     * Progress listeners per local download id; add, remove and the timer task all lock on this
     * map before touching it.
     */
    HashMap<Long, List<ProgressListener>> progressListeners;
    /**
     * Non-null only while polling: startProgressTimer creates it, and removing the last listener
     * cancels it and sets it back to null.
     */
    private Timer                       progressTimer;
    private Context                     context;

    /**
     * Set after the first ADDED broadcast in requestDownload, so later requests skip that
     * broadcast for the rest of this instance's life.
     */
    private boolean                     broadcastSent = false;

    public static final CartoDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new CartoDownloader(context);
        }
        return instance;
    }

    /**
     * Country code to string resource id, filled the first time getTitle needs the country
     * fallback.
     */
    private final HashMap<String, Integer>  countryTitleIds = new HashMap<String, Integer>();


    /**
     * The saved map is loaded before resumeDownloads and restorePendingDownloads, so both find the
     * downloads field already set.
     */
    private CartoDownloader(Context context) {
        this.context = context;
        String path = CoyoteApplication.getPendingCartoDir().getAbsolutePath();

        eventForwarder = new CountryArchiveHandler(this);
        // The Downloader works in the pending directory and keeps its own state in "<pending
        // dir>/carto.download", beside this class's "carto.pending".
        downloader     = new Downloader(context, path, path + "/carto.download", eventForwarder);
        downloader.addListener(this);

        File dest = CoyoteApplication.getDownloadedCartoDir();
        // The destination must exist before any download or extraction is aimed at it.
        if (!dest.exists()) { dest.mkdirs(); }

        // A missing or unreadable file yields an empty map here, not an exception.
        downloads = loadPersistedDownloads();
        progressListeners = new HashMap<Long, List<ProgressListener>>();

        downloader.resumeDownloads();

        this.restorePendingDownloads();
    }

    /**
     * Entries marked TO_REMOVE lose their extracted files and are dropped, with a save after each
     * removal; entries still ADDED move to PENDING, which also saves and broadcasts.
     */
    private void restorePendingDownloads() {
        // restore all pending downloads
        for (Map.Entry<Long, CartoDownload> download : downloads.entrySet()) {
            CartoDownload cartoDownload = download.getValue();
            if (cartoDownload.getState() == CartoState.TO_REMOVE) {
                if (cartoDownload != null) {
                    for (String s : cartoDownload.getExtractedFilsPath()) {
                        File f = new File(s);
                        f.delete();
                    }
                    // Removing while iterating is allowed because downloads is a
                    // ConcurrentHashMap, whose iterator tolerates concurrent changes.
                    downloads.remove(cartoDownload.getId());
                    this.savePendingDownloads();
                }
            }
            // A removed entry is still TO_REMOVE, so this test is false for it and it is never
            // moved to PENDING.
            if (cartoDownload.getState() == CartoState.ADDED) {
                this.setDownloadState(CartoState.PENDING, cartoDownload);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentHashMap<Long, CartoDownload> loadPersistedDownloads() {


        // Starts empty so any failure below leaves an empty registry instead of null.
        HashMap<Long, CartoDownload> downloadMap = new HashMap<Long, CartoDownload>();

        // load persisted downloads
        String file = CartoDownloader.pendingFilePath();
        ObjectInputStream  input = null;
        File f = new File(file);

        if (f.exists()) {
            try {
                input = new ObjectInputStream(new FileInputStream(f));
                Object persistedDownloads = input.readObject();

                // Only a HashMap is accepted; any other stored object is ignored and the map stays
                // empty.
                if (persistedDownloads instanceof HashMap<?, ?>) {
                    downloadMap = (HashMap<Long, CartoDownload>) persistedDownloads;
                }
                input.close();
            }
            catch (Exception e) {
            }
        }

        // Copied into a ConcurrentHashMap so callers can remove entries while iterating.
        return new ConcurrentHashMap<Long, CartoDownload>(downloadMap);
    }

    /**
     * One path shared by load and save, e.g. "<pending dir>/carto.pending".
     */
    private static String pendingFilePath() {
        return CoyoteApplication.getPendingCartoDir().getAbsolutePath() + "/carto.pending";
    }

    private void savePendingDownloads() {
        ObjectOutputStream output = null;
        // Snapshot into a plain HashMap because loadPersistedDownloads accepts only a HashMap
        // instance, and a ConcurrentHashMap is not one.
        HashMap<Long, CartoDownload> hashMap = new HashMap<Long, CartoDownload>(downloads);

        // persist downloads
        String file = CartoDownloader.pendingFilePath();
        try {
            // The whole registry is rewritten on each save; write errors are swallowed and nothing
            // is reported to callers.
            output = new ObjectOutputStream(new FileOutputStream(file));
            output.writeObject(hashMap);
            output.close();
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
    }

    @Override
    protected final void finalize () throws Throwable {
        // Detaches the Downloader when this object is collected.
        downloader.unregister();
        super.finalize();
    }

    public final void requestDownload(CartographyDownloadModel cartoDownloadData) {

        String.format("requestDownload  country:%s uri:%s", cartoDownloadData.getCountry(), cartoDownloadData.getUrl());
        // This id is used only if no entry with the same URL exists; otherwise it is replaced by
        // the stored entry's id.
        long id = Clock.now();
        String url = cartoDownloadData.getUrl();
        // look for an existing download with the same url
        CartoDownload download = null;
        // Entries are matched by URL alone, so asking twice for the same URL reuses one entry and
        // never creates a duplicate.
        for (Map.Entry<Long, CartoDownload> entry : downloads.entrySet()) {
            CartoDownload value = entry.getValue();

            String valueUrl = value.getUrl();
            if (valueUrl.equals(url)) {
                download = value;
                break;
            }
        }

        if (download == null) {
            download = new CartoDownload(id, cartoDownloadData.getCountry(), CartoState.ADDED, cartoDownloadData.getUrl(), cartoDownloadData.getMd5(), cartoDownloadData.getDescription(), cartoDownloadData.getSize(), cartoDownloadData.getUncompressedSize(), cartoDownloadData.isHiddenDownload(), cartoDownloadData.getNewDbVersion());
            downloads.put(id, download);
        }
        else {
            // Reusing the stored id keeps broadcasts and later lookups pointing at the same entry.
            id = download.getId();
            // The checksums are compared ignoring case, so "ABC" and "abc" count as the same file
            // and leave the entry untouched; a real change resets it.
            if (!download.getMd5().equalsIgnoreCase(cartoDownloadData.getMd5())) {
                if (download.getState() == CartoState.DOWNLOADING) {
                    // stop current download
                    this.downloader.cancelDownload(download.getDownloadId());
                    // With the id set to -1, findByDownloadId no longer links the cancelled
                    // download to this entry.
                    download.setDownloadId(-1);
                }

                // set back to pending state
                download.setCountryCode(cartoDownloadData.getCountry());
                download.setTitleKey(cartoDownloadData.getDescription());
                download.setSize(cartoDownloadData.getSize());
                download.setUncompressedSize(cartoDownloadData.getUncompressedSize());
                download.setHidden(cartoDownloadData.isHiddenDownload());
                download.setVersion(cartoDownloadData.getNewDbVersion());
                download.setMd5(cartoDownloadData.getMd5());
                // Plain setState here sends no broadcast; the save just below still persists the
                // reset.
                download.setState(CartoState.PENDING);
                download.clearExtractedFilesPath();
            }
        }
        this.savePendingDownloads();

        // broadcast the state only once, for the first visible
        // download that is still in the ADDED state
        if (!broadcastSent && !download.isHidden() && download.mState == CartoState.ADDED) {
            broadcastSent = true;
            CartoStateIntent intent = new CartoStateIntent(id, download.getState(), "");
            CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(intent);
        }

        // Hidden entries start at once over WWAN with no dialog unless already downloading,
        // installing or installed; for example, a hidden ERROR_DOWNLOAD entry restarts here.
        if (download.isHidden() && download.getState() != CartoState.DOWNLOADING && download.getState() != CartoState.INSTALLING && download.getState() != CartoState.INSTALLED) {
            startDownload(download, true);
        }
    }

    /**
     * Only PENDING, ADDED and the two error states get a dialog; unknown ids and other states are
     * ignored silently.
     */
    public final void showDownloadConfirmation(long downloadId,N3Activity parentActivity) {
        final CartoDownload download = this.downloads.get(downloadId);
        if (download != null) {
            if (download.getState() == CartoState.PENDING || download.getState() == CartoState.ADDED || download.getState() == CartoState.ERROR_DOWNLOAD || download.getState() == CartoState.ERROR_INSTALL) {
                // For sizes of 100 MiB and 300 MiB, free space must exceed 400 MiB plus the
                // 31,457,280-byte margin, i.e. more than 430 MiB.
                long downloadSize = download.getSize() + download.getUncompressedSize();
                // File.getFreeSpace returns 0 for a missing path, which reads as not enough space.
                long freeSpace = CoyoteApplication.getDownloadedCartoDir().getFreeSpace();
                // Reserve 30Mb more than estimated space
                boolean enoughSpace = freeSpace > (downloadSize + (1024 * 1024 * 30));
                if (enoughSpace) {

                    // The dialog cannot be dismissed, so one button always runs; both start the
                    // download, differing only in the overWwan flag.
                    new MLAlertDialogBuilder(parentActivity)
                            .setCancelable(false)
                            .setMessage(R.string.shouldDownloadByWwanMessage)
                            .setPositiveButton(
                                    R.string.innerscreen_bottom_bar_button_yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                            startDownload(download, true);
                                        }
                                    })
                            .setNegativeButton(
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                            startDownload(download, false);
                                        }
                                    }).create().show();

                } else {
                    // Too little space only shows a message; the entry's state does not change.
                    new MLAlertDialogBuilder(parentActivity)
                            .setMessage(
                                    R.string.downloadNotEnoughSpace)
                            .setPositiveButton(android.R.string.ok,
                                    null).create().show();
                }
            }
        }
    }

    private void startDownload(CartoDownload download, boolean overWwan) {
        // Country and version go out as user data and come back in each callback, where they feed
        // the tracker calls.
        HashMap<String,String> userData = new HashMap<String, String>();
        userData.put("country", download.getCountryCode());
        userData.put("version", Integer.toString(download.getVersion()));

        // A return of -1 means the Downloader did not start anything.
        long dmDownloadId = downloader.startDownload(download.getUrl(), CoyoteApplication.getDownloadedCartoDir().getAbsolutePath(), download.getMd5(), userData, overWwan);

        if (dmDownloadId != -1) {
            download.setDownloadId(dmDownloadId);
            setDownloadState(CartoState.DOWNLOADING, download);

            // start the progress listener if required
            long id = download.getId();
            boolean hasProgressListener = this.progressListeners.containsKey(id);

            // The timer starts here only if a listener was registered before the download began;
            // otherwise addProgressListener starts it once the state is DOWNLOADING.
            if (this.progressTimer == null && hasProgressListener) {
                this.startProgressTimer();
            }
        }
        else {
            // If the download didn't start, remove it
            downloads.remove(download.getId());
        }
    }

    /**
     * Tries the entry's title key as a string resource name first, then a built-in title for the
     * country code, then the raw code; an unknown id gives "".
     */
    public final String getTitle(long downloadId) {

        String title = "";
        CartoDownload download = this.downloads.get(downloadId);
        if (download != null) {
            String titleKey = download.getTitleKey();
            if (titleKey != null) {
                int resourceId = this.context.getResources().getIdentifier(titleKey, "string", this.context.getString(R.string.resource_package_name));
                // getIdentifier returns 0 when no resource has that name, which falls through to
                // the country fallback.
                if (resourceId > 0) {
                    title = this.context.getString(resourceId);
                    return title;
                }
            }

            String countryCode = download.getCountryCode();

            // default titles from country code
            if (this.countryTitleIds.isEmpty()) {
                this.countryTitleIds.put("FR", R.string.carto_title_fr);
                this.countryTitleIds.put("ES", R.string.carto_title_es);
                this.countryTitleIds.put("IT", R.string.carto_title_it);
                this.countryTitleIds.put("BE", R.string.carto_title_be);
                this.countryTitleIds.put("NL", R.string.carto_title_nl);
                this.countryTitleIds.put("LU", R.string.carto_title_lu);
                this.countryTitleIds.put("DE", R.string.carto_title_de);
                this.countryTitleIds.put("AT", R.string.carto_title_at);
                this.countryTitleIds.put("PL", R.string.carto_title_pl);
                this.countryTitleIds.put("PT", R.string.carto_title_pt);
            }

            // The lookup is case-insensitive through toUpperCase, e.g. "fr" finds FR; an unlisted
            // code such as "ch" is returned unchanged as the title.
            Integer titleId = this.countryTitleIds.get(countryCode.toUpperCase());
            if (titleId == null) {
                title = countryCode;
            }
            else {
                title = this.context.getString(titleId.intValue());
            }
        }

        return title;
    }

    /**
     * Matches on the download-manager id, not the map key, with a linear scan; returns null when
     * no entry carries that id.
     */
    private CartoDownload findByDownloadId(long downloadId) {
        for (Map.Entry<Long, CartoDownload> entry : this.downloads.entrySet()) {
            CartoDownload value = entry.getValue();
            if (value.getDownloadId() == downloadId) {
                return value;
            }
        }
        return null;
    }

    @Override
    public final void onDownloadFinished(long downloadId, String uri, String expectedMd5, String foundMd5, HashMap<String,String> userData) {
        String.format("onMD5Failed  downloadId:%d uri:%s exp:%s found:%s", downloadId, uri, expectedMd5, foundMd5);

        // This callback is handled as a checksum mismatch: the entry becomes ERROR_DOWNLOAD with
        // extra "hash" and the MD5 error code is logged.
        this.updateStateById(downloadId, CartoState.ERROR_DOWNLOAD, "hash");
        CartoDownload download = this.findByDownloadId(downloadId);

        JumpTrackerProxy.getTracker().logDownloadFailure(userData.get("country"), "carto", userData.get("version"), Downloader.DownloadErrorCodes.DOWNLOAD_ERROR_MD5.getIntValue());
    }

    @Override
    public final void onDownloadStatus(long downloadId, String uri, int statusCode,HashMap<String,String> userData) {
        String.format("onDownloadFailed  downloadId:%d uri:%s error:%d", downloadId, uri, statusCode);

        // Every status reported here is treated as a failure, and the numeric code becomes the
        // extra; for example, 404 gives extra "404".
        this.updateStateById(downloadId, CartoState.ERROR_DOWNLOAD, Integer.toString(statusCode));

        JumpTrackerProxy.getTracker().logDownloadFailure(userData.get("country"), "carto", userData.get("version"), statusCode);
    }

    @Override
    public final void onDownloadResult(long downloadId, String uri, HashMap<String,String> userData) {
        String.format("onDownloadComplete  downloadId:%d uri:%s", downloadId, uri);

        // A completed transfer moves to INSTALLING with a null extra, so getStateExtra can return
        // null for it.
        this.updateStateById(downloadId, CartoState.INSTALLING, null);

        JumpTrackerProxy.getTracker().logDownloadSuccess(userData.get("country"), "carto", userData.get("version"));
    }

    @Override
    public final void onFileExtracted(Long downloadId, String path) {
        String.format("onFileExtracted downloadId:%d path:%s", downloadId, path);

        CartoDownload download = this.findByDownloadId(downloadId);
        if (download != null) {
            // Each extracted path is stored and saved right away, so a later TO_REMOVE pass at
            // startup knows which files to delete.
            download.addExtractedFilePath(path);
            // update persisted downloads
            this.savePendingDownloads();
        }

    }

    @Override
    public final void onDownloaded(Long downloadId, File file, HashMap<String, String> userData) {
        String.format("MD5 Mismatch downloadId:%d file:%s", downloadId, file.getAbsolutePath());
        CartoDownload download = this.findByDownloadId(downloadId);
        // Only the extracted-files MD5 failure is logged; this callback leaves the entry's state
        // as it was.
        JumpTrackerProxy.getTracker().logInstallFailure(userData.get("country"), "carto", userData.get("version"), Downloader.DownloadErrorCodes.INSTALL_ERROR_MD5_EXTRACTED_FILES.getIntValue());
    }

    @Override
    public final void onExtracted(Long downloadId, boolean succeed,HashMap<String,String> userData) {
        String.format("onExtractionComplete downloadId:%d success:%b", downloadId, succeed);

        // Extraction ends the install phase: failure gives ERROR_INSTALL with extra "install", and
        // success gives INSTALLED.
        if (!succeed) {
            this.updateStateById(downloadId, CartoState.ERROR_INSTALL, "install");
            JumpTrackerProxy.getTracker().logInstallFailure(userData.get("country"), "carto", userData.get("version"),Downloader.DownloadErrorCodes.INSTALL_ERROR_EXTRACT.getIntValue());
        }
        else {
            this.updateStateById(downloadId, CartoState.INSTALLED, null);
            JumpTrackerProxy.getTracker().logInstallSuccess(userData.get("country"), "carto", userData.get("version"));
        }

    }

    @Override
    public final void onError(Exception e) {
        // No state changes here for any error reported.
        e.getMessage();
    }

    private void updateStateById(long downloadId, CartoState state, String extra) {
        CartoDownload download = this.findByDownloadId(downloadId);
        if (download != null) {
            this.setDownloadStateWithExtra(state, extra, download);
            // Error states forget the extracted paths, but only after setDownloadStateWithExtra
            // has saved, so the file keeps them until the next save.
            if (state == CartoState.ERROR_DOWNLOAD || state == CartoState.ERROR_INSTALL) {
                download.clearExtractedFilesPath();
            }
        }
    }

    private void setDownloadState(CartoState state, CartoDownload download) {
        // The empty extra replaces whatever extra the entry held before.
        this.setDownloadStateWithExtra(state, "", download);
    }

    private void setDownloadStateWithExtra(CartoState state, String extra, CartoDownload download) {
        // Each change through here saves the whole registry and then broadcasts the entry's id,
        // state and extra.
        download.setState(state, extra);
        this.savePendingDownloads();
        CartoStateIntent intent = new CartoStateIntent(download.getId(), state, extra);
        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(intent);
    }

    //region Public methods

    public final boolean isVisible(long downloadId) {
        // Unknown ids count as not visible.
        CartoDownload download = this.downloads.get(downloadId);
        boolean visible = false;
        if (download != null) {
            visible = !download.isHidden();
        }

        return visible;
    }

    public final CartoState getState(long downloadId) {

        CartoDownload download = this.downloads.get(downloadId);
        // Unknown ids return null, not a state.
        CartoState state = null;
        if (download != null) {
            state = download.getState();
        }

        return state;
    }

    public final String getStateExtra(long downloadId) {

        CartoDownload download = this.downloads.get(downloadId);
        // Unknown ids return "", but a known entry may return null after onDownloadResult.
        String stateExtra = "";
        if (download != null) {
            stateExtra  = download.getStateExtra();
        }

        return stateExtra;
    }

    public final void markForRemoval(long downloadId) {
        CartoDownload download = this.downloads.get(downloadId);
        if (download != null) {
            // Only the state changes here; the files are deleted and the entry dropped by
            // restorePendingDownloads on the next construction.
            this.setDownloadState(CartoState.TO_REMOVE, download);
        }
    }

    /**
     * Returns true for any known id, even if the listener was already registered; adding it twice
     * never duplicates it.
     */
    public final boolean addProgressListener(long downloadId, ProgressListener listener) {
        boolean added = false;
        CartoDownload download = this.downloads.get(downloadId);
        if (download != null) {

            synchronized (this.progressListeners) {
                boolean downloading = download.getState() == CartoState.DOWNLOADING;
                List<ProgressListener> listeners = this.progressListeners.get(downloadId);
                if (listeners == null) {
                    listeners = new ArrayList<ProgressListener>();
                    this.progressListeners.put(downloadId, listeners);
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }

                // reschedule a new timer
                if (this.progressTimer == null && downloading) {
                    this.startProgressTimer();
                }
                added = true;

            }
        }
        return added;
    }

    public final void removeProgressListener(long downloadId, ProgressListener listener) {
        CartoDownload download = this.downloads.get(downloadId);
        if (download != null) {

            synchronized (this.progressListeners) {
                List<ProgressListener> listeners = this.progressListeners.get(downloadId);
                if (listeners != null) {
                    listeners.remove(listener);
                    // No more listeners for this download
                    if (listeners.size() == 0) {
                        // Empty lists are removed so that the map's size tells whether any
                        // listener remains.
                        this.progressListeners.remove(downloadId);

                        if (this.progressListeners.size() == 0 && this.progressTimer != null) {
                            // A cancelled Timer cannot take new tasks, so it is dropped and the
                            // next start builds a fresh one.
                            this.progressTimer.cancel();
                            this.progressTimer.purge();
                            this.progressTimer = null;
                        }
                    }
                }
            }

        }
    }

    //endregion

    //region private methods
    private void startProgressTimer() {

        if (progressTimer == null) {
            progressTimer = new Timer();

            // schedule with a period runs the task first at once, then with one-second fixed
            // delays on the Timer's own thread.
            progressTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Holding the listener lock blocks adds and removes while listeners are being
                    // called.
                    synchronized (CartoDownloader.this.progressListeners)
                    {
                        if (CartoDownloader.this.progressListeners.size() > 0)
                        {
                            for (Map.Entry<Long, List<ProgressListener>> entry : CartoDownloader.this.progressListeners.entrySet())
                            {
                                long downloadId = entry.getKey();

                                CartoDownload download = CartoDownloader.this.downloads.get(downloadId);
                                // Entries that have left DOWNLOADING are skipped, so their
                                // listeners stay registered but get no more updates.
                                if (download != null && download.getState() == CartoState.DOWNLOADING)
                                {
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    // The query uses the download-manager id stored on the entry,
                                    // not the local key.
                                    query.setFilterById(download.getDownloadId());

                                    Cursor cursor = downloader.getDownloadManager().query(query);
                                    if (cursor.getCount() > 0)
                                    {
                                        cursor.moveToFirst();

                                        int downloadedByteIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                        int totalBytesIndex     = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                                        int totalBytesDownloaded = cursor.getInt(downloadedByteIndex);
                                        int totalBytes = cursor.getInt(totalBytesIndex);


                                        // Widening to long before the multiply keeps bytes*100
                                        // from overflowing int on large files; a total of 0 (size
                                        // not yet known) is reported as -1.
                                        long progress = totalBytes != 0 ? totalBytesDownloaded * 100L / totalBytes : -1;
                                        // For example, 45,000,000 of 90,000,000 bytes gives
                                        // 4,500,000,000 / 90,000,000 = 50.
                                        int progressI = (int)progress;
                                        // DownloadManager reports an unknown total as -1, which
                                        // makes the result negative and turns it into -1 here;
                                        // listeners thus see 0 to 100 or -1.
                                        if (progressI > 100 || progressI < 0)
                                        {
                                            progressI = -1;
                                        }

                                        List<ProgressListener> listeners = entry.getValue();
                                        for (ProgressListener listener : listeners)
                                        {
                                            listener.onProgress(progressI);
                                        }
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    }
                }

            }, 0, 1000/*every second*/);
        }
    }
    //endregion

    public static final class CartoDownload implements Serializable {
        /**
         * A fixed serialVersionUID lets saved files load after compatible class changes; changing
         * it makes deserialization fail, and loading then falls back to an empty map.
         */
        private static final long serialVersionUID = 8610510736787956825L;

        /**
         * Same value as this entry's key in downloads and the id sent in broadcasts.
         */
        private final Long      mId;
        private String          mCountryCode;
        /**
         * Package-private so requestDownload can read it directly.
         */
        CartoState              mState;
        private String          mStateExtra    = "";
        /**
         * The download-manager id: 0 until a start succeeds, -1 after a cancel.
         */
        private long            mDownloadId;
        /**
         * Paths in extraction order, saved with the entry and cleared on error states or a
         * checksum change.
         */
        private List<String>    mExtractedFilesPath;
        private String          mUrl;
        private String          mMd5;
        private String          mTitleKey;
        /**
         * Both sizes are stored as int bytes and feed the free-space check.
         */
        private int             mSize;
        private int             mUncompressedSize;
        private boolean         mIsHidden;
        private int             mVersion;

        public CartoDownload(Long id, String country, CartoState state, String url, String md5, String titleKey, int size,int uncompressedSize, boolean isHidden, int version) {
            mId = id;
            mCountryCode = country;
            mState = state;
            // Each new entry starts with no extracted files.
            mExtractedFilesPath = new ArrayList<String>();
            mUrl = url;
            mMd5 = md5;
            mTitleKey = titleKey;
            mSize = size;
            mUncompressedSize = uncompressedSize;
            mIsHidden = isHidden;
            this.setVersion(version);
        }

        public final Long getId() { return mId; }

        public final void setCountryCode(String countryCode) { mCountryCode = countryCode; }
        public final String getCountryCode() { return mCountryCode; }

        public final CartoState getState() { return mState; }
        public final String getStateExtra() { return mStateExtra; }

        public final void setState(CartoState state) {
            // The one-argument form resets the extra to "".
            setState(state, "");
        }
        public final void setState(CartoState state, String extra) {
            mState = state;
            mStateExtra = extra;
        }

        public final long getDownloadId() { return mDownloadId; }
        public final void setDownloadId(long downloadId) { mDownloadId = downloadId; }

        /**
         * Returns the live list itself, which restorePendingDownloads walks to delete files.
         */
        public final List<String> getExtractedFilsPath() { return mExtractedFilesPath; }
        public final void addExtractedFilePath(String path) {
            // Null paths are skipped, so the list holds only real strings.
            if (path != null) {
                mExtractedFilesPath.add(path);
            }
        }
        public final void clearExtractedFilesPath() { mExtractedFilesPath.clear(); }

        public final String getUrl() { return mUrl; }
        public final void setUrl(String url) { mUrl = url; }

        public final String getMd5() { return mMd5; }
        public final void setMd5(String md5) { mMd5 = md5; }

        public final String getTitleKey() { return mTitleKey; }
        public final void setTitleKey(String titleKey) { mTitleKey = titleKey; }

        public final int getSize() { return mSize; }
        public final void setSize(int size) { mSize = size; }

        public final int getUncompressedSize() { return mUncompressedSize; }
        public final void setUncompressedSize(int uncompressedSize) { mUncompressedSize = uncompressedSize; }

        public final boolean isHidden() { return mIsHidden; }
        public final void setHidden(boolean isHidden) { mIsHidden = isHidden; }

        public final int getVersion() { return mVersion; }
        public final void setVersion(int mVersion) { this.mVersion = mVersion; }
    }

    /**
     * Saved inside each entry, and Java serializes enum constants by name, so renaming or removing
     * one breaks loading of saved entries that use it.
     */
    public enum CartoState {
        ADDED,
        PENDING,
        DOWNLOADING,
        INSTALLING,
        INSTALLED,
        ERROR_DOWNLOAD,
        ERROR_INSTALL,
        TO_REMOVE,
        DOWNLOAD_MANAGER_DISABLED
    }
}
