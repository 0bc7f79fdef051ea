package com.evriza.capptain;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.android.service.DeviceResolver;
import com.fenlerix.android.app.jump.R;

/**
 * Connects to the capptain backend, at the host:port of the capptain_server setting (preference,
 * else string resource), as the
 * device (the manager's host is the device id), and reports the result to the manager.
 */
final class ConnectTask extends AsyncTask<Object, Void, Object> {
	final ConnectionManager manager;
	final XmppSession session;

	/**
	 * Runs on the caller's thread: the preference is read and the address parsed here, not in the
	 * background.
	 */
	ConnectTask(ConnectionManager manager) {
		this.manager = manager;
		Context context = AppContext.getContext();
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString("capptain_server", context.getString(R.string.capptain_server));
		// The port follows the last colon: "h:5222" gives host "h" and port 5222. With no colon
		// substring throws; a non-numeric port throws NumberFormatException.
		int colon = server.lastIndexOf(':');
		session = new XmppSession(new XmppSession.Configuration(server.substring(0, colon),
				Integer.parseInt(server.substring(colon + 1)), DeviceResolver.DOMAIN, manager.host));
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// A ConnectionException comes back as the result, so onPostExecute gets it on the main
			// thread; null means connected.
			ConnectionManager.connectWithRetries(this, session);
			return null;
		} catch (ConnectionException e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		manager.serverJid = DeviceResolver.DOMAIN;
		manager.pushServiceJid = "push." + DeviceResolver.DOMAIN;
		manager.onConnectResult(session, (Exception) result);
	}
}
