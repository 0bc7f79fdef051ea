/*
 * Rebuilds the owner's continuous pull and push replications whenever profile credentials change.
 * Each callback stops the current replications and creates new ones against syncUrl + "/" +
 * dbName, setting the authenticator only when it is not null. It attaches PullListener and
 * PushListener and then starts both. The new objects are written straight into the owner's
 * replication fields, so stopReplications and the listeners always see the latest pair.
 */
package com.fenlerix.android.couchbase;

import com.couchbase.lite.auth.Authenticator;
import com.fenlerix.library.common.listener.profile.ProfileManagerListener;

import java.net.MalformedURLException;
import java.net.URL;

final class CredentialsListener implements ProfileManagerListener {

	final CouchbaseSync owner;

	CredentialsListener(CouchbaseSync syncCouchbase) {
		this.owner = syncCouchbase;
	}

	@Override
	public final void onCredentialsUpdated(Authenticator auth) {
		String.format("onCredentialsUpdated %s", auth != null ? auth.getClass()
				.getSimpleName() : null);

		// Stop & start replication with new authenticator
		owner.stopReplications();

		// Initialize new replications in pull and push modes
		if (owner.database != null) {
			try {
				URL remoteUrl = new URL(owner.syncUrl + "/" + owner.dbName);

				owner.pullReplication = owner.database
						.createPullReplication(remoteUrl);
				owner.pullReplication.setContinuous(true);
				if (auth != null) {
					owner.pullReplication.setAuthenticator(auth);
				}
				owner.pullReplication.addChangeListener(new PullListener(owner));

				owner.pushReplication = owner.database
						.createPushReplication(remoteUrl);
				owner.pushReplication.setContinuous(true);
				if (auth != null) {
					owner.pushReplication.setAuthenticator(auth);
				}
				owner.pushReplication.addChangeListener(new PushListener(
						owner));

			} catch (MalformedURLException e) {
			}
		}

		// When database is null or the URL is malformed, these fields still hold the previously
		// stopped replications, or null, and those are what get started here.
		if (owner.pullReplication != null) {
			owner.pullReplication.start();
		}

		if (owner.pushReplication != null) {
			owner.pushReplication.start();
		}
	}

}
