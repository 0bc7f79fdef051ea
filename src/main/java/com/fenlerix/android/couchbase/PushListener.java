/*
 * Listener that CredentialsListener attaches to the push replication; each change event reads the
 * completed and total change counts and the push replication's status.
 */
package com.fenlerix.android.couchbase;

import com.couchbase.lite.replicator.Replication;

final class PushListener implements Replication.ChangeListener {

	final CouchbaseSync owner;

	PushListener(CouchbaseSync couchbaseSync) {
		this.owner = couchbaseSync;
	}

	@Override
	public final void changed(Replication.ChangeEvent event) {
		new StringBuilder("Push in progress : ").append(event.getCompletedChangeCount())
				.append("/").append(event.getChangeCount()).append(" status: ")
				.append(owner.pushReplication.getStatus().name());
	}
}
