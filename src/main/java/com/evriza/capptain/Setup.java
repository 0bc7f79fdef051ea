package com.evriza.capptain;

/**
 * Settings of the XMPP layer: how long to wait for a reply, and before retrying a request.
 */
public final class Setup {
	private static int replyTimeout = 20000;

	private Setup() {
	}

	public static void init() {
		ExtensionRegistry.getInstance();
	}

	public static void setReplyTimeout(int ms) {
		replyTimeout = ms;
	}

	static int getReplyTimeout() {
		return replyTimeout;
	}

	public static long getRetryDelay() {
		// Three reply timeouts: the default 20000 ms gives 60000 ms. The long factor keeps a large
		// timeout from overflowing int.
		return 3L * replyTimeout;
	}
}
