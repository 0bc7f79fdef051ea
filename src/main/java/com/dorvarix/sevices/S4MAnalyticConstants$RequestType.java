package com.dorvarix.sevices;

/**
 * Tells whether a stored request is an event or a user update.
 */
public enum S4MAnalyticConstants$RequestType {
	EVENT_CREATE, USER_UPDATE
}
