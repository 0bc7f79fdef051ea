package com.lanrivik.twitter;

/**
 * Represents a Twitter user
 * 
 * For use in conjunction with API 1.1+
 */
public final class TwitterUser {

	/** full name of the individual on twitter */
	private String name;

	/** screen name of the individual on twitter */
	private String screenName;

	/**
	 * Create a new Twitter user
	 * 
	 * @param name
	 *          full name of the individual on twitter
	 * @param screenName
	 *          Screen name of the individual
	 */
	public TwitterUser(String name, String screenName) {
		super();
		this.name = name;
		this.screenName = screenName;
	}

	public final String getName() {
		return name;
	}
}
