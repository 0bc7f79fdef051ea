package com.evriza.capptain.android.service;

/**
 * Receives the JID that JidResolver found for a device id.
 */
public interface ResolveCallback {
	/**
	 * Runs on the main thread, once per resolve unless JidResolver.shutdown drops it first.
	 */
	void onResolved(String jid);
}
