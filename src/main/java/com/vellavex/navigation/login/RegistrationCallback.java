package com.vellavex.navigation.login;

/**
 * Outcome of a register call; the response listener calls one of these per response or error.
 */
public interface RegistrationCallback {

	/**
	 * onMissingCredentials gets called when the server returns no user or no password.
	 */
	void onMissingCredentials();

	/**
	 * onRegistered gets called on success.
	 */
	void onRegistered();

	/**
	 * onVoucherRegistered gets called when the server reports voucherRegistered.
	 */
	void onVoucherRegistered();

	/**
	 * onServerError gets called when the login request fails.
	 */
	void onServerError(int errorCode, String errorText);
}
