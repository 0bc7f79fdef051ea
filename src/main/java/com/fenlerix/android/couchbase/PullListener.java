/*
 * Handles progress events from the continuous pull replication and applies server content each
 * time the pull has caught up. Stopped or non-continuous replications and event errors are
 * tracked, and an event error ends handling for that event. When completed and total counts match
 * and the pull is idle, it runs a tracker job that passes every listed visual and audio theme
 * document to its ThemeCallback. In that job it also creates the user properties document if
 * needed and counts launches in it. Finally it reapplies pendingDocumentIds through
 * processDocument and broadcasts the premium flag once per instance.
 */
package com.fenlerix.android.couchbase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.tracking.ParseExceptionBundles;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.simple.parser.ParseException;

final class PullListener implements Replication.ChangeListener {

	final CouchbaseSync owner;

	PullListener(CouchbaseSync couchbaseSync) {
		this.owner = couchbaseSync;
	}

	@Override
	public final void changed(Replication.ChangeEvent event) {
		new StringBuilder("Pull - Changes : ").append(event.getCompletedChangeCount())
				.append("/").append(event.getChangeCount()).append(" status: ")
				.append(owner.pullReplication.getStatus().name());
		if (event != null) {
			final IJumpTracker tracker = JumpTrackerProxy.getTracker();
			// Reports a replication that is no longer continuous or no longer running, with its
			// last error message or, when the message is null, the error's class name. Processing
			// still continues below.
			if ((!event.getSource().isContinuous()) || ((!event.getSource().isRunning()))) {
				Bundle errBundle = new Bundle();
				errBundle.putBoolean("is_continuous", event.getSource().isContinuous());
				errBundle.putBoolean("is_running", event.getSource().isRunning());
				Throwable thrw = event.getSource().getLastError();
				if (thrw != null)
					errBundle.putString("source_last_error", (thrw.getMessage() == null) ? thrw.getClass().getCanonicalName() : thrw.getMessage());
				tracker.trackError(IJumpTracker.ErrorId.CBError, errBundle);
			}
			Throwable error = event.getError();
			if (error != null) {
				Bundle errBundle = new Bundle();
				errBundle.putString("event_error", (error.getMessage() == null) ? error.getClass().getCanonicalName() : error.getMessage());
				if (error instanceof HttpResponseException) {
					HttpResponseException httpEx = (HttpResponseException) error;
					errBundle.putInt("http_status_code", httpEx.getStatusCode());
					new StringBuilder("HTTP Error: ").append(httpEx.getStatusCode())
							.append(": ").append(httpEx.getMessage());
					// A 401 response also calls the engine's getVersion; other HTTP codes are only
					// tracked.
					if (httpEx.getStatusCode() == 401) {
						owner.userManager.getVersion();
					}
				} else if (error instanceof SocketTimeoutException) {
					SocketTimeoutException timeoutEx = (SocketTimeoutException) error;
					new StringBuilder("SocketTimeoutException: ").append(timeoutEx.getMessage());
					Throwable cause = timeoutEx.getCause();
				}
				// Any event error is tracked and stops handling here, so theme and user-property
				// work waits for a later error-free idle event.
				tracker.trackError(IJumpTracker.ErrorId.CBError, errBundle);
				return;
			}

			if ((event.getCompletedChangeCount() == event
					.getChangeCount())
					&& (owner.pullReplication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE)) {

				// Equal counts while idle, such as 12/12 or 0/0, mean nothing is outstanding. A
				// non-zero total, as with 12, marks the job as an update; a total of 0 marks it as
				// a load.
				IJumpTracker.JobId jobId = event.getChangeCount() > 0 ? IJumpTracker.JobId.CBReplicationUpdate : IJumpTracker.JobId.CBReplicationLoad;
				JumpTrackerProxy.getTracker().startJob(jobId);

				ThemeCallback themeCallback = new VisualThemeCallback();

				// Visual theme list id built from the channel, for example channel "12" gives
				// "themes_v12_android"; the ids in its available_themes are looked up one by one.
				String parentDocumentId = "themes_v" + owner.channel + "_android";

				Document themesDocument = owner.database
						.getExistingDocument(parentDocumentId);
				if (themesDocument != null) {
					String parentDocumentContent = CouchbaseSync.documentToJson(themesDocument);
					if (parentDocumentContent != null) {
						List<String> themeIds = CouchbaseSync.parseAvailableThemes(parentDocumentId, parentDocumentContent);
						// Each listed id is handled on its own: a missing document, null JSON or
						// ParseException is reported as a job error, and the loop moves on to the
						// next id.
						for (String documentId : themeIds) {
							Document visualDocument = owner.database.getExistingDocument(documentId);
							if (visualDocument != null) {
								String visualDocumentContent = CouchbaseSync.documentToJson(visualDocument);
								if (visualDocumentContent != null) {
									try {
										themeCallback.apply(owner.context, visualDocumentContent);
									} catch (ParseException e) {
										Bundle errBundle = new Bundle();
										errBundle.putString("parent_document_id", parentDocumentId);
										errBundle.putString("document_id", documentId);
										ParseExceptionBundles.addParseErrorInfo(errBundle, e);
										JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.JSONParseError, errBundle);
									}
								} else {
									String.format(
											"Could not convert theme content to UTF-8 %s/%s",
											parentDocumentId, documentId);
									Bundle errBundle = new Bundle();
									errBundle.putString("parent_document_id", parentDocumentId);
									errBundle.putString("document_id", documentId);
									JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.JSONUTF8Error, errBundle);
								}
							} else {
								String.format("Could not find theme document %s/%s", parentDocumentId,documentId);
								Bundle errBundle = new Bundle();
								errBundle.putString("parent_document_id", parentDocumentId);
								errBundle.putString("document_id", documentId);
								JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.CBMissingDocumentError, errBundle);
							}
						}
					} else {
						String.format("Could not convert content to UTF-8 %s", parentDocumentId);
						Bundle errBundle = new Bundle();
						errBundle.putString("document_id", parentDocumentId);
						JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.JSONUTF8Error, errBundle);
					}
				} else {
					String.format("Could not find theme document %s", parentDocumentId);
					Bundle errBundle = new Bundle();
					errBundle.putString("document_id", parentDocumentId);
					JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.CBMissingDocumentError, errBundle);
				}

				// Repeats the same steps for the audio list, for example
				// "themes_audio_v12_android", using AudioThemeCallback and reporting errors under
				// the same job.
				ThemeCallback audioThemeCallback = new AudioThemeCallback();

				String audioParentDocumentId = "themes_audio_v" + owner.channel + "_android";
						
				Document audioThemesDocument = owner.database
						.getExistingDocument(audioParentDocumentId);
				if (audioThemesDocument != null) {
					String parentDocumentContent = CouchbaseSync.documentToJson(audioThemesDocument);
					if (parentDocumentContent != null) {
						List<String> themeIds = CouchbaseSync.parseAvailableThemes(audioParentDocumentId, parentDocumentContent);
						for (String documentId : themeIds) {
							Document visualDocument = owner.database.getExistingDocument(documentId);
							if (visualDocument != null) {
								String visualDocumentContent = CouchbaseSync.documentToJson(visualDocument);
								if (visualDocumentContent != null) {
									try {
										audioThemeCallback.apply(owner.context, visualDocumentContent);
									} catch (ParseException e) {
										Bundle errBundle = new Bundle();
										errBundle.putString("parent_document_id", audioParentDocumentId);
										errBundle.putString("document_id", documentId);
										ParseExceptionBundles.addParseErrorInfo(errBundle, e);
										JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.JSONParseError, errBundle);
									}
								} else {
									String.format(
											"Could not convert theme content to UTF-8 %s/%s",
											audioParentDocumentId, documentId);
									Bundle errBundle = new Bundle();
									errBundle.putString("parent_document_id", audioParentDocumentId);
									errBundle.putString("document_id", documentId);
									JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.JSONUTF8Error, errBundle);
								}
							} else {
								String.format("Could not find theme document %s/%s", audioParentDocumentId,documentId);
								Bundle errBundle = new Bundle();
								errBundle.putString("parent_document_id", audioParentDocumentId);
								errBundle.putString("document_id", documentId);
								JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.CBMissingDocumentError, errBundle);
							}
						}
					} else {
						String.format("Could not convert content to UTF-8 %s", audioParentDocumentId);
						Bundle errBundle = new Bundle();
						errBundle.putString("document_id", audioParentDocumentId);
						JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.JSONUTF8Error, errBundle);
					}
				} else {
					String.format("Could not find theme document %s", audioParentDocumentId);
					Bundle errBundle = new Bundle();
					errBundle.putString("document_id", audioParentDocumentId);
					JumpTrackerProxy.getTracker().jobError(jobId, IJumpTracker.ErrorId.CBMissingDocumentError, errBundle);
				}
				
				// Mise à jour des propriétés utilisateur si besoin (les 
				// propriétés ne sont chargées que lors du premier 
				// déclenchement de l'application)
				
				if (!owner.userPropertiesLoaded) {
					// Set first, so this block runs at most once per instance even if a later step
					// throws.
					owner.userPropertiesLoaded = true;
					//Check if user property objects exists.
					if (owner.userDocument == null && owner.database != null) {
						// Looked up as "user_properties_" + userId, for example
						// "user_properties_p1_d9". If it is absent and userId is non-empty, a new
						// document with device, partner and screen-density fields is saved under
						// that id.
						owner.userDocument = owner.database.getExistingDocument("user_properties_" + owner.userId);
						if(owner.userDocument != null) {
							new StringBuilder("User properties ").append(owner.userDocument.getId())
									.append(" retrieved with properties : ")
									.append(owner.userDocument.getProperties().toString());
						}else {
	
							new StringBuilder("User properties user_properties_").append(owner.userId)
									.append(" can't be found, generating new user properties...");
							Map<String, Object> data = new HashMap<String, Object>();
							if (owner.userId != null && !owner.userId.isEmpty()) {
								try {
									data.put("type", "user_properties");
									data.put("channels", owner.userId);
									data.put("user_id", owner.userId);
									data.put("device_id", owner.deviceId);
									data.put("partner_id", owner.partnerId);
									data.put("device_manufacturer", Build.MANUFACTURER);
									data.put("device_model", Build.MODEL);
									data.put("device_resolution", owner.screenDensity);
									// partner_id is written a second time from the current
									// preference value, replacing the one from the constructor.
									data.put("partner_id", CoyoteApplication.getInstance().getPreferences().getStringValue("webServicePartnerId", null));
									owner.userDocument = new Document(owner.database, "user_properties_" + owner.userId);
									owner.userDocument.putProperties(data);
									new StringBuilder("User document ").append(owner.userDocument.getId())
											.append(" created : ")
											.append(owner.userDocument.getProperties().toString());
								} catch (CouchbaseLiteException e) {
									new StringBuilder("User document ").append(owner.userDocument.getId())
											.append(" couldn't be created ! ");
								}
							}
						}
					}
					// The whole property map is copied before the counter changes, so the update
					// keeps every other field of the document.
					String fieldName = "user_application_launch";

					Map<String, Object> newFields = new HashMap<String, Object>();
					newFields.putAll(owner.userDocument.getProperties());
					// The counter starts at 1 and otherwise adds one to the stored Integer, for
					// example 4 becomes 5, once per instance on its first completed pull.
					newFields.put(fieldName, newFields.containsKey(fieldName) ?  ((Integer) owner.userDocument.getProperty(fieldName)).intValue() + 1 : 1);
					try {
						owner.userDocument.putProperties(newFields);
					} catch (CouchbaseLiteException e1) {
						new StringBuilder("Field ").append(fieldName).append(" in document ")
								.append(owner.userDocument.getId()).append(" couldn't be updated ! ");
					}
				}
				
				// The job covers only the theme lists and user properties; pending documents and
				// the premium broadcast run outside it.
				JumpTrackerProxy.getTracker().endJob(jobId);

				// La notification a été reçue, et on sait que la base est à
				// jour,
				// on renvoie donc les documents en attente qu'on resynchronise
				for (String pendingId : owner.pendingDocumentIds) {
					// Every recorded configuration id is reapplied after each completed pull. Ids
					// stay in the list until start replaces it, and documents no longer stored are
					// skipped.
					Document pendingDoc = owner.database
							.getExistingDocument(pendingId);
					if (pendingDoc != null) {
						owner.processDocument(pendingDoc);
					}
				}
				// Ajout de la notification de "premiumité" de l'utilisateur
				// Vérification sur la clé dans les préférences si on a déjà 
				// récupéré l'info
				if (!owner.premiumChecked) {
					// The premium flag is cached as text in default shared preferences:
					// "valueUnset" asks the engine's map display profile and saves the answer,
					// "true" means premium, and any other text means not premium.
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(owner.context);
					String premiumValue = pref.getString("userPremium",
							"valueUnset");
					boolean userIsPremium = false;
					if (premiumValue.equals("valueUnset")) {
						userIsPremium = CoyoteApplication.getInstance()
								.getEngine().getMapDisplayProfile().isPremium();
						pref.edit().putString("userPremium", String.valueOf(userIsPremium)).commit();
					} else if (premiumValue.equals("true")) {
						userIsPremium = true;
					} else {
						userIsPremium = false;
					}
					// Sends the result as the boolean extra userIsPremium, then sets
					// premiumChecked so later pulls skip this step.
					Intent broadcastIntent = new Intent(
							"com.fenlerix.android.app.jump.userpremiumdetection");
					broadcastIntent.putExtra("userIsPremium", userIsPremium);
					owner.context.sendBroadcast(broadcastIntent);
					owner.premiumChecked = true;
				}
			}
		}
	}

}
