package com.fenlerix.inappbilling;

/**
 * The result of a billing operation: the service's response code (0 is success) and a message.
 */
public class Purchase {

	final int response;
	final String message;

	/**
	 * The response is either the service's own code or one of the helper's negative codes, -1001
	 * to -1008.
	 */
	public Purchase(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "Billing result: " + message + " (response: " + response + ")";
	}
}
