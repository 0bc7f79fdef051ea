/*
 * Disconnects each session passed to execute, one after another, on the AsyncTask background
 * thread, and returns no result.
 */
package com.evriza.capptain;

import android.os.AsyncTask;

/**
 * Closes a session off the main thread.
 */
final class CloseTask extends AsyncTask<XmppSession, Void, Void> {
	final ConnectionManager manager;

	CloseTask(ConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	protected Void doInBackground(XmppSession... sessions) {
		for (XmppSession session : sessions) {
			session.disconnect();
		}
		return null;
	}
}
