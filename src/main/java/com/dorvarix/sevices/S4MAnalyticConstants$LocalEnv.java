package com.dorvarix.sevices;

/**
 * Server region. postEvent, postUserUpdate and fetchAnalyticsStatus map each one to a host prefix.
 */
public enum S4MAnalyticConstants$LocalEnv {
	EU, US, DEV, BR, SG
}
