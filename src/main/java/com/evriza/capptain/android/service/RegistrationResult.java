package com.evriza.capptain.android.service;

/**
 * Outcome of resolving an application on the backend: its appId, or why it could not be used.
 */
public final class RegistrationResult {
	/**
	 * As filled by DeviceResolver.resolve, at most one of appId, exception and softDisabled is
	 * set.
	 */
	public String appId;
	public Exception exception;
	public boolean softDisabled;
	public boolean hardDisabled;
}
