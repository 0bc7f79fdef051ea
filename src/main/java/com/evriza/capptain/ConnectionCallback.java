package com.evriza.capptain;

/**
 * Hears what the connection brings for the client applications.
 */
public interface ConnectionCallback {
	void onConnected();

	void onDisconnected();

	/**
	 * onCredentials and onResponse name the client package they are meant for.
	 */
	void onCredentials(String packageName, String applicationJid, String credential, String id);

	void onPayload(MessageStanza message);

	void onResponse(String packageName, PushMessage message);
}
