package com.evriza.capptain;

/**
 * XMPP ping (keep-alive) of the server.
 */
final class PingRequest extends IqRequest {
	@Override
	String getChildXml() {
		// Only the child element. Its namespace is what marks the request as an XMPP ping.
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
