package com.evriza.capptain;

/**
 * Hears the state of an XmppSession: connected, failed (the link broke), disconnected.
 */
public interface ConnectionCallbacks {
	void onConnected3();

	void onConnectionFailed3(Exception e);

	/**
	 * Unlike onConnectionFailed3, this carries no cause.
	 */
	void onDisconnected();
}
