/*
 * Lazily created singleton that owns the Couchbase Lite manager, the local database, and the
 * replication, pending-id and user-document state that the listener classes in this package read
 * and write directly. The constructor reads connection settings and builds userId. start must then
 * be called with a context: it opens the database, registers DatabaseChangeListener, and registers
 * CredentialsListener, whose credential callback creates the replications. Document content
 * reaches the profile engine through processDocument, which turns a document's properties into
 * JSON with documentToJson and passes the text to setProfile. stop unregisters the credentials
 * listener, stops the replications, and closes the database and then the manager.
 */
package com.fenlerix.android.couchbase;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.replicator.Replication;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.tracking.ParseExceptionBundles;
import com.fenlerix.library.common.listener.profile.ProfileManagerListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class CouchbaseSync {

	private static CouchbaseSync instance = null;

	/**
	 * Context, channel, screenDensity and userManager are set by start and read by the listeners,
	 * so none of them is usable before start runs.
	 */
	Context context = null;
	CoyoteServiceFacade userManager = null;
	/**
	 * Built in the constructor as partnerId + "_" + deviceId; for example, partner "p1" and device
	 * "d9" give "p1_d9", and a null partnerId gives "null_d9". It also names the user properties
	 * document.
	 */
	String userId;
	String deviceId;
	String partnerId;
	/**
	 * Site id passed to start; PullListener derives the theme list ids from it, for example "7"
	 * gives "themes_v7_android".
	 */
	String channel;
	int screenDensity;

	private Manager couchbaseManager = null;
	/**
	 * The replications are created and replaced by CredentialsListener, and userDocument is looked
	 * up or created by PullListener.
	 */
	Database database = null;
	Replication pullReplication = null;
	Replication pushReplication = null;
	Document userDocument = null;

	/**
	 * Ids of configuration documents recorded by DatabaseChangeListener, without duplicates, and
	 * reapplied by PullListener after each completed pull; start replaces it with an empty list.
	 */
	List<String> pendingDocumentIds;
	private List<String> pendingQueue;

	private ProfileManagerListener credentialsListener;

	/** Parameters used for synchronisation with the cloud */
	private String remotePort;

	String dbName;
	private String login;
	private String password;

	String syncUrl;

	private String storageUrl;

	/** Enables Couchbase Lite logging */
	private boolean debugEnabled;

	/** Flag to check if user properties have already been loaded */
	boolean userPropertiesLoaded = false;
	// Flag to check if user is premium or not and that doesn't need to known
	// again and again
	boolean premiumChecked = false;

	public static CouchbaseSync getInstance() {
		if (instance == null) {
			instance = new CouchbaseSync();
		}
		return instance;
	}

	/**
	 * Reads all settings from the application's string resources, so CoyoteApplication must be
	 * initialised before getInstance. Debug logging is enabled only when that resource is exactly
	 * "true".
	 */
	private CouchbaseSync() {
		Resources resources = CoyoteApplication.getInstance().getResources();

		this.remotePort = resources.getString(R.string.couchbase_remote_port);
		this.dbName = resources.getString(R.string.couchbase_db_name);
		this.login = resources.getString(R.string.couchbase_login);
		this.password = resources.getString(R.string.couchbase_pwd);
		this.syncUrl = resources.getString(R.string.couchbase_sync_url);
		this.storageUrl = resources.getString(R.string.amazon_storage_url);

		this.debugEnabled = resources.getString(R.string.couchbase_debug_activated)
				.equals("true");

		deviceId = CoyoteApplication.getInstance().getTelephony().getDeviceId();
		partnerId = CoyoteApplication.getInstance().getPreferences().getStringValue("webServicePartnerId", null);
		userId = partnerId + "_" + deviceId;
	}

	/**
	 * Must be called before syncDocument or any listener callback, since they rely on the fields
	 * set here. Each call resets the pending list and registers a new credentials listener.
	 */
	public final void start(Context context, final String siteId) {
		this.context = context;

		this.channel = siteId;
		this.screenDensity = context.getResources().getDisplayMetrics().densityDpi;

		long t0 = System.currentTimeMillis();

		this.pendingDocumentIds = new ArrayList<String>();
		this.pendingQueue = new ArrayList<String>();

		userManager = CoyoteApplication.getInstance().getEngine();

		new StringBuilder("User : ").append(userId);
		userManager.getProfileSetting(userId);

		try {
			if (debugEnabled) {
				Manager.enableLogging("CBLite", Log.INFO);
				Manager.enableLogging("SyncAsyncTask", Log.INFO);
				Manager.enableLogging("Sync", Log.INFO);
				Manager.enableLogging("Query", Log.INFO);
				Manager.enableLogging("View", Log.INFO);
				Manager.enableLogging("Database", Log.INFO);
			}
			// An IOException leaves couchbaseManager null, so no database is opened and
			// CredentialsListener then creates no replications.
			couchbaseManager = new Manager(new AndroidContext(this.context),
					com.couchbase.lite.Manager.DEFAULT_OPTIONS);
		} catch (IOException e) {
		}

		if (couchbaseManager != null) {
			try {
				long tl0 = System.currentTimeMillis();
				database = couchbaseManager.getDatabase(dbName);
				long tl1 = System.currentTimeMillis();
				new StringBuilder().append(tl1 - tl0).append(" ms to get the database.");
				if (database != null) {
					database.open();
					database.addChangeListener(new DatabaseChangeListener(this));
				}

			} catch (com.couchbase.lite.CouchbaseLiteException e) {
			}
		}

		// Registered after the database is set up, because its callback reads database to build
		// the replications.
		credentialsListener = new CredentialsListener(this);
		userManager.registerProfileManagerListener(credentialsListener);

		long t1 = System.currentTimeMillis();
		new StringBuilder("Couchbase started in ").append(t1 - t0).append(" ms.");
	}

	/**
	 * Replications are stopped before the database they use is closed, and the manager is closed
	 * last.
	 */
	public final void stop() {
		CoyoteServiceFacade userManager = CoyoteApplication.getInstance()
				.getEngine();
		if (userManager != null && credentialsListener != null) {
			userManager.unregisterProfileManagerListener(credentialsListener);
		}

		stopReplications();

		if (database != null) {
			database.close();
		}
		if (couchbaseManager != null) {
			couchbaseManager.close();
		}
	}

	/**
	 * Null or empty ids, and calls made before start, do nothing. An id with no stored document is
	 * skipped; otherwise processDocument applies the document and its result is dropped.
	 */
	public final void syncDocument(final String docId) {
		if (userManager != null && docId != null && !docId.isEmpty()) {
			userManager.getProfileValue(docId);

			Document doc = null;
			if (database != null) {
				doc = database.getExistingDocument(docId);
			}
			if (doc != null) {
				processDocument(doc);
			} else {
				String.format("Not existing document %s", docId);
			}
		}
	}

	/**
	 * Parse and analyze the JSON of available_themes array, report an error if
	 * malformed JSON
	 * 
	 * @param parentDocumentId
	 *            (String) the id of the parent document for tracking purposes
	 * @param parentDocumentContent
	 *            (String) the content of the document listing available theme
	 *            ids
	 * @return List<String> a list of theme ids or empty if error occurred during
	 *         parsing
	 */
	static List<String> parseAvailableThemes(String parentDocumentId,
			String parentDocumentContent) {
		JSONParser parser = new JSONParser();

		Object themesContentObj = null;
		try {
			JSONObject themesContentObject = (JSONObject) parser
					.parse(parentDocumentContent);
			themesContentObj = themesContentObject.get("available_themes");
			if (themesContentObj == null) {
				Bundle errBundle = new Bundle();
				errBundle.putString("document_id", parentDocumentId);
				errBundle.putString("missing field", "available_themes");
				JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.JSONParseError, errBundle);
			}
		} catch (ParseException e) {
			Bundle errBundle = new Bundle();
			errBundle.putString("document_id", parentDocumentId);
			ParseExceptionBundles.addParseErrorInfo(errBundle, e);
			JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.JSONParseError, errBundle);
		}
		// Example: {"available_themes":["a","b"]} gives [a, b], while {} or unparsable text gives
		// an empty list after the error is tracked. A field that is not a JSON array makes this
		// cast throw.
		return themesContentObj == null ? new ArrayList<String>()
				: ((List<String>) themesContentObj);
	}

	final void stopReplications() {

		if (pullReplication != null) {
			pullReplication.stop();
		}

		if (pushReplication != null) {
			pushReplication.stop();
		}
	}

	/**
	 * Serialises the document's current properties with Jackson and decodes the bytes as UTF-8. A
	 * write failure returns null, which callers track as a UTF-8 error.
	 */
	static final String documentToJson(Document doc) {
		String.format("convertDocumentToJSON(%s,%s", doc.getId(),
				doc.getCurrentRevisionId());
		Map<String, Object> content = doc.getProperties();

		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String jsonContent = null;
		try {
			mapper.writeValue(outputStream, content);
			jsonContent = new String(outputStream.toByteArray(), "UTF-8");
		} catch (IOException e) {
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}

		return jsonContent;
	}

	/**
	 * @return The storageUrl
	 */
	public final String getStorageUrl() {
		return storageUrl;
	}

	/**
	 * Returns true only when JSON was produced and userManager.setProfile returned 0. A non-zero
	 * result or null JSON is tracked with the document id, and a null doc returns false without
	 * tracking.
	 */
	final boolean processDocument(Document doc) {

		boolean success = false;

		if (doc != null) {

			if (debugEnabled) {
				new StringBuilder("Document ").append(doc.getId()).append(" (rev = ")
						.append(doc.getCurrentRevisionId()).append(") is here with ")
						.append(doc.getProperties().toString());
			}

			String content = documentToJson(doc);

			if (content != null) {
				int result = userManager.setProfile(content);
				if (result == 0) {
					success = true;
				} else {
					String.format("Error while handling json in C++ library %s", doc.getId());
					Bundle errBundle = new Bundle();
					errBundle.putString("document_id", doc.getId());
					JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.ProfileParseError, errBundle);
				}
			} else {
				String.format("Could not convert content to UTF-8 %s", doc.getId());
				Bundle errBundle = new Bundle();
				errBundle.putString("document_id", doc.getId());
				JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.JSONUTF8Error, errBundle);
			}
		}

		return success;
	}

	public final String getUserId() {
		return userId;
	}

}
