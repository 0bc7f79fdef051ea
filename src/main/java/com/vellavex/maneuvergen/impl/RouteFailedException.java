/*
 * Unchecked exception for a failed route request that may carry a RouteFailureCode naming the kind
 * of failure.
 */
package com.vellavex.maneuvergen.impl;

public class RouteFailedException extends RuntimeException {
	public static enum RouteFailureCode {
		INVALID_ORIGIN,
		INVALID_DESTINATION,
		FAILED_TO_FIND_ROUTE,
		WEIRD_DDS_ERROR,
		RME_EXPIRED_LICENSE,
		RME_BAD_RMF_FILE,
		RME_BAD_RMF_DIRECTORY,
		CONNECTION_FAILURE
	}

	public RouteFailedException(String message, RouteFailureCode errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	private RouteFailureCode errorCode;

	public RouteFailedException(String message) {
		super(message);
	}

	public void setErrorCode(RouteFailureCode errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Null when the message-only constructor was used and setErrorCode was never called.
	 */
	public RouteFailureCode getErrorCode() {
		return this.errorCode;
	}

}
