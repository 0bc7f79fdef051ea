/*
 * Reacts to changes reported by the database that CouchbaseSync.start opened. Each changed
 * document that still exists, and whose type property's text contains "configuration", has its id
 * recorded once in the owner's pendingDocumentIds so PullListener can reapply it after a pull
 * completes. It is then passed to processDocument right away.
 */
package com.fenlerix.android.couchbase;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;

import java.util.List;

final class DatabaseChangeListener implements Database.ChangeListener {

	final CouchbaseSync owner;

	DatabaseChangeListener(CouchbaseSync couchbaseSync) {
		this.owner = couchbaseSync;
	}

	@Override
	public final void changed(Database.ChangeEvent event) {
		List<DocumentChange> changes = event.getChanges();

		// Deleted documents and other types, such as a document typed "user_properties", are
		// skipped.
		for (DocumentChange change : changes) {
			String docId = change.getDocumentId();
			Document existingDocument = owner.database
					.getExistingDocument(docId);
			if (existingDocument == null
					|| existingDocument.getProperty("type") == null
					|| !existingDocument.getProperty("type").toString()
							.contains("configuration")) {
				String.format("Skip document %s", docId);
				continue;
			}

			// ensure this document is loaded just after pull replication end
			if (!owner.pendingDocumentIds.contains(docId)) {
				owner.pendingDocumentIds.add(docId);
			}

			final Document doc = owner.database.getExistingDocument(docId);
			if (owner.processDocument(doc)) {
				new StringBuilder("Document ").append(docId)
						.append(" has been processed successfully");
			} else {
				new StringBuilder("Document ").append(docId).append(" process failed :");
			}
		}
	}
}
