/*
 * Queues files with Android's DownloadManager and tracks them by download id in a map saved to
 * stateFilePath with Java serialization. On each ACTION_DOWNLOAD_COMPLETE broadcast, it checks the
 * finished file's MD5 before moving it to its final destination. start must run before
 * addDownload2, because downloads is null until start loads it, and start is what registers this
 * receiver. start also re-checks every remembered download, so completions that occurred while
 * nothing was listening are still handled. Outcomes go out to DownloadEventListener instances and
 * to a per-download DownloadCallback. Each change to the map is followed by saveState.
 */
package com.lordevia.android.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.StorageLocator;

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
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader extends BroadcastReceiver {
	private final Context context;
	private DownloadManager downloadManager;
	private final String directory;
	/**
	 * Keyed by DownloadManager id; also the lock that serializes adding, status checks and
	 * removal.
	 */
	private ConcurrentHashMap<Long, DownloadFile> downloads;

	/**
	 * Guarded by synchronizing on the list itself, both when adding and when notifying.
	 */
	private ArrayList<DownloadEventListener> listeners;
	private final String stateFilePath;

	/**
	 * Held only in memory: after a restart, a download restored from the state file completes
	 * without a callback.
	 */
	private HashMap<Long, DownloadCallback> completionCallbacks;
	
	public Downloader(Context context, String directory, String stateFilePath){
		this.context = context.getApplicationContext();
		this.listeners = new ArrayList<DownloadEventListener>();
		this.completionCallbacks = new HashMap<Long, DownloadCallback>();
		downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Adds a trailing slash, since addDownload2 removes the storage root prefix from this
		// string to build the relative directory.
		if( directory.endsWith("/") == false ){
			directory+="/";
		}
		this.directory = directory;
		this.stateFilePath = stateFilePath;
		
		File dir = new File(directory);
		if( dir.exists() == false ){
			dir.mkdirs();
		}
		File stateFile = new File(stateFilePath);
		// getParent returns null for a bare file name, and new File(null) then throws
		// NullPointerException, so stateFilePath must include a directory.
		File pathFile = new File(stateFile.getParent());
		if( pathFile.exists() == false ){
			pathFile.mkdirs();
		}
	}
	
	public final void addListener(final DownloadEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Loads the persisted map before registering, because onReceive reads it. Each remembered id
	 * is then polled, since completion broadcasts sent while no receiver was registered are not
	 * delivered again.
	 */
	public final void start(){
		downloads = loadState();
		"Found ".concat(String.valueOf(downloads.size())).concat(" downloads in ").concat(stateFilePath);
		
		context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// A ConcurrentHashMap key-set iterator tolerates checkDownloadStatus removing entries
		// during this loop.
		Iterator<Long> downloadIds = downloads.keySet().iterator();

		while (downloadIds.hasNext()) {
			long downloadId = downloadIds.next();
			checkDownloadStatus(downloadId);
		}
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException if start has not registered this
	 * receiver.
	 */
	public final void stop() {
		context.unregisterReceiver(this);
	}
	
	/**
	 * Returns the DownloadManager id, or -1 when the same URI with the same MD5 (case ignored) is
	 * already tracked or the destination cannot be set. A tracked entry with the same URI but a
	 * different MD5 is cancelled, and its files are deleted, before the new request is queued.
	 */
	public final long addDownload2(String uri, File destination, String md5, HashMap<String, Serializable> additinalValues, DownloadCallback callback) {
		String state = Environment.getExternalStorageState();
		"addDownload(".concat(String.valueOf(state)).concat(")");
		synchronized (downloads) {
			DownloadFile existingDownload = null;
			
			for (DownloadFile downloadFile : downloads.values()) {
				if( downloadFile.uri.equalsIgnoreCase(uri) ){
					// equalsIgnoreCase is called on the tracked entry's md5, so that field must
					// not be null.
					if( downloadFile.md5.equalsIgnoreCase(md5) ){
						//already downloaded : do nothing
						return -1;
					}else{
						//md5 is not the same but uri is same: replace current download by new one
						existingDownload = downloadFile;
						break;
					}
				}
			}
			if( existingDownload != null ){
				long downloadId = existingDownload.id;
				DownloadFile downloadFile =downloads.get(downloadId);
				if( downloadFile != null ){
					removeDownload(downloadId, downloadFile);
				}
			}
			
			
			"Start download (".concat(String.valueOf(uri)).concat(")");
			DownloadManager.Request dlRequest = new DownloadManager.Request(Uri.parse(uri));
			// The temporary name is the current millisecond count plus ".download", e.g.
			// "12345.download"; two calls in the same millisecond produce the same name.
			String filename = String.valueOf(System.currentTimeMillis()).concat(".download");
			
			StorageLocator storage = CoyoteApplication.getStorage();
			
			File renamedDestination = new File(new File(directory) , filename);
			
			try{
				// The directory type passed is directory with the storage root path removed: root
				// "/r" and directory "/r/dl/" give "/dl/". An exception here returns -1 before
				// anything is queued.
				dlRequest.setDestinationInExternalFilesDir(context, directory.replace(storage.resolveDirectory("root").getAbsolutePath(), ""), filename);
			}catch(Exception e){
				"ERROR setDestinationInExternalFilesDir : ".concat(String.valueOf(e.getMessage()));
				return -1;
			}
			dlRequest.setVisibleInDownloadsUi(false);
			dlRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			
			long downloadId = downloadManager.enqueue(dlRequest);
			completionCallbacks.put(downloadId, callback);
			
			String.format("Download downloadid:%d uri:%s to:%s", downloadId, uri, renamedDestination);
			// The pending file is the temporary name under directory; the saved file is the
			// caller's destination.
			downloads.put(downloadId, new DownloadFile(downloadId, uri, renamedDestination, destination, md5,additinalValues));
			
			saveState();
			
			return downloadId;
		}
	}


	/**
	 * Writes a plain HashMap copy, which is the type loadState's instanceof check accepts. Write
	 * errors are swallowed.
	 */
	private void saveState() {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(stateFilePath));
			oos.writeObject(new HashMap<Long, DownloadFile>(downloads));
			oos.close();
		} catch (FileNotFoundException e) {
			"Can not open file for writing ".concat(stateFilePath);
		} catch (IOException e) {
			"Exception while writing ".concat(stateFilePath);
		}
	}
	
	/**
	 * Any problem reading the file, such as corrupt data or an incompatible DownloadFile class,
	 * yields an empty map, so previously tracked downloads are forgotten. The cast is unchecked:
	 * keys and values are assumed to be Long and DownloadFile.
	 */
	private ConcurrentHashMap<Long, DownloadFile> loadState() {
		HashMap<Long, DownloadFile> result = new HashMap<Long, DownloadFile>();
		File stateFile = new File(stateFilePath);
		if( stateFile.exists() ){
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(stateFile));
				Object o = ois.readObject();
				if (o instanceof HashMap<?, ?>) {
					result = (HashMap<Long, DownloadFile>)o;
				}
				ois.close();
			} catch (Exception e) {
				"Exception loading ".concat(stateFilePath);
			}
		}
		
		return new ConcurrentHashMap<Long, DownloadFile>(result);
	}
	
	/**
	 * Acts only on terminal states. On success, the pending file's MD5 is checked, the file is
	 * renamed to its saved location, and the MD5 is checked again there before the entry is
	 * dropped and the listeners and callback are told. A mismatch at either check deletes both
	 * files and reports onChecksumFailed. On failure, the entry is removed and DownloadManager's
	 * reason is reported. Paused, pending and running states change nothing.
	 */
	private void checkDownloadStatus(long downloadId) {
		synchronized (downloads) {
			DownloadManager.Query downloadQuery = new DownloadManager.Query();
			downloadQuery.setFilterById(downloadId);

			Cursor cursor = downloadManager.query(downloadQuery);
			// An id DownloadManager no longer knows gives an empty cursor, and the entry stays
			// tracked.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				
				columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
				// COLUMN_REASON holds the error code for failed downloads and the pause reason for
				// paused ones.
				int reason = cursor.getInt(columnIndex);
				if( status == DownloadManager.STATUS_SUCCESSFUL ){
					"Download id(".concat(String.valueOf(downloadId)).concat(") complete");
					
					DownloadFile downloadFile = downloads.get(downloadId);
					// A completed id missing from the map is ignored.
					if (downloadFile != null) {
						StringBuilder computedMd5 = new StringBuilder();
						if (Md5Utils.checkMd5(downloadFile.getPendingFile(), downloadFile.getMd5(),
								computedMd5)) {
							"Check MD5 id(".concat(String.valueOf(downloadId)).concat(") OK");
							File newFile = downloadFile.getSavedFile();
							
							"Copying file to ".concat(newFile.getAbsolutePath());
							File parent = newFile.getParentFile();
							// The rename target's parent must exist for renameTo to succeed. The
							// second MD5 check below confirms the move, because a failed rename
							// leaves the saved file missing or different.
							parent.mkdirs();
							downloadFile.getPendingFile().renameTo(newFile);
							
							StringBuilder computedMd5Copied = new StringBuilder();
							if (Md5Utils.checkMd5(downloadFile.getSavedFile(), downloadFile.getMd5(), computedMd5Copied)) {
								"Check MD5 Copied file (".concat(String.valueOf(newFile.getAbsolutePath())).concat(") OK");
								// DownloadManager.remove drops its record and its copy of the
								// file; the delete below only covers a pending file still left
								// behind.
								downloadManager.remove(downloadId);
								downloads.remove(downloadId);
								if(downloadFile.getPendingFile().exists() )
								{
									downloadFile.getPendingFile().delete();
								}
								saveState();
								notifyDownloadSucceeded(downloadId,downloadFile.getUri());
								
								// The callback runs while the downloads lock is held, on the
								// thread that delivered the broadcast or called start, so
								// DownloadExtractor's extraction also runs there.
								DownloadCallback dcb = completionCallbacks.get(downloadId);
								if( dcb != null ){
									dcb.onDownloadComplete(downloadFile);
								}
							}else{
								"Check MD5 Copied file (".concat(String.valueOf(newFile.getAbsolutePath())).concat(") KO");
								removeDownload(downloadId, downloadFile);
								notifyChecksumFailed(downloadId,downloadFile.getUri(),downloadFile.getMd5(),computedMd5Copied.toString() ,downloadFile.getAdditinalValues());
							}
						}else{
							"Check MD5 id(".concat(String.valueOf(downloadId)).concat(") KO");
							removeDownload( downloadId, downloadFile);
							notifyChecksumFailed(downloadId,downloadFile.getUri(),downloadFile.getMd5(),computedMd5.toString() ,downloadFile.getAdditinalValues());
						}
					}
				}else if( status == DownloadManager.STATUS_FAILED ){
					"Download id(".concat(String.valueOf(downloadId)).concat(") FAILED reason : ").concat(String.valueOf(reason));
					DownloadFile downloadFile = downloads.get(downloadId);
					if( downloadFile.getPendingFile().delete() ){
						"Download id(".concat(String.valueOf(downloadId)).concat(") REMOVED");
					}
					removeDownload(downloadId, downloadFile);
					notifyDownloadFailed(downloadId,downloadFile.getUri(),reason,downloadFile.getAdditinalValues());
				}else if(status == DownloadManager.STATUS_PAUSED ){
					"Download id(".concat(String.valueOf(downloadId)).concat(") PAUSED");
				}else if(status == DownloadManager.STATUS_PENDING ){
					"Download id(".concat(String.valueOf(downloadId)).concat(") PENDING");
				}else if(status == DownloadManager.STATUS_RUNNING ){
					"Download id(".concat(String.valueOf(downloadId)).concat(") RUNNING");
				}
			}
			cursor.close();
		}
	}

	/**
	 * Cancels the DownloadManager entry, deletes both local copies including the saved
	 * destination, then persists the map. Taking the lock again from checkDownloadStatus is
	 * allowed because Java monitors are reentrant.
	 */
	private final void removeDownload( long downloadId, DownloadFile downloadFile ){
		synchronized (downloads) {
			downloadManager.remove(downloadId);
			if(downloadFile.getPendingFile().exists() )
			{
				downloadFile.getPendingFile().delete();
			}
			if(downloadFile.getSavedFile().exists() )
			{
				downloadFile.getSavedFile().delete();
			}
			downloads.remove(downloadId);
			saveState();
		}
	}
	
	/**
	 * Listeners run in registration order while the list lock is held.
	 */
	private void notifyDownloadSucceeded(long downloadId,String uri) {
		synchronized (listeners) {
			for (DownloadEventListener listener : listeners) {
				listener.onDownloadSucceeded(downloadId, uri);
			}
		}
	}

	private void notifyDownloadFailed(long downloadId,String uri, int reason, HashMap<String,Serializable> additinalValues) {
		synchronized (listeners) {
			for (DownloadEventListener listener : listeners) {
				listener.onDownloadFailed(downloadId,uri, reason,additinalValues);
			}
		}
	}

	private void notifyChecksumFailed(long downloadId,String uri, String expectedMd5, String computedMd5, HashMap<String,Serializable> additinalValues) {
		synchronized (listeners) {
			for (DownloadEventListener listener : listeners) {
				listener.onChecksumFailed(downloadId,uri, expectedMd5, computedMd5,additinalValues);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getLongExtra returns -1 when the extra is missing; ids not in the map belong to other
		// downloads and are ignored.
		Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (downloadId != -1 && downloads.containsKey(downloadId)) {
			checkDownloadStatus(downloadId);
		}
	}

	/**
	 * Serializable record of one tracked download. serialVersionUID must stay fixed, or loadState
	 * cannot read existing state files and starts with an empty map. additinalValues must hold
	 * only serializable values for saveState to succeed.
	 */
	public static final class DownloadFile implements Serializable {

		private static final long serialVersionUID = 6356737192991972936L;

		final long id;
		final String md5;
		final String uri;

		/**
		 * pendingFile is where the DownloadManager output is expected; savedFile is the final
		 * location after the MD5 checks.
		 */
		private final File pendingFile;
		private final File savedFile;
		private final HashMap<String, Serializable> additinalValues;

		public DownloadFile(long id, String uri, File pendingFile, File outputFile,
				String md5,HashMap<String, Serializable> additinalValues) {
			this.id = id;
			this.savedFile = outputFile;
			this.pendingFile = pendingFile;
			this.md5 = md5;
			this.uri = uri;
			this.additinalValues = additinalValues;
		}

		public final String getUri() {
			return this.uri;
		}

		public final long getId() {
			return this.id;
		}

		public final File getSavedFile() {
			return savedFile;
		}

		public final String getMd5() {
			return md5;
		}
		
		public final File getPendingFile(){
			return this.pendingFile;
		}

		public final HashMap<String, Serializable> getAdditinalValues(){
			return additinalValues;
		}
	}
}
