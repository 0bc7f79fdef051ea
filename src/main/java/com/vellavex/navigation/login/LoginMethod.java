package com.vellavex.navigation.login;

/**
 * Identifier to send as the login on registration, chosen by the login method configuration
 * option.
 */
public enum LoginMethod {
	
	/**
	 * log in with the phone number
	 */
	PHONE_NUMBER, 
	
	/**
	 * log in with the device ID
	 */
	DEVICE_ID, 
	
	/**
	 * log in with a random UUID
	 */
	INSTALL_ID;
	
	/**
	 * Matching is exact and case-sensitive; null or any other text throws.
	 */
	public static LoginMethod fromOption(final String option) {
		final LoginMethod result;
		if ("phone.number".equals(option)) {
			result = PHONE_NUMBER;
		} else if ("device.id".equals(option)) {
			result = DEVICE_ID;
		} else if ("install.id".equals(option)) {
			result = INSTALL_ID;
		} else {
			throw new IllegalArgumentException("invalid login option: '" + option+"'");
		}
		return result;
	}
}
