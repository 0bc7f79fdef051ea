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
}
