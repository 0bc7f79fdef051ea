package com.evriza.capptain;

/**
 * A connection that could not be made or was refused; the server's error when it gave one.
 */
public final class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;
	private final XmppError error;

	public ConnectionException(XmppError error) {
		// Without a server error the message is "Connection failed" and getError returns null.
		super(error == null ? "Connection failed" : error.getCondition());
		this.error = error;
	}

	public XmppError getError() {
		return error;
	}
}
