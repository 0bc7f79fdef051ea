/*
 * Checked exception for Twitter failures; one constructor keeps the request reported in an error
 * reply, the other wraps a cause.
 */
package com.lanrivik.twitter;

public class TwitterException extends Exception {

	private static final long serialVersionUID = -1063466273690711617L;

	private String request;

	public TwitterException(String request, String message) {
		super(message);
		this.request = request;
	}

	public TwitterException(String message, Throwable cause) {
		super(message, cause);
	}
}
