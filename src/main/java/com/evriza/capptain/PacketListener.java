package com.evriza.capptain;

/**
 * Hears the stanzas an XmppSession receives (on its reader thread).
 */
public interface PacketListener {
	/**
	 * Called on the session's reader thread, one listener after another, so a slow listener holds
	 * up every later stanza.
	 */
	void onStanza(Stanza stanza);
}
