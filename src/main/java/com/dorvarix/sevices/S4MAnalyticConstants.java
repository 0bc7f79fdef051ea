package com.dorvarix.sevices;

/**
 * Shared settings and user-facing messages; these non-final statics can be changed at runtime.
 */
public final class S4MAnalyticConstants {
	public static int requestDelay = 500;
	/**
	 * Set by AnalyticsSession.init from the s4m_server_url setting: when not null it stands before
	 * the server host in place of the protocol, so every request goes to that server.
	 */
	public static String serverUrl = null;
	/**
	 * A named null constant.
	 */
	public static final String nullString = null;
	public static String connectionUnavailableMessage = "Connexion not available";
	public static String sessionNotInitMessage = "Session must be intialized use init method";
	public static String alreadyLaunchedMessage = "TrackInstall is already launched";

	/**
	 * Event types; each one's wire name is the path segment in ".../event/{name}/create".
	 */
	public enum Events {
		install("install"), open("open"), update("update"), purchase("purchase"), subscription("subscription"), unsubscription(
				"unsubscription"), connection("connection"), disconnection(
				"disconnection"), search("search"), action("action"), browsing(
				"browsing"), close("close"), share("share"),lead("lead"),

		txActivation("txActivation"),txDeactivation("txDeactivation");

		private final String name;

		private Events(String s) {
			name = s;
		}

		/**
		 * Case-sensitive comparison; null always gives false.
		 */
		public final boolean equalsName(String otherName) {
			return (otherName == null) ? false : name.equals(otherName);
		}

		@Override
		public final String toString() {
			// Returns the wire name, which postEvent puts into the URL.
			return this.name;
		}
	}

	/**
	 * Server region. postEvent, postUserUpdate and fetchAnalyticsStatus map each one to a host prefix.
	 */
	public enum LocalEnv {
		EU, US, DEV, BR, SG
	}

	/**
	 * Tells whether a stored request is an event or a user update.
	 */
	public enum RequestType {
		EVENT_CREATE, USER_UPDATE
	}
}
